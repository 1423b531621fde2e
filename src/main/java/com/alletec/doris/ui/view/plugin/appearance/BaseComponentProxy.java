package com.alletec.doris.ui.view.plugin.appearance;

import com.alletec.doris.ui.view.components.shared.base.BaseComponent;
import com.alletec.doris.ui.view.components.shared.base.IBaseComponentInput;

/**
 * Wraps a component to change how it shows and hides (delayed, faded). A proxy equals its
 * component and any other proxy of it, so visibility lists match either form.
 */
public abstract class BaseComponentProxy implements IBaseComponentInput {

    protected final BaseComponent<?> component;

    protected BaseComponentProxy(BaseComponent<?> component) {
        this.component = component;
    }

    public BaseComponent<?> getComponent() {
        return component;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BaseComponentProxy) {
            return component.equals(((BaseComponentProxy) obj).getComponent());
        }
        return obj instanceof BaseComponent && component.equals(obj);
    }

    @Override
    public int hashCode() {
        return component.hashCode();
    }
}

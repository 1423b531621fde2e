/*
 * Wraps a component so that its show and hide run after fixed delays, posted on the component's
 * own view. The two-argument factory gives a hide delay of 0. If the view is null, neither call
 * does anything.
 */
package com.alletec.doris.ui.view.plugin.appearance;

import com.alletec.doris.ui.view.components.shared.base.BaseComponent;

public class DelayComponentProxy extends BaseComponentProxy {

    private final long showDelayMs;
    private final long hideDelayMs;

    public static DelayComponentProxy of(BaseComponent<?> component, long showDelayMs) {
        return new DelayComponentProxy(component, showDelayMs, 0);
    }

    public static DelayComponentProxy of(BaseComponent<?> component, long showDelayMs, long hideDelayMs) {
        return new DelayComponentProxy(component, showDelayMs, hideDelayMs);
    }

    public DelayComponentProxy(BaseComponent<?> component, long showDelayMs, long hideDelayMs) {
        super(component);
        this.showDelayMs = showDelayMs;
        this.hideDelayMs = hideDelayMs;
    }

    public void show() {
        if (component.getView() == null) return;
        // postDelayed queues the component's delayed-show Runnable on the view's message queue;
        // nothing here removes an earlier post, so each call schedules its own run.
        component.getView().postDelayed(component.getDelayedShow(), showDelayMs);
    }

    public void hide() {
        if (component.getView() == null) return;
        component.getView().postDelayed(component::hide, hideDelayMs);
    }
}

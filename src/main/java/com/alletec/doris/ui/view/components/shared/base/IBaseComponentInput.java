package com.alletec.doris.ui.view.components.shared.base;

/** What every player UI component can be told: show or hide. */
public interface IBaseComponentInput {
    void show();

    void hide();
}

package com.alletec.doris.ui.view.viewmodels.base;

/** A view model whose per-media state can be cleared so one instance serves the next item. */
public interface ResettableViewModel {
    void reset();
}

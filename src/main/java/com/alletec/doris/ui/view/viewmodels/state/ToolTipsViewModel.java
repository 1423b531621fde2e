package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

/** Which one-time tool tips were shown for the current media. */
public class ToolTipsViewModel implements ResettableViewModel {

    public boolean isFastSeekToolTipShown = false;

    @Override
    public void reset() {
        isFastSeekToolTipShown = false;
    }
}

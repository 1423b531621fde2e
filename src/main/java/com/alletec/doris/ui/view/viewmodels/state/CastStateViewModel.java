package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.chromecast.CastState;

/** The last cast state the player reported. */
public class CastStateViewModel {

    private CastState castState = CastState.NOT_CONNECTED;

    public CastState getCastState() {
        return castState;
    }

    public void setCastState(CastState castState) {
        this.castState = castState;
    }
}

// Stand-in for the velnodex SDK's OMIDAdapterTypes: the adapter's player states and obstruction
// purposes, in the order of the OM SDK's PlayerState and FriendlyObstructionPurpose (OMIDAdapter
// maps them by ordinal).
package com.velnodex.openmeasurement;

public final class OMIDAdapterTypes {

    private OMIDAdapterTypes() {
    }

    public enum OMIDPlayerState {
        MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN
    }

    public enum OMIDFriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }
}

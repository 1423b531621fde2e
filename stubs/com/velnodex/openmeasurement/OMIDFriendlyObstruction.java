// Stand-in for the velnodex SDK's OMIDFriendlyObstruction: a view over the ad that measurement
// should not count as hiding it, with why it is there.
package com.velnodex.openmeasurement;

import android.view.View;

public class OMIDFriendlyObstruction {
    private final View obstruction;
    private final OMIDAdapterTypes.OMIDFriendlyObstructionPurpose purpose;
    private final String reason;

    public OMIDFriendlyObstruction(View obstruction, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose purpose,
                                   String reason) {
        this.obstruction = obstruction;
        this.purpose = purpose;
        this.reason = reason;
    }

    public View getObstruction() {
        return obstruction;
    }

    public OMIDAdapterTypes.OMIDFriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getReason() {
        return reason;
    }
}

package com.alletec.doris.ui.view.viewmodels.mutable;

import com.alletec.doris.datasaver.BandwidthPolicy;

/** The bandwidth policy the settings dialog shows as selected. */
public class BandwidthPolicyViewModel {
    public BandwidthPolicy bandwidthPolicy = BandwidthPolicy.DEFAULT;
}

// Stand-in for the true[X] (Infillion) ad renderer SDK (com.truex.adrenderer), which can't be
// had: the members the project calls. No engagement service is contacted.
package com.truex.adrenderer;

public enum TruexAdEvent {
    AD_COMPLETED, AD_ERROR, NO_ADS_AVAILABLE, AD_FREE_POD, OPT_OUT, USER_CANCEL, USER_CANCEL_STREAM
}

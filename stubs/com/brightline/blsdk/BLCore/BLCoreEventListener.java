// Stand-in for the Brightline interactive ad SDK (com.brightline.blsdk), which can't be had: the
// members the project calls. No Brightline service is contacted.
package com.brightline.blsdk.BLCore;

public interface BLCoreEventListener {
    void BLInitialize(String libVersion);
    void BLInitializeFailed(String libVersion, String message);
    void BLManifestUnavailable();
    void BLManfiestRequested();
    void BLManifestLoaded();
    void BLAdLoaded();
    void BLAdUnavailable();
    void BLAdRequested();
    void BLWebViewError(String error);
    void BLAdDestroyed();
    void BLMicrositeDidOpen();
    void BLMicrositeDidClose();
    void BLOverlayDidOpen();
    void BLOverlayDidClose();
    void BLSelectorCompleted();
    void BLSelectorOpen();
    void BLRaiseEvent(String conversionLink);
    void BLPlayerSpotFirstQuartile();
    void BLPlayerSpotMidPointQuartile();
    void BLPlayerSpotThirdQuartile();
    void BLPlayerSpotCompleteQuartile();
}

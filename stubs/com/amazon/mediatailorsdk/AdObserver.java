// Stand-in for the MediaTailor SDK's AdObserver (the SDK is not served): what a Session reports
// as the playhead moves through its avails. Times are in seconds.
package com.amazon.mediatailorsdk;

public abstract class AdObserver {
    public void onNewNonLinearAds(NonLinearAdsData nonLinearAdsData) {
    }

    public void onAdLoad(AdData adData) {
    }

    public void onNewAd(AdData adData, boolean isReplacement) {
    }

    /** timeSinceRequest: seconds since the tracking data was requested; no overlay browser here (0). */
    public void onAdStart(AdData adData, double timeSinceRequest, double browserOverlayOpenTime) {
    }

    public void onAdEnd(AdData adData) {
    }

    /** positionInAd and timeRemaining are in seconds. */
    public void onAdProgress(AdData adData, double positionInAd, double timeRemaining) {
    }

    public void onAdBeaconResponse(AdData adData, AdData.TrackingEvent trackingEvent, String url, int resultCode) {
    }

    public void onAdClick(AdData adData) {
    }

    public void onAdTrackingEvent(AdData adData, AdTrackingEvent event) {
    }
}

// Stand-in for the Airpush ad SDK (an ad service, not rebuilt): the listener of a fullscreen ad.
package com.air.sdk.addons.airx;

public interface AirFullscreenListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailed(String reason);

    void onAdClosed();

    void onLeaveApplication();

    void onAdClicked();
}

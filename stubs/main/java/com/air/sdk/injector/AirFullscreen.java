// Stand-in for the Airpush ad SDK (an ad service, not rebuilt): there is no ad network here, so
// every load fails.
package com.air.sdk.injector;

import android.content.Context;

import com.air.sdk.addons.airx.AirFullscreenListener;

public class AirFullscreen {

    private AirFullscreenListener listener;

    public AirFullscreen(Context context) {
    }

    public void setAdListener(AirFullscreenListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdFailed("no ad network");
        }
    }

    public void showAd() {
    }

    public void closeAd() {
    }
}

// Stand-in for the Airpush consent box (an ad consent service, not rebuilt): show only logs.
package com.air.sdk.gdpr;

import android.app.Activity;
import android.util.Log;

public class ConsentBox {

    private final Activity activity;
    private boolean laterButton = true;

    public ConsentBox(Activity activity) {
        this.activity = activity;
    }

    public void setEnableLaterButton(boolean enabled) {
        laterButton = enabled;
    }

    public void show() {
        Log.i("ConsentBox", "shown on " + activity.getClass().getSimpleName() + ", later button " + laterButton);
    }
}

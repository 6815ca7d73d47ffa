// Stand-in for the Airpush ad SDK (an ad service, not rebuilt): init only logs.
package com.air.sdk.injector;

import android.content.Context;
import android.util.Log;

public class AirpushSdk {

    public static void init(Context context) {
        Log.i("AirpushSdk", "init " + context.getPackageName() + " (stand-in, no ad network)");
    }
}

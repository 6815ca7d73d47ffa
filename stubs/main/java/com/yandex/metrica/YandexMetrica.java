// Stand-in for the AppMetrica analytics client (an analytics service, not rebuilt): each event is
// written to the log under the tag "AppMetrica" instead of being sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class YandexMetrica {

    private static final String TAG = "AppMetrica";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity auto tracking for " + application.getPackageName());
    }

    public static void reportEvent(String name, Map<String, Object> params) {
        Log.i(TAG, name + " " + new TreeMap<>(params));
    }
}

// Stand-in for the App Theme Engine library (not served by a registry): written for this app from its calls.
package com.afollestad.appthemeengine;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the activity theme of getATEKey()'s config before the content is created.
 */
public abstract class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = Config.activityTheme(this, getATEKey());
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }

    public abstract String getATEKey();
}

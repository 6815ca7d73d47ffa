package com.gl.music.callbacks;

import androidx.fragment.app.Fragment;

/**
 * Lets the song menu refresh the screen that opened it.
 */
public interface MenuCallback {

    void onRefresh();

    Fragment getFragment();
}

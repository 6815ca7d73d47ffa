package com.gl.music.base.listeners;

import android.view.View;

/**
 * A click on a view of a list row, with the row's position.
 */
public interface OnItemClickListener {

    void onItemClick(int position, View v);
}

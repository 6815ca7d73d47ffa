/*
 * Base for the list screens. onCreateView inflates the subclass's layout without attaching it,
 * passes the root to findViews, then calls setupViews, so views are found before they are set up.
 * Each subclass defines its own reload.
 */
package com.gl.music.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates the fragment's layout, then lets the subclass find and set up its views.
 */
public abstract class BaseListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        findViews(root);
        setupViews();
        return root;
    }

    protected abstract int getLayoutResId();

    protected abstract void findViews(View rootView);

    protected abstract void setupViews();

    public abstract void reload();
}

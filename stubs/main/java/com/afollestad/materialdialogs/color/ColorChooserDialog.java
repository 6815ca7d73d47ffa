// Stand-in for material-dialogs' ColorChooserDialog (served only for the pre-AndroidX support
// library): written for this app from its calls.
package com.afollestad.materialdialogs.color;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog listing colours under a title; the pick goes to the activity's ColorCallback.
 */
public class ColorChooserDialog {

    public interface ColorCallback {
        void onColorSelection(ColorChooserDialog dialog, int selectedColor);

        void onColorChooserDismissed(ColorChooserDialog dialog);
    }

    /**
     * Offers only this fixed list of thirteen colours with no shade step or custom colour entry,
     * unlike material-dialogs, whose chooser also lets the user pick a shade of each colour and
     * enter a custom one.
     */
    static final String[] COLORS = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688",
            "#4CAF50", "#CDDC39", "#FFC107", "#FF5722", "#795548", "#607D8B", "#212121"};

    private final Activity activity;
    private final int title;

    public <A extends Activity & ColorCallback> ColorChooserDialog(A activity, int title) {
        this.activity = activity;
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public void show() {
        final ColorCallback callback = (ColorCallback) activity;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = Color.parseColor(COLORS[position]);
                view.setBackgroundColor(color);
                view.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> callback.onColorSelection(this, Color.parseColor(COLORS[which])))
                .setOnDismissListener(dialog -> callback.onColorChooserDismissed(this))
                .show();
    }
}

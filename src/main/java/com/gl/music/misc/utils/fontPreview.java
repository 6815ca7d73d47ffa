/*
 * A list preference whose choice dialog draws each row in the font it names, loading a bundled
 * font for the first row and the system default for the second. Clicking a row records its index
 * and reports a positive close, so onDialogClosed stores the value through the change listener.
 * The click then dismisses the dialog and also commits the row's value to change_fonts in the
 * default prefs.
 */
package com.gl.music.misc.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import fm.musicplayer.mp3player.R;

public class fontPreview extends ListPreference {

    /**
     * Index of the chosen row; -1 when the stored value matches no entry, which makes
     * onDialogClosed skip saving.
     */
    private int selectedIndex;


    public fontPreview(Context context) {
        super(context);
    }


    public fontPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public fontPreview(Context context, AttributeSet attrs,
                       int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Without entries or values there is nothing to preview, so the builder keeps the base
        // class's setup.
        if (getEntries() == null || getEntryValues() == null) {
            // Entries have not been configured
            super.onPrepareDialogBuilder(builder);
            return;
        }

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getContext(), R.layout.preview_font, getEntries()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list supplies one, and inflates preview_font
                // only otherwise.
                CheckedTextView view = (CheckedTextView) convertView;
                if (view == null) {
                    view = (CheckedTextView) View.inflate(getContext(), R.layout.preview_font, null);
                }

                Typeface font = null;


                // Only rows 0 and 1 get a font; any later row keeps font as null.
                switch (position) {
                    case 0:
                        font = SongMenuHelper.loadFont(getContext(), "Knul.otf");
                        break;
                    case 1:
                        font = Typeface.DEFAULT;
                        break;
                }

                view.setText(getEntries()[position]);
                view.setTypeface(font, Typeface.NORMAL);
                return view;
            }

        };
        // Marks the row whose entry value equals the current value as checked when the dialog
        // opens.
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                // A pick closes the dialog as positive, so onDialogClosed sets the value.
                fontPreview.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
                // Saves the clicked row's entry value under change_fonts, where getChangeFonts
                // reads it. PrefsManager.getInstance() must have run first.
                PrefsManager.peekInstance().getPrefs().edit().putString("change_fonts", getEntryValues()[which].toString()).commit();
            }
        });



    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Saves only on a positive close with a valid index, and only if the change listener
        // accepts the value.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }


}

/*
 * Shows the dialogs for creating, renaming and deleting MediaStore playlists. Create and rename
 * share showNameDialog, which runs a NameAction only when OK is pressed with non-blank text;
 * delete asks for confirmation instead. Each change goes through the activity's ContentResolver,
 * and the callback is then told to refresh whatever the resolver returned.
 */
package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gl.music.callbacks.PlaylistRefreshCallback;

import fm.musicplayer.mp3player.R;

/**
 * Dialogs that create, rename and delete MediaStore playlists. An empty name changes nothing;
 * after a change the callback refreshes the list.
 */
public class PlaylistDialogHelper {

    public static void showCreateDialog(final Activity activity, final PlaylistRefreshCallback callback) {
        // Inserts a playlist with only its name; the provider assigns the id.
        showNameDialog(activity, R.string.create_playlist, name -> {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            callback.onRefresh();
        });
    }

    public static void showRenameDialog(final Activity activity, final PlaylistRefreshCallback callback, final long playlistId) {
        showNameDialog(activity, R.string.rename_playlist, name -> {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // Matches the row by id, so only that playlist is renamed.
            activity.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
            callback.onRefresh();
        });
    }

    public static void showDeleteDialog(final Activity activity, final String name, final PlaylistRefreshCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_playlist)
                .setMessage(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Rows are matched by name, not id, so every playlist carrying that name is
                    // deleted.
                    activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name});
                    callback.onRefresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Lets create and rename plug their own write into the shared name dialog.
     */
    private interface NameAction {
        void onName(String name);
    }

    private static void showNameDialog(Activity activity, int title, final NameAction action) {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimming first makes input of only spaces count as empty. So Cancel and a
                    // blank OK both leave the playlists and the list untouched.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        action.onName(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

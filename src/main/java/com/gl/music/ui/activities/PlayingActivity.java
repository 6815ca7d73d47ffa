/*
 * Now-playing screen that fills its text views from the song data PrefsManager last saved and then
 * loads the album artwork asynchronously. initViews finds the views that initContent later writes
 * to, so it has to run first. Whether the artwork loads or fails, the listener receives a bitmap,
 * and show puts it in the artwork view and hands it to a BlurTask along with the background view.
 */
package com.gl.music.ui.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.music.base.BaseThemedActivity;
import com.gl.music.callbacks.BitmapLoadListener;
import com.gl.music.misc.utils.ImageUtils;
import com.gl.music.misc.utils.PrefsManager;
import com.gl.music.misc.widgets.BlurTask;

import fm.musicplayer.mp3player.R;

/**
 * Now playing: the last song saved by MusicService, with its artwork over a blurred copy of it.
 */
public class PlayingActivity extends BaseThemedActivity {

    private TextView title;
    private TextView artist;
    private TextView album;
    private ImageView artwork;
    private ImageView background;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_playing;
    }

    @Override
    protected void initViews() {
        title = findViewById(R.id.playing_title);
        artist = findViewById(R.id.playing_artist);
        album = findViewById(R.id.playing_album);
        artwork = findViewById(R.id.playing_artwork);
        background = findViewById(R.id.playing_background);
    }

    @Override
    protected void initContent() {
        PrefsManager prefs = PrefsManager.peekInstance();
        title.setText(prefs.getLastSongTitle());
        artist.setText(prefs.getLastSongArtist());
        album.setText(prefs.getLastSongAlbum());
        // Requests 300 by 300 artwork keyed by album name and id; the null argument means no
        // palette callback is wanted.
        ImageUtils.loadArtwork(this, 300, 300, prefs.getLastSongAlbum(),
                prefs.getLastSongAlbumId(), null, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        show(bitmap);
                    }

                    // On failure the loader still hands over a bitmap, so the screen shows it the
                    // same way as real artwork.
                    @Override
                    public void onFailed(Bitmap bitmap) {
                        show(bitmap);
                    }
                });
    }

    private void show(Bitmap bitmap) {
        // The sharp artwork is set at once; filling the background is left to BlurTask, which gets
        // the same bitmap and the background view.
        artwork.setImageBitmap(bitmap);
        // BlurTask reads its parameters as a Drawable array
        new BlurTask(this, 25, bitmap, background, getThemeResource()).execute((Object[]) new Drawable[0]);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void setupFragments() {
    }

    @Override
    protected void onBackNavigated() {
    }
}

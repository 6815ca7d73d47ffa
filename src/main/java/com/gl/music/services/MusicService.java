/*
 * Keeps a queue of Song objects and an index into it, and plays them on the MediaPlayer held by
 * MediaPlayerHolder. Commands arrive as Intents through startCommand and onStartCommand. play,
 * resume and pause change the player and then call notifyChange to refresh the notification and
 * media session. Each started song is also recorded in the recently played database and saved
 * through PrefsManager. onCreate creates the media session and hooks onCompletion so the queue
 * advances on its own.
 */
package com.gl.music.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationManagerCompat;

import com.gl.music.data.FavoritesStore;
import com.gl.music.data.models.Song;
import com.gl.music.database.SongDatabase;
import com.gl.music.misc.utils.AppLog;
import com.gl.music.misc.utils.PrefsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a queue of songs through MediaPlayerHolder's player and answers the commands of the
 * media buttons and the notification. ACTION_PLAY with the extras "songs" and "position" starts a
 * new queue at that position.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_TOGGLE = "fm.musicplayer.mp3player.ACTION_TOGGLE";
    public static final String ACTION_PLAY = "fm.musicplayer.mp3player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "fm.musicplayer.mp3player.ACTION_PAUSE";
    public static final String ACTION_NEXT = "fm.musicplayer.mp3player.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "fm.musicplayer.mp3player.ACTION_PREVIOUS";
    public static final String ACTION_STOP = "fm.musicplayer.mp3player.ACTION_STOP";
    public static final String ACTION_FAVORITE = "fm.musicplayer.mp3player.widget_fav";
    public static final String META_CHANGED = "fm.musicplayer.mp3player.META_CHANGED";
    public static final String PLAYSTATE_CHANGED = "fm.musicplayer.mp3player.PLAYSTATE_CHANGED";
    public static final String EXTRA_SONGS = "songs";
    public static final String EXTRA_POSITION = "position";

    /**
     * Replaced whole by each ACTION_PLAY that carries songs. getSong returns null when index
     * points past the end, as it does for an empty queue.
     */
    private List<Song> queue = new ArrayList<>();
    private int index;
    private MediaSessionCompat mediaSession;

    public static void startCommand(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setActive(true);
        // The player is shared through MediaPlayerHolder, so this listener is what moves the queue
        // on when a song ends.
        getPlayer().setOnCompletionListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        // This branch must come before the plain ACTION_PLAY one. With songs the queue is
        // replaced; without them ACTION_PLAY only resumes.
        if (ACTION_PLAY.equals(action) && intent.hasExtra(EXTRA_SONGS)) {
            queue = new ArrayList<>((List<Song>) intent.getSerializableExtra(EXTRA_SONGS));
            play(intent.getIntExtra(EXTRA_POSITION, 0));
        } else if (ACTION_TOGGLE.equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            // At the last song, next does nothing, so the queue does not wrap.
            if (index < queue.size() - 1) {
                play(index + 1);
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            // At index 0, previous restarts the first song.
            play(Math.max(index - 1, 0));
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_FAVORITE.equals(action) && getSong() != null) {
            FavoritesStore favorites = new FavoritesStore(this);
            if (favorites.isFavorite(getSongId())) {
                favorites.remove(getSongId());
            } else {
                favorites.add(getSong());
            }
            NotificationUpdater.updateNotification(this, PLAYSTATE_CHANGED);
        }
        // The system is not asked to restart the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Starts song i of the queue, records it as played and saves it as the last song.
     */
    private void play(int i) {
        // An out-of-range position, such as any position in an empty queue, changes nothing.
        if (i < 0 || i >= queue.size()) {
            return;
        }
        index = i;
        Song song = queue.get(i);
        MediaPlayer player = getPlayer();
        try {
            // reset returns the player to idle so a new data source can be set even while a song
            // is playing.
            player.reset();
            player.setDataSource(song.getPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            AppLog.logErrorWithCause("MusicService", "cannot play " + song.getPath(), e);
        }
        // Opened with replace, so playing a song again moves it to the top of the newest-first
        // list.
        SongDatabase played = new SongDatabase(this, SongDatabase.RECENTLY_PLAYED, true);
        try {
            played.addSongs(Collections.singletonList(song));
        } finally {
            played.close();
        }
        PrefsManager.peekInstance().saveSong(song);
        notifyChange(META_CHANGED);
    }

    private void resume() {
        if (getSong() != null && !isPlaying()) {
            getPlayer().start();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void pause() {
        if (isPlaying()) {
            getPlayer().pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void stop() {
        if (isPlaying()) {
            getPlayer().stop();
        }
        // Cancels the notification with this tag and id before the service stops itself.
        NotificationManagerCompat.from(this).cancel("MusicPlayerHq", 1127);
        stopSelf();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // After the last song, nothing more is played and only the play state is announced.
        if (index < queue.size() - 1) {
            play(index + 1);
        } else {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void notifyChange(String action) {
        NotificationUpdater.updateNotification(this, action);
        MediaSessionUpdater.updateMediaSession(mediaSession, this, action);
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private MediaPlayer getPlayer() {
        return MediaPlayerHolder.getInstance().getMediaPlayer();
    }

    public Song getSong() {
        return index < queue.size() ? queue.get(index) : null;
    }

    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    public int getPosition() {
        // With no current song the position is 0, and the player is not asked.
        return getSong() == null ? 0 : getPlayer().getCurrentPosition();
    }

    public long getDuration() {
        return getSong() == null ? 0 : getSong().getDuration();
    }

    public String getTitle() {
        return getSong() == null ? null : getSong().getTitle();
    }

    public String getArtistName() {
        return getSong() == null ? null : getSong().getArtist();
    }

    public String getAlbumName() {
        return getSong() == null ? null : getSong().getAlbum();
    }

    public long getAlbumId() {
        return getSong() == null ? 0 : getSong().getAlbumId();
    }

    /**
     * -1 means there is no current song.
     */
    public long getSongId() {
        return getSong() == null ? -1 : getSong().getId();
    }
}

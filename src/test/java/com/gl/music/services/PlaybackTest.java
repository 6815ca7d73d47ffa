/*
 * Robolectric tests of playback, built on AppTestBase's launch. Songs are taken from the Recently
 * added list on screen and played through MainActivity.playSongs. The tests then drive
 * MusicService with commands, media-button broadcasts, notification buttons and the looper clock.
 * They check the title and playing state, the posted notification's views, the media session's
 * state and metadata, PlayingActivity and ImageUtils.loadArtwork. The assertions place "Blue
 * Sample" at position 0, "Quiet Engine" at 1, "Paper Boats" at 2 and "Morning Light" at 3.
 */
package com.gl.music.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.gl.music.AppTestBase;
import com.gl.music.callbacks.BitmapLoadListener;
import com.gl.music.data.FavoritesStore;
import com.gl.music.data.models.Song;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.ImageUtils;
import com.gl.music.ui.activities.PlayingActivity;

import fm.musicplayer.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

    private List<Song> library() {
        // The launch screen is Recently added, so positions refer to its adapter order.
        return ((com.gl.music.base.BaseSongListFragment) currentFragment()).adapter.getItems();
    }

    private MusicService play(int position) {
        activity.playSongs(library(), position);
        Host.settle();
        // The service instance is fetched after settling, once the start command has been handled.
        return service();
    }

    private static Notification notification() {
        NotificationManager manager = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class);
        // The first argument is the notification tag; null means nothing is posted, as after
        // ACTION_STOP.
        return shadowOf(manager).getNotification("MusicPlayerHq", 1127);
    }

    private static View big(Notification notification) {
        // Inflates the RemoteViews into a fresh view tree, so it shows the notification only as it
        // was when fetched; later checks fetch the notification again to see updates.
        return notification.bigContentView.apply(org.robolectric.RuntimeEnvironment.getApplication(),
                new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aQueuePlaysOnAndRecordsEachSong() {
        MusicService service = play(2);
        assertEquals("Paper Boats", service.getTitle());
        assertTrue(service.isPlaying());
        // 188000 is just past the 187000 duration of Paper Boats asserted in
        // mediaSessionFollowsThePlayer, so completion moves the queue on to position 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(188000));
        Host.settle();
        assertEquals("Morning Light", service.getTitle());
        // Long enough for Morning Light to end as well; it is last in the queue, so playback
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(216000));
        Host.settle();
        assertFalse(service.isPlaying());
        // The saved song stays the last one played after the queue ends.
        assertEquals("Morning Light", com.gl.music.misc.utils.PrefsManager.peekInstance().getLastSongTitle());
        open(R.id.nav_recently_played);
        // Most recently played first.
        assertEquals(Arrays.asList("Morning Light", "Paper Boats"), titles(list(R.id.recentplayedrv)));
    }

    @Test
    public void commandsDoWhatTheySay() {
        MusicService service = play(0);
        command(MusicService.ACTION_TOGGLE);
        // play(0) left the player running, so TOGGLE pauses.
        assertFalse(service.isPlaying());
        command(MusicService.ACTION_PLAY);
        assertTrue(service.isPlaying());
        command(MusicService.ACTION_PAUSE);
        assertFalse(service.isPlaying());
        command(MusicService.ACTION_NEXT);
        // Quiet Engine is position 1, one after Blue Sample.
        assertEquals("Quiet Engine", service.getTitle());
        command(MusicService.ACTION_PREVIOUS);
        assertEquals("Blue Sample", service.getTitle());
        command(MusicService.ACTION_PREVIOUS);
        // At position 0, PREVIOUS stays on the first song rather than wrapping to the end.
        assertEquals("Blue Sample", service.getTitle());
        // Playing again although PAUSE came earlier: NEXT and PREVIOUS resumed playback.
        assertTrue(service.isPlaying());
        assertNotNull(notification());
        command(MusicService.ACTION_STOP);
        // service() no longer returns an instance after STOP, so the shared player is checked
        // directly.
        assertFalse(MediaPlayerHolder.getInstance().getMediaPlayer().isPlaying());
        assertNull(notification());
        assertNull(service());
    }

    private static void press(int keyCode, int action, int repeat, long time) {
        // Down time and event time are both time; repeat is the key's repeat count.
        KeyEvent event = new KeyEvent(time, time, action, keyCode, repeat);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, event));
        // Broadcasts are delivered on the main looper, so idling it hands the event to the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsAndHeadsetClicksSendCommands() {
        MusicService service = play(0);
        // Later presses add offsets to t, so the gaps between headset clicks are set by the test
        // rather than by the clock.
        long t = SystemClock.uptimeMillis() + 10000;
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, 0, t);
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP, 0, t);
        // A repeated DOWN and the UP before it must not each skip: the result is one step,
        // position 0 to 1, not 2 or 3.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, 1, t);
        Host.settle();
        assertEquals("Quiet Engine", service.getTitle());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN, 0, t);
        Host.settle();
        assertFalse(service.isPlaying());

        // One headset click resumes the paused player.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 1000);
        Host.settle();
        assertTrue(service.isPlaying());
        // Two clicks 200 apart skip forward, from Quiet Engine at position 1 to Paper Boats at
        // position 2.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 2000);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 2200);
        Host.settle();
        assertEquals("Paper Boats", service.getTitle());
        // Three clicks 100 apart go back one song, from Paper Boats to Quiet Engine.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 3000);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 3100);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, t + 3200);
        Host.settle();
        assertEquals("Quiet Engine", service.getTitle());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsWork() {
        play(3);
        // The notification may not be posted yet when play returns, so the test waits for it with
        // a limit of 3000.
        Host.await(() -> notification() != null, 3000);
        Notification notification = notification();
        assertEquals("MusicPlayerHq", notification.getChannelId());
        View big = big(notification);
        View small = notification.contentView.apply(org.robolectric.RuntimeEnvironment.getApplication(),
                new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()));
        assertEquals("Morning Light", ((TextView) big.findViewById(R.id.title)).getText().toString());
        assertEquals("The Examples", ((TextView) big.findViewById(R.id.artist)).getText().toString());
        assertEquals("Morning Light", ((TextView) small.findViewById(R.id.small_title)).getText().toString());
        assertEquals("The Examples", ((TextView) small.findViewById(R.id.small_artist)).getText().toString());
        Bitmap art = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.artwork)).getDrawable()).getBitmap();
        // The same pixel value that nowPlayingShowsTheSavedSongWithItsArtwork finds on screen for
        // this song's artwork.
        assertEquals(0xff00897b, art.getPixel(10, 10));

        big.findViewById(R.id.action_favorite).performClick();
        Host.settle();
        Song song = library().get(3);
        // The favourite button writes to the store the app reads, keyed by song id.
        assertTrue(new FavoritesStore(activity).isFavorite(song.getId()));
        // The icon changes only in a newly posted notification, so each check rebuilds the big
        // view from the latest one.
        Host.await(() -> shadowOf(((ImageView) big(notification()).findViewById(R.id.action_favorite)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_action_favorite, 3000);
        assertEquals(R.drawable.ic_action_favorite, shadowOf(((ImageView) big(notification())
                .findViewById(R.id.action_favorite)).getDrawable()).getCreatedFromResId());

        big(notification()).findViewById(R.id.prev).performClick();
        Host.settle();
        // From position 3, prev goes to position 2.
        assertEquals("Paper Boats", service().getTitle());
        big(notification()).findViewById(R.id.toggle).performClick();
        Host.settle();
        assertFalse(service().isPlaying());

        big(notification()).findViewById(R.id.item_view).performClick();
        // The item view's intent opens PlayingActivity; the shadow application records it as the
        // next started activity.
        assertEquals(PlayingActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumWithoutArtGivesTheLauncherIconInTheNotification() {
        play(0);
        Host.await(() -> notification() != null, 3000);
        Bitmap art = ((BitmapDrawable) ((ImageView) big(notification()).findViewById(R.id.artwork)).getDrawable()).getBitmap();
        // Blue Sample's album has no art, so the centre pixel is compared with the launcher icon's
        // value, the same one loadArtwork's failure path delivers below.
        assertEquals(0xff1565c0, art.getPixel(art.getWidth() / 2, art.getHeight() / 2));
    }

    private static Object get(Field field, Object owner) {
        try {
            // Wraps the checked exception so this call can sit inside Host.await's lambda.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mediaSessionFollowsThePlayer() throws Exception {
        MusicService service = play(2);
        // mediaSession is private to MusicService, so it is read by reflection.
        Field field = MusicService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSessionCompat session = (MediaSessionCompat) field.get(service);
        // the framework half of the session does not answer under Robolectric: read what was set
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(session);
        Class<?> type = sessionImpl.getClass();
        // Walks up from the runtime implementation class to the one that declares mMetadata.
        while (!type.getSimpleName().equals("MediaSessionImplApi21")) {
            type = type.getSuperclass();
        }
        Field metadataField = type.getDeclaredField("mMetadata");
        metadataField.setAccessible(true);
        // The metadata may not be set yet when play returns, so the test waits for it.
        Host.await(() -> get(metadataField, sessionImpl) != null, 3000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
        MediaMetadataCompat metadata = (MediaMetadataCompat) get(metadataField, sessionImpl);
        assertEquals("Paper Boats", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("The Examples", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Harbor Days", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // 187000 is Paper Boats' duration, the figure aQueuePlaysOnAndRecordsEachSong idles past.
        assertEquals(187000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        // Five seconds of playback pass on the looper clock before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        command(MusicService.ACTION_PAUSE);
        PlaybackStateCompat state = session.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        // The paused state carries the elapsed position, at least the 5000 played.
        assertTrue(state.getPosition() >= 5000);
    }

    @Test
    public void nowPlayingShowsTheSavedSongWithItsArtwork() {
        play(3);
        // Built after play(3), so it reads Morning Light's saved fields.
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class).setup().get();
        ImageView artwork = playing.findViewById(R.id.playing_artwork);
        // The artwork arrives asynchronously through loadArtwork.
        Host.await(() -> artwork.getDrawable() != null, 3000);
        assertEquals("Morning Light", ((TextView) playing.findViewById(R.id.playing_title)).getText().toString());
        assertEquals("The Examples", ((TextView) playing.findViewById(R.id.playing_artist)).getText().toString());
        assertEquals("Harbor Days", ((TextView) playing.findViewById(R.id.playing_album)).getText().toString());
        assertEquals(0xff00897b, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getPixel(10, 10));
    }

    /** Records what loadArtwork delivers: [0] palette, [1] loaded bitmap, [2] failed bitmap. */
    private Object[] loadArtwork(Song song) {
        // An array, because the callbacks can only capture effectively final variables but still
        // need somewhere to store their results.
        final Object[] result = new Object[3];
        ImageUtils.loadArtwork(activity, 64, 64, song.getAlbum(), song.getAlbumId(),
                palette -> result[0] = palette, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        result[1] = bitmap;
                    }

                    @Override
                    public void onFailed(Bitmap bitmap) {
                        result[2] = bitmap;
                    }
                });
        return result;
    }

    @Test
    public void artworkComesWithItsPaletteOrFailsWithTheLauncherIcon() {
        Object[] result = loadArtwork(library().get(2));
        // Paper Boats' album has art, so both the palette and onLoaded arrive.
        Host.await(() -> result[0] != null && result[1] != null, 5000);
        int rgb = ((Palette) result[0]).getDominantSwatch().getRgb();
        // Each channel of the dominant swatch must lie within 8 of the expected colour, which
        // allows for the palette's colour quantization.
        assertTrue(Integer.toHexString(rgb), Math.abs(Color.red(rgb) - 0x00) < 8
                && Math.abs(Color.green(rgb) - 0x89) < 8 && Math.abs(Color.blue(rgb) - 0x7b) < 8);
        assertNull(result[2]);

        // Quiet Engine's album has no art, so only onFailed fires, with a fallback bitmap.
        Object[] failed = loadArtwork(library().get(1));
        Host.await(() -> failed[2] != null, 5000);
        assertNull(failed[1]);
        // (48, 48) lies inside the 64 by 64 bitmap requested above; the value matches
        // albumWithoutArtGivesTheLauncherIconInTheNotification.
        assertEquals(0xff1565c0, ((Bitmap) failed[2]).getPixel(48, 48));
    }
}

/*
 * Turns media-button broadcasts into MusicService actions. Stop, next, previous, play, pause and
 * play/pause keys start the matching action at once on key-down. Headset-hook presses are counted
 * in static state, and only the last count of a burst is delivered through a delayed message on
 * headsetHandler, which maps 1, 2 and 3 presses to toggle, next and previous. A partial wake lock
 * is taken with each queued click and released once no click message remains pending.
 */
package com.gl.music.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.gl.music.misc.utils.AppLog;

public class MediaButtonReceiver extends androidx.legacy.content.WakefulBroadcastReceiver {

    private final String tag = "MediaButtonReceiver";

    /**
     * Kept static because each broadcast may be handled by a new receiver instance; lastClickTime
     * holds the KeyEvent time of the previous hook press and clickCount the number of presses in
     * the current burst.
     */
    private static long lastClickTime;
    private static int clickCount;

    private static PowerManager.WakeLock wakeLock;

    @SuppressLint("HandlerLeak")
    private static Handler headsetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // The count is read from arg1, fixed when the message was built, because the
                // static clickCount may already have been reset to 0 after a third press.
                int clickCount = msg.arg1;

                AppLog.logDebug("MediaButton", "Handling headset click, count = " + clickCount);
                String action = null;
                switch (clickCount) {
                    case 1:
                        action = "fm.musicplayer.mp3player.ACTION_TOGGLE";
                        break;
                    case 2:
                        action = "fm.musicplayer.mp3player.ACTION_NEXT";
                        break;
                    case 3:
                        action = "fm.musicplayer.mp3player.ACTION_PREVIOUS";
                        break;
                }
                if (action != null)
                    startServiceAction((Context) msg.obj, action);
            }
            // Runs after every message, so once the last queued click is handled the wake lock is
            // let go.
            releaseWakeLockIfIdle();
        }
    };

    private static void releaseWakeLockIfIdle() {
        // while the handler still has pending click messages, it keeps managing the wake lock
        if (headsetHandler.hasMessages(2))
            return;

        // Release the wake lock even if the handler never executed any commands for some reason.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void sendDelayedClick(Context context, Message msg, long delayTime) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Music Player HQ headset button");
            // Without reference counting, a single release frees the lock however many presses
            // acquired it.
            wakeLock.setReferenceCounted(false);
        }
        // Make sure we don't indefinitely hold the wake lock under any circumstances.
        // The wake lock is released once all pending click messages are handled.
        wakeLock.acquire(10000);

        headsetHandler.sendMessageDelayed(msg, delayTime);
    }

    public static void startServiceAction(Context context, String action) {
        Intent i = new Intent(context, MusicService.class);
        i.setAction(action);
        MusicService.startCommand(context, i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (intent.getAction() != null && action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null)
                return;

            int keycode = event.getKeyCode();
            int eventAction = event.getAction();
            long eventTime = event.getEventTime();

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    AppLog.logError(tag, "stop");
                    command = "fm.musicplayer.mp3player.ACTION_STOP";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    AppLog.logError(tag, "toggle");
                    command = "fm.musicplayer.mp3player.ACTION_TOGGLE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    AppLog.logError(tag, "next");
                    command = "fm.musicplayer.mp3player.ACTION_NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    AppLog.logError(tag, "prev");
                    command = "fm.musicplayer.mp3player.ACTION_PREVIOUS";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    AppLog.logError(tag, "toggle");
                    command = "fm.musicplayer.mp3player.ACTION_TOGGLE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    AppLog.logError(tag, "play");
                    command = "fm.musicplayer.mp3player.ACTION_PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    AppLog.logError(tag, "pause");
                    command = "fm.musicplayer.mp3player.ACTION_PAUSE";
                    break;
            }

            if (command != null) {
                // Only the first key-down of a press counts, so key-up events and auto-repeats
                // from a held button neither add clicks nor start actions twice.
                if (eventAction == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        // Handle headset multi clicks.
                        // Single click: PAUSE/PLAY
                        // Double click: NEXT
                        // Triple click: Previous

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Remove stale values e.g.receiver did not have enough time to execute as expected.
                            long multiClickTime = 400;
                            // Example with the 400 ms window: presses at 1000, 1250 and 1500 ms
                            // give counts 1, 2 and 3, while a press at 1000 ms followed by one at
                            // 1500 ms resets the count and gives 1 twice.
                            if (eventTime - lastClickTime >= multiClickTime) {
                                clickCount = 0;
                            }

                            clickCount += 1;

                            AppLog.logDebug("MediaButton", "Got headset click, count = " + clickCount);

                            // Dropping the pending message means only the newest count of a burst
                            // is delivered.
                            headsetHandler.removeMessages(2);

                            Message msg = headsetHandler.obtainMessage(2, clickCount, 0, context);

                            long delayTime = 400;
                            // A third press is dispatched with no delay and the counter resets, so
                            // the next press begins a fresh burst instead of counting 4.
                            if (clickCount >= 3)
                                delayTime = 0;

                            if (clickCount >= 3)
                                clickCount = 0;

                            lastClickTime = eventTime;

                            sendDelayedClick(context, msg, delayTime);
                        } else {
                            startServiceAction(context, command);
                        }
                    }
                }
            }
        }
    }

}

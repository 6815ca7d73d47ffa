// Host side of the Robolectric runs: what the device would do for the app (MediaStore, started
// services, the screen), shared by the start (Launch) and the tests.
package com.gl.music.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.music.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {

    private static ServiceController<MusicService> service;
    private static MediaStoreProvider mediaStore;

    private Host() {
    }

    /**
     * Starts from a new process: no player or image loader of an earlier run, the MediaStore
     * stand-in registered and filled from the songs file, when there is one.
     */
    public static Application start(File songs) throws ReflectiveOperationException {
        service = null;
        clear(MediaPlayerHolder.class, "instance", null);
        clear(Glide.class, "glide", null);
        clear(RequestManagerRetriever.class, "applicationManager", RequestManagerRetriever.get());
        Application app = RuntimeEnvironment.getApplication();
        if (mediaStore != null) {
            mediaStore.shutdown();
        }
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (songs != null) {
            MediaStoreProvider.load(app, songs);
        }
        return app;
    }

    private static void clear(Class<?> type, String field, Object owner) throws ReflectiveOperationException {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(owner, null);
    }

    /**
     * Runs the main looper until the background work it waits on (loaders, artwork) is done.
     */
    public static void settle() {
        await(() -> false, 400);
    }

    /**
     * Runs the main looper and the started services until the condition holds, at most timeoutMs.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Hands each started service intent to one MusicService, as the system would.
     */
    public static MusicService runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        return service == null ? null : service.get();
    }

    /**
     * The texts shown in the view tree, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // a first frame starts the cross-fades, the one drawn after them is saved
        decor.draw(new android.graphics.Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

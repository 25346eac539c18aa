/*
 * Stand-in for the part of the Android host that starts this app: Robolectric runs it, and this
 * class does what the device would do around it. It creates the application from the manifest,
 * launches SplashActivity as the launcher does, runs the background tasks and the main thread
 * until they are done, and launches each activity that the app starts in turn, until the app
 * waits for the user. startApp() is the start command of the README: it starts the web-service
 * stand-in, prints which screen is shown and saves a screenshot of it.
 */
package com.ixtadex.nvkc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.stub.LabWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidHost {
    private static ActivityController<? extends Activity> current;

    /** Background tasks handed to the pool and not yet finished (their result is posted by then). */
    private static final AtomicInteger pending = new AtomicInteger();

    /**
     * The pool's own counts miss a task that was handed to an idle worker thread but not yet
     * started, so the host counts each task itself, from hand-over until doInBackground has
     * returned and onPostExecute is posted.
     */
    private static final Executor TRACKED = command -> {
        pending.incrementAndGet();
        try {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        } catch (RuntimeException e) {
            pending.decrementAndGet();
            throw e;
        }
    };

    /**
     * Routes every AsyncTask of the app through the counting executor (Robolectric undoes this
     * after each test). start, launch and settle call it; call it before handing the app work
     * that starts tasks outside an activity, such as a push message to its service.
     */
    public static void track() {
        ShadowPausedAsyncTask.overrideExecutor(TRACKED);
    }

    /** Launches SplashActivity as the launcher does and returns the screen that then waits. */
    public static Activity start() {
        track();
        current = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return launch(intent);
    }

    /** Starts an activity as the host does for the app's own startActivity calls. */
    public static Activity launch(Intent intent) {
        track();
        ActivityController<? extends Activity> previous = current;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Unlike Android, which pauses the previous activity before the new one is created, this
        // host pauses and stops it only after the new one is resumed.
        if (previous != null) {
            previous.pause().stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return settle();
    }

    /**
     * Runs the main thread and the background tasks until both are idle, launching each activity
     * that the app started meanwhile; returns the screen that is then shown.
     */
    public static Activity settle() {
        track();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                if (pending.get() == 0) {
                    return current == null ? null : current.get();
                }
                continue;
            }
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                continue; // another app's screen (dialer, mail): the host does not run it
            }
            launch(next);
            return current.get();
        }
    }

    /** The screen shown, to pause or resume it as the system does when another app comes in front. */
    public static ActivityController<? extends Activity> shown() {
        return current;
    }

    /** Saves what the screen shows as a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startApp() throws Exception {
        String data = System.getProperty("labdata", "stubs/webservice/labdata.json");
        LabWebService service = LabWebService.start(8089, Paths.get(data));
        try {
            Activity screen = start();
            File png = new File("target/screen-" + screen.getClass().getSimpleName() + ".png");
            screenshot(screen, png);
            System.out.println("Scherm: " + screen.getClass().getSimpleName() + " (" + png + ")");
        } finally {
            service.stop();
        }
    }
}

/*
 * Static helpers for the Robolectric job tests. A child JVM serves downloads on port 8089. The
 * app's static database and player singletons are reset by reflection between tests. Other helpers
 * alternate running the Robolectric main looper with real sleeps, so work on real threads can post
 * back and be run. Further helpers read texts from a view tree, save bitmaps of views, query the
 * Room database directly and run SchedulerJobService's work on its own thread. forgetDatabase and
 * forgetPlaybackManager must run before a test's app touches those singletons.
 */
package inc.com.youbo.dailysupplicationsarabic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.audio.player.PlaybackManager;

import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.SchedulerJobService;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the stand-in download server, the player shadow, the main looper run as a screen runs
 * it, the texts and pictures of a window, and the app's singletons dropped between tests.
 */
public final class JobTestSupport {

    /**
     * Only static members; never instantiated.
     */
    private JobTestSupport() {
    }

    /** Robolectric's player has no playback params; a device's has, and the app sets the speed on them. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // Each call returns a new default PlaybackParams, so nothing set on one is remembered
            // by the next call.
            return new PlaybackParams();
        }
    }

    /**
     * The server process this JVM launched, kept across tests in the same JVM until
     * stopDownloadServer clears it.
     */
    private static Process downloadServer;

    /**
     * The stand-in download server at server_host (http://127.0.0.1:8089/), started when it does not run. When the
     * port was held by another run's server, that one may have stopped since: each call checks again.
     */
    public static void ensureDownloadServer() throws Exception {
        // One 30-second deadline covers both launching and waiting for the port to accept
        // connections.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // A new process is launched on any pass where none is alive, including when the last
            // one has exited.
            if (downloadServer == null || !downloadServer.isAlive()) {
                // Runs the server source file with this JVM's own java launcher, passing the data
                // directory and the port. Paths are relative to the working directory. Output is
                // discarded, so an unread pipe cannot block the child.
                downloadServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "stubs/server/DownloadServer.java", "stubs/server/data", "8089")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            }
            // Any listener on 8089 counts, whether this process or another. The probe socket
            // closes at once.
            try (Socket ignored = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (IOException notYet) {
                // At 200 ms per try, the 30-second deadline allows about 150 tries.
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("download server did not start");
    }

    public static void stopDownloadServer() throws InterruptedException {
        if (downloadServer != null) {
            // The wait lets the process end and free the port before a later ensureDownloadServer
            // starts another. Nulling makes that call launch fresh.
            downloadServer.destroy();
            downloadServer.waitFor(10, TimeUnit.SECONDS);
            downloadServer = null;
        }
    }

    /** Free space on the device, which the downloads check (4 KB blocks, about 400 MB). */
    public static void registerFreeSpace() {
        // Stats are registered per path, so only StatFs queries on the files directory see them.
        // Total, free and available counts are all 100,000, so the device looks empty.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
    }

    /** getInstance keeps one database per process; closing and dropping it gives the next test's app its own. */
    public static void forgetDatabase() {
        // Reads the private static field by its exact name, so a rename in AppDatabase breaks this
        // at run time.
        AppDatabase database = ReflectionHelpers.getStaticField(AppDatabase.class, "INSTANCE");
        if (database != null) {
            // Closed before being dropped, so the old instance's open database is released rather
            // than left behind.
            database.close();
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    /** Each test is a fresh process: the player singleton must not keep the last test's preferences. */
    public static void forgetPlaybackManager() {
        // Only dropped, not released; the next getInstance builds a new manager with the current
        // preferences.
        ReflectionHelpers.setStaticField(PlaybackManager.class, "instance", null);
    }

    /** The launcher, told not to offer the Quran download. */
    public static ActivityController<MainActivity> startMainWithoutQuranDownload() {
        // The extra's key must match the one MainActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("SHOULD_NOT_DOWNLOAD", true);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The first start's seeding of the supplications and notes has ended. */
    public static boolean isFirstStartSeedingDone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both flags default to true, so a missing key counts as still seeding; done only when
        // both are stored as false.
        return !prefs.getBoolean("INIT_RENTAVIA", true) && !prefs.getBoolean("INIT_NOTES", true);
    }

    /** The next activity the screen started, of the given type, created as Android would. */
    public static <T extends Activity> T startNextActivity(Activity from, Class<T> type) {
        // The started intent is taken off the shadow's queue, so a second call sees the one after
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the same intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static Fragment shownFragment(MainActivity activity) {
        // Null when no fragment sits in content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Runs the main looper as a screen would: each step moves the clock on 100 ms, lets background threads run for
     * pauseMillis and draws a frame of drawnRoot, if given (Robolectric draws none itself; fade-ins start at the
     * first draw).
     */
    public static void settleLooper(int steps, long pauseMillis, View drawnRoot) {
        for (int i = 0; i < steps; i++) {
            // Moves the looper clock on 100 ms and runs every task due by then. For example, 40
            // steps advance 4 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real sleep, so background threads can progress and post to the main looper
                // before the next step.
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Width is 0 until layout, so a root not yet laid out is skipped. The bitmap is thrown
            // away; only the draw call matters.
            if (drawnRoot != null && drawnRoot.getWidth() > 0) {
                drawnRoot.draw(new Canvas(Bitmap.createBitmap(drawnRoot.getWidth(), drawnRoot.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Runs the main looper while work on real threads goes on, until done holds; false when timeoutMillis passed. */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before idling, so an already-true condition returns at once and
        // a zero timeout with a false condition returns false.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            // idle() runs what is due now without moving the clock, unlike settleLooper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return true;
    }

    /** Waits for background work (Room, AsyncTask) and the main-thread work it posts, until read gives a value. */
    public static <T> T awaitNonNull(Callable<T> read) throws Exception {
        // Up to 200 passes with 25 ms sleeps, about 5 seconds plus the time spent idling.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = read.call();
            if (value != null) return value;
            Thread.sleep(25);
        }
        // A last read after the passes run out; its result is returned even when null.
        return read.call();
    }

    /** Room refuses queries on the main thread. */
    public static <T> T runOffMainThread(Callable<T> work) {
        // A new single thread per call, shut down in finally so it ends when the task does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // A 30-second timeout, a failure inside work or an interrupt all surface as
            // IllegalStateException.
            return executor.submit(work).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            executor.shutdown();
        }
    }

    /** The first column of the first row, or null without rows. */
    public static String queryFirstColumn(String sql) {
        // Raw SQL through the open helper, on the calling thread. getInstance opens a database
        // again after forgetDatabase.
        Cursor cursor = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released even when getString throws.
            cursor.close();
        }
    }

    /** Runs one alarm's work as JobIntentService does, on a worker thread. */
    public static void runSchedulerWork(Intent work) throws Exception {
        // setupService creates the service and runs onCreate before the work is handed over.
        SchedulerJobService service = Robolectric.setupService(SchedulerJobService.class);
        // onHandleWork is not public, so it is reached by reflection.
        Method handle = SchedulerJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // A one-element array lets the lambda hand back its failure. join makes the write visible
        // to this thread.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, work);
            } catch (Throwable e) {
                // An exception thrown by the work arrives wrapped in InvocationTargetException,
                // which becomes the cause of the AssertionError.
                failure[0] = e;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    public static <T extends View> T findViewOfType(View view, Class<T> type) {
        // Depth-first in child order, starting with view itself. Returns the first match, or null
        // when no view in the tree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findViewOfType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts the visible text views under root show. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectVisibleTexts(root, texts);
        return texts;
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its subtree, so returning here skips all its
        // descendants.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; the others keep tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void saveScreenshot(Activity activity, String name) throws Exception {
        saveScreenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves a picture of a laid-out view as shots/NAME.png in the build directory, next to test-classes. */
    public static void saveScreenshot(View view, String name) throws Exception {
        // robolectric.properties is found on the system class path as a file. Its parent is the
        // test-classes directory, and that directory's parent is the build directory.
        saveScreenshot(view, new File(new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI())
                .getParentFile().getParentFile(), "shots"), name + ".png"));
    }

    public static void saveScreenshot(View view, File picture) throws Exception {
        // The view must already have a size; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the shots directory when needed.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

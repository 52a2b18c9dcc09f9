package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import core.app.data.local.db.entity.Note;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * Jobs 13-16 as a user runs them from the Quran screen: the mushaf reader, the Quran completion wizard, and today's
 * part read as text or as pages and marked done. The app is launched as Android starts it, so the first start seeds
 * the database and downloads the Quran from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionJobsTest {

    private static Process server;

    /**
     * The stand-in download server at server_host (http://127.0.0.1:8089/): Quran dumps and mushaf pages. Checked
     * before each test: when the port was held by another run's server, that one may have stopped since.
     */
    private static void ensureServer() throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (server == null || !server.isAlive()) {
                server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "stubs/server/DownloadServer.java", "stubs/server/data", "8089")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            }
            try (Socket ignored = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (Exception notYet) {
                // not listening yet
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("download server did not start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /**
     * The completion program follows the Hijri calendar from today's date: the tests run on 3 Ramadan 1448
     * (10 Feb 2027), when the Quran screen proposes a plan. Each test gets its own database.
     */
    @Before
    public void setUp() throws Exception {
        ensureServer();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 2, 10, 12, 0).getMillis());
        resetDatabase();
        // Android creates the manifest's providers at start; Picasso takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        resetDatabase();
    }

    /** Job 13: the Quran screen's mushaf tab opens the mushaf at the page of the tapped surat. */
    @Test
    public void mushafTabOpensTheSuratsPage() throws Exception {
        MainActivity main = launch();
        main.selectItem(2);
        idle(20);
        ListView surats = main.findViewById(R.id.list_mushaf_surats);
        surats.performItemClick(null, 113, 113);
        Intent intent = next(main);
        assertEquals(604, intent.getIntExtra("MUSHAF_PAGE_INTENT", 0));

        MushafSuratActivity mushaf = Robolectric.buildActivity(MushafSuratActivity.class, intent).setup().get();
        ImageView page = waitForPage(mushaf);
        shot(mushaf, "13-mushaf");
        assertEquals(603, ((ViewPager) mushaf.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("604", ((TextView) mushaf.findViewById(R.id.footer)).getText().toString());
        // page 604 begins with surat 112
        assertEquals(mushaf.getResources().getStringArray(R.array.surat_arabic_names)[111], mushaf.getTitle().toString());
        assertNotNull("the page image from the server", page.getDrawable());
    }

    /** Job 14: the wizard stores the Hijri correction, a 29-day page plan for two completions, and notifications. */
    @Test
    public void wizardStoresThePlan() throws Exception {
        MainActivity main = launch();
        QuranCompletionActivity wizard = runWizard(main, 3, true, 1);

        assertTrue(wizard.isFinishing());
        SharedPreferences prefs = prefs();
        assertEquals("1", prefs.getString(wizard.getString(R.string.key_hijri_correction), null));
        // ends 34 days after 1 Ramadan 1448
        assertEquals("R-1448-10-5", prefs.getString("PREF_QURAN_PROGRAM", null));
        assertTrue(prefs.getBoolean(wizard.getString(R.string.key_quran_completion_notify), false));
        List<Note> parts = parts();
        assertEquals(29, parts.size());
        int pages = 0;
        for (Note part : parts) {
            assertEquals(-1, (int) part.ayaBegin);
            pages += part.suratEnd >= part.suratBegin ? part.suratEnd - part.suratBegin + 1 : 604 - part.suratBegin + part.suratEnd + 1;
        }
        assertEquals(1, (int) parts.get(0).suratBegin);
        assertEquals(604, (int) parts.get(28).suratEnd);
        assertEquals(2 * 604, pages);
        // back on the Quran screen the proposal gives way to the program
        assertEquals(View.GONE, main.findViewById(R.id.quran_completion_proposal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.quran_completion_program).getVisibility());
    }

    /** Job 15: today's part as text, from the Quran screen's program; Done marks it read and closes the reader. */
    @Test
    public void todaysTextIsMarkedDone() throws Exception {
        MainActivity main = launch();
        // A text plan's part as the wizard stores it (surat and aya bounds). The wizard cannot build a text plan from
        // the stand-in dump, which has one quarter of the 240; this part lies in the surats the dump holds.
        runOffMain(() -> {
            Note part = new Note();
            part.id = 0;
            part.suratBegin = 112;
            part.ayaBegin = 1;
            part.suratEnd = 114;
            part.ayaEnd = 6;
            AppDatabase.getInstance(main).suratDao().insert(part);
            return null;
        });
        app.util.QuranFiles.saveProgram(prefs(), true, 1448, 10, 5);
        main.selectItem(2);
        idle(20);
        main.findViewById(R.id.quran_completion_program).performClick();
        Intent intent = next(main);
        assertEquals(RangeAyaActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RangeAyaActivity> controller = Robolectric.buildActivity(RangeAyaActivity.class, intent).setup();
        RangeAyaActivity range = controller.get();
        idle(20);
        shot(range, "15-range-aya");
        List<String> texts = texts(range);
        assertTrue(texts.toString(), texts.contains("نص السورة 112 الآية 1"));
        assertTrue(texts.contains(range.getString(R.string.bismillah_text)));
        assertTrue(texts.contains(range.getResources().getStringArray(R.array.surat_arabic_names)[112]));

        shadowOf(range).clickMenuItem(R.id.action_done_reading);
        waitUntilFinishing(range);
        controller.pause();
        assertEquals(1, (int) parts().get(0).isRead);
        assertNull(prefs().getString(range.getString(R.string.key_quran_completion_last_aya), null));
    }

    /** Job 16: today's pages, from the program the wizard made; Done marks the part read and closes the reader. */
    @Test
    public void todaysPagesAreMarkedDone() throws Exception {
        MainActivity main = launch();
        runWizard(main, 2, true, 0);
        RangeMushafActivity range = openProgram(main).get();
        ImageView page = waitForPage(range);
        shot(range, "16-range-mushaf");
        assertEquals("1", ((TextView) range.findViewById(R.id.footer)).getText().toString());
        assertNotNull("the page image from the server", page.getDrawable());
        // one completion: 20 pages a day
        assertEquals(20, ((ViewPager) range.findViewById(R.id.viewPager)).getAdapter().getCount());
        // the drawer lists the 29 parts
        assertEquals(29, ((ListView) range.findViewById(R.id.drawer_list)).getCount());

        shadowOf(range).clickMenuItem(R.id.action_done_reading);
        waitUntilFinishing(range);
        assertEquals(1, (int) parts().get(0).isRead);
        assertEquals(0, (int) parts().get(1).isRead);
    }

    /** A part left midway: the Quran screen offers to go on, and the reader opens at the page left. */
    @Test
    public void aPartLeftMidwayReopensAtItsLastPage() throws Exception {
        MainActivity main = launch();
        runWizard(main, 2, true, 0);
        ActivityController<RangeMushafActivity> first = openProgram(main);
        ((ViewPager) first.get().findViewById(R.id.viewPager)).setCurrentItem(4);
        idle(2);
        first.pause().stop().destroy();

        main.findViewById(R.id.quran_completion_program).performClick();
        idle(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = next(main);
        assertEquals(5, intent.getIntExtra("RANGE_LAST_READ_PAGE", -1));
        RangeMushafActivity range = Robolectric.buildActivity(RangeMushafActivity.class, intent).setup().get();
        idle(10);
        assertEquals(4, ((ViewPager) range.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("5", ((TextView) range.findViewById(R.id.footer)).getText().toString());
        shot(range, "16-range-mushaf-resumed");
        // the drawer's first row, above the 29 parts, goes back to the last page
        ListView drawer = range.findViewById(R.id.drawer_list);
        assertEquals(30, drawer.getCount());
        TextView lastPage = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.last_aya_text);
        assertEquals(String.format(range.getString(R.string.quran_completion_last_page_placeholder), 5), lastPage.getText().toString());
    }

    // ---- helpers ----

    /** From the Quran screen's proposal: a correction row, the page or text plan, a completions row, notifications on. */
    private static QuranCompletionActivity runWizard(MainActivity main, int correction, boolean pages, int times) throws Exception {
        main.selectItem(2);
        idle(20);
        main.findViewById(R.id.quran_completion_proposal).performClick();
        Intent intent = next(main);
        QuranCompletionActivity wizard = Robolectric.buildActivity(QuranCompletionActivity.class, intent).setup().get();
        idle(10);
        shot(wizard, "14-wizard-1");
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.init_prev_btn).getVisibility());
        ListView corrections = wizard.findViewById(R.id.list_corrections);
        corrections.performItemClick(null, correction, correction);
        wizard.findViewById(R.id.init_next_btn).performClick();
        idle(10);
        ((RadioGroup) wizard.findViewById(R.id.type_quran_rg)).check(pages ? R.id.mushaf : R.id.regular);
        ListView list = wizard.findViewById(R.id.list_times);
        list.performItemClick(null, times, times);
        idle(2);
        shot(wizard, "14-wizard-2");
        // the plan is written in the background; the buttons come back when it is done
        wizard.findViewById(R.id.init_next_btn).performClick();
        for (int i = 0; i < 200 && !wizard.findViewById(R.id.init_next_btn).isEnabled(); i++) {
            idle(1);
        }
        idle(10);
        shot(wizard, "14-wizard-3");
        ((CheckBox) wizard.findViewById(R.id.completion_notify_checkbox)).setChecked(true);
        wizard.findViewById(R.id.init_next_btn).performClick();
        idle(5);
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle(5);
        return wizard;
    }

    /** The program row of the Quran screen, with no last-read position saved: today's part in the mushaf. */
    private static ActivityController<RangeMushafActivity> openProgram(MainActivity main) {
        main.findViewById(R.id.quran_completion_program).performClick();
        Intent intent = next(main);
        assertEquals(RangeMushafActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RangeMushafActivity> controller = Robolectric.buildActivity(RangeMushafActivity.class, intent).setup();
        idle(10);
        return controller;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher as Android starts it; the first start seeds the database and downloads the Quran. */
    private static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Free space on the device, which the Quran download checks (4 KB blocks, about 400 MB).
        ShadowStatFs.registerStats(context.getFilesDir(), 100_000, 100_000, 100_000);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        SharedPreferences prefs = prefs();
        long end = System.currentTimeMillis() + 60_000;
        while ((prefs.getBoolean("INIT_RENTAVIA", true) || prefs.getBoolean("INIT_NOTES", true)
                || !prefs.getBoolean("PREF_QURAN_DOWNLOADED", false)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("Quran downloaded on first start", prefs.getBoolean("PREF_QURAN_DOWNLOADED", false));
        idle(10);
        // the first-run intro
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle(1);
        }
        return main;
    }

    /** The activity the app starts next, once its background task has run. */
    private static Intent next(Activity activity) {
        long end = System.currentTimeMillis() + 20_000;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(1);
        }
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The shown mushaf page, once Picasso has loaded it from the server or given up. */
    private static ImageView waitForPage(MushafActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ImageView image = null;
        for (int i = 0; i < 100 && (image == null || image.getDrawable() == null); i++) {
            idle(1);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (page.getLeft() == pager.getScrollX()) {
                    image = page.findViewById(R.id.imageView);
                }
            }
        }
        idle(5);
        return image;
    }

    private static void waitUntilFinishing(Activity activity) {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper and moves the clock, while background tasks and downloads go on. */
    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<Note> parts() throws Exception {
        return runOffMain(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).suratDao().getAll());
    }

    /** Room refuses queries on the main thread. */
    private static <T> T runOffMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(30, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** getInstance keeps one database per process; dropping it gives each test's app its own. */
    private static void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // next to test-classes in the build directory
        File file = new File(new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI())
                .getParentFile().getParentFile(), "shots"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

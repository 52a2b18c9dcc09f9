/*
 * Drives the Quran screen's completion features end to end under Robolectric. Each test launches
 * MainActivity from the package's launch intent and waits until first-start seeding and the Quran
 * download are done. It then walks a user path by clicking views; next() catches the Intent each
 * click starts, and the test builds that activity itself from the Intent. The completion tests
 * first run runWizard, which writes the program into preferences and into a completion table, and
 * parts() reads that table back off the main thread. setUp fixes the Joda clock and tearDown
 * releases it, and the database is forgotten on both sides so no test sees another test's plan.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.ensureDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetDatabase;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.isFirstStartSeedingDone;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.registerFreeSpace;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runOffMainThread;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.stopDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.waitUntil;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import java.util.List;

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

import core.app.data.local.db.entity.Note;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * What a user runs from the Quran screen: the mushaf reader, the Quran completion wizard, and today's
 * part read as text or as pages and marked done. The app is launched as Android starts it, so the first start seeds
 * the database and downloads the Quran from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionJobsTest {

    /**
     * Runs once, after every test in the class; setUp checks the server before each test, so it is
     * stopped only here.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        stopDownloadServer();
    }

    /**
     * The completion program follows the Hijri calendar from today's date: the tests run on 3 Ramadan 1448
     * (10 Feb 2027), when the Quran screen proposes a plan. Each test gets its own database, and the download
     * server (Quran dumps and mushaf pages) is checked before each.
     */
    @Before
    public void setUp() throws Exception {
        ensureDownloadServer();
        // Joda-Time code in the app reads this fixed instant as now, so the proposed program and
        // the stored end key asserted in wizardStoresThePlan are the same on every run.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 2, 10, 12, 0).getMillis());
        // Called again in tearDown, so each test both starts and leaves with the database
        // forgotten.
        forgetDatabase();
        // Android creates the manifest's providers at start; Picasso takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        // Puts Joda back on the system clock so later test classes see real time.
        DateTimeUtils.setCurrentMillisSystem();
        forgetDatabase();
    }

    /** The Quran screen's mushaf tab opens the mushaf at the page of the tapped surat. */
    @Test
    public void mushafTabOpensTheSuratsPage() throws Exception {
        MainActivity main = launch();
        // Item 2 of the navigation is the Quran screen; idle(20) lets its tabs and lists fill
        // before the list is read.
        main.selectItem(2);
        idle(20);
        ListView surats = main.findViewById(R.id.list_mushaf_surats);
        // Position and id 113 are the last of the 114 rows, surat 114; its intent carries page
        // 604, which the mushaf shows as pager item 603 because pager items count from zero.
        surats.performItemClick(null, 113, 113);
        Intent intent = next(main);
        assertEquals(604, intent.getIntExtra("MUSHAF_PAGE_INTENT", 0));

        // Robolectric only records a started activity, so the test builds the mushaf itself from
        // the captured intent.
        MushafSuratActivity mushaf = Robolectric.buildActivity(MushafSuratActivity.class, intent).setup().get();
        // The page image comes from the server through Picasso, which works off the main thread;
        // waitForPage polls until it is drawn.
        ImageView page = waitForPage(mushaf);
        saveScreenshot(mushaf, "13-mushaf");
        assertEquals(603, ((ViewPager) mushaf.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("604", ((TextView) mushaf.findViewById(R.id.footer)).getText().toString());
        // page 604 begins with surat 112
        assertEquals(mushaf.getResources().getStringArray(R.array.surat_arabic_names)[111], mushaf.getTitle().toString());
        assertNotNull("the page image from the server", page.getDrawable());
    }

    /** The wizard stores the Hijri correction, a 29-day page plan for two completions, and notifications. */
    @Test
    public void wizardStoresThePlan() throws Exception {
        MainActivity main = launch();
        // Correction row 3, the page plan, completions row 1 and notifications on; row 3 is stored
        // as the string "1", as asserted below.
        QuranCompletionActivity wizard = runWizard(main, 3, true, 1);

        // The wizard's last Next finishes it, so isFinishing is true by the time runWizard
        // returns.
        assertTrue(wizard.isFinishing());
        SharedPreferences prefs = prefs();
        assertEquals("1", prefs.getString(wizard.getString(R.string.key_hijri_correction), null));
        // ends 34 days after 1 Ramadan 1448
        assertEquals("R-1448-10-5", prefs.getString("PREF_QURAN_PROGRAM", null));
        assertTrue(prefs.getBoolean(wizard.getString(R.string.key_quran_completion_notify), false));
        List<Note> parts = parts();
        // A 29-day plan gives exactly one part per day, read back from the database off the main
        // thread.
        assertEquals(29, parts.size());
        int pages = 0;
        for (Note part : parts) {
            // Every part of the page plan carries ayaBegin -1, and its suratBegin and suratEnd are
            // counted here as page numbers.
            assertEquals(-1, (int) part.ayaBegin);
            // A part can run past page 604 and go on from page 1, so its length is then 604 -
            // begin + end + 1; for example, begin 600 and end 20 give 5 + 20 = 25 pages.
            pages += part.suratEnd >= part.suratBegin ? part.suratEnd - part.suratBegin + 1 : 604 - part.suratBegin + part.suratEnd + 1;
        }
        assertEquals(1, (int) parts.get(0).suratBegin);
        assertEquals(604, (int) parts.get(28).suratEnd);
        // Two completions of 604 pages each, so the 29 parts must add up to 1208 pages.
        assertEquals(2 * 604, pages);
        // back on the Quran screen the proposal gives way to the program
        assertEquals(View.GONE, main.findViewById(R.id.quran_completion_proposal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.quran_completion_program).getVisibility());
    }

    /** Today's part as text, from the program the wizard made; Done marks it read and closes the reader. */
    @Test
    public void todaysTextIsMarkedDone() throws Exception {
        MainActivity main = launch();
        // Correction row 2, the text plan, completions list left at its default, notifications on.
        runWizard(main, 2, false, -1);
        // 29 parts of quarters, the last ending with the Quran's last aya
        List<Note> parts = parts();
        assertEquals(29, parts.size());
        // In the text plan the fields hold surat and aya numbers, so the last part must end at
        // surat 114, aya 6.
        assertEquals(114, (int) parts.get(28).suratEnd);
        assertEquals(6, (int) parts.get(28).ayaEnd);
        // Tapping the program row starts today's reader, and with a text plan that is
        // RangeAyaActivity.
        main.findViewById(R.id.quran_completion_program).performClick();
        Intent intent = next(main);
        assertEquals(RangeAyaActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RangeAyaActivity> controller = Robolectric.buildActivity(RangeAyaActivity.class, intent).setup();
        RangeAyaActivity range = controller.get();
        idle(20);
        saveScreenshot(range, "15-range-aya");
        // visibleTexts collects the shown strings; the list is put in the failure message so a
        // miss shows what was on screen.
        List<String> texts = visibleTexts(range);
        // one completion: the first of 29 parts begins with the first surat
        assertTrue(texts.toString(), texts.contains("نص السورة 1 الآية 1"));
        assertTrue(texts.contains(range.getResources().getStringArray(R.array.surat_arabic_names)[0]));

        // Done in the menu marks today's part read; waitUntilFinishing then steps the looper until
        // the reader closes itself.
        shadowOf(range).clickMenuItem(R.id.action_done_reading);
        waitUntilFinishing(range);
        // The reader is paused before the checks, so whatever it does on pause has run when the
        // last-aya preference is checked to be unset.
        controller.pause();
        assertEquals(1, (int) parts().get(0).isRead);
        assertNull(prefs().getString(range.getString(R.string.key_quran_completion_last_aya), null));
    }

    /** Today's pages, from the program the wizard made; Done marks the part read and closes the reader. */
    @Test
    public void todaysPagesAreMarkedDone() throws Exception {
        MainActivity main = launch();
        // Page plan with completions row 0, which gives one completion and 20 pages a day.
        runWizard(main, 2, true, 0);
        RangeMushafActivity range = openProgram(main).get();
        ImageView page = waitForPage(range);
        saveScreenshot(range, "16-range-mushaf");
        // The footer shows page 1, the first page of today's first part.
        assertEquals("1", ((TextView) range.findViewById(R.id.footer)).getText().toString());
        assertNotNull("the page image from the server", page.getDrawable());
        // one completion: 20 pages a day
        assertEquals(20, ((ViewPager) range.findViewById(R.id.viewPager)).getAdapter().getCount());
        // the drawer lists the 29 parts
        assertEquals(29, ((ListView) range.findViewById(R.id.drawer_list)).getCount());

        shadowOf(range).clickMenuItem(R.id.action_done_reading);
        waitUntilFinishing(range);
        // Only today's part is marked; the next part stays unread at 0.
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
        // The pager was set to item 4, page 5 of the part, just above; tearing the reader down
        // leaves that page as the part's last read, and the next tap finds it.
        first.pause().stop().destroy();

        main.findViewById(R.id.quran_completion_program).performClick();
        idle(2);
        // With a saved position, the program row shows a dialog instead of starting the reader,
        // and its positive button goes on reading.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = next(main);
        // Item 4 is sent as page 5 in the extra, and the new reader turns it back into item 4.
        assertEquals(5, intent.getIntExtra("RANGE_LAST_READ_PAGE", -1));
        RangeMushafActivity range = Robolectric.buildActivity(RangeMushafActivity.class, intent).setup().get();
        idle(10);
        assertEquals(4, ((ViewPager) range.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("5", ((TextView) range.findViewById(R.id.footer)).getText().toString());
        saveScreenshot(range, "16-range-mushaf-resumed");
        // the drawer's first row, above the 29 parts, goes back to the last page
        ListView drawer = range.findViewById(R.id.drawer_list);
        assertEquals(30, drawer.getCount());
        // Row 0 is built straight from the adapter, so the check does not depend on how the drawer
        // laid out its children.
        TextView lastPage = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.last_aya_text);
        assertEquals(String.format(range.getString(R.string.quran_completion_last_page_placeholder), 5), lastPage.getText().toString());
    }

    // ---- helpers ----

    /** From the Quran screen's proposal: a correction row, the page or text plan, a completions row (-1: the default), notifications on. */
    private static QuranCompletionActivity runWizard(MainActivity main, int correction, boolean pages, int times) throws Exception {
        main.selectItem(2);
        idle(20);
        // Tapping the proposal starts the wizard; the captured intent is kept so a result can be
        // handed back for it at the end.
        main.findViewById(R.id.quran_completion_proposal).performClick();
        Intent intent = next(main);
        QuranCompletionActivity wizard = Robolectric.buildActivity(QuranCompletionActivity.class, intent).setup().get();
        idle(10);
        saveScreenshot(wizard, "14-wizard-1");
        // On the first step there is no earlier step, so Previous is invisible.
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.init_prev_btn).getVisibility());
        ListView corrections = wizard.findViewById(R.id.list_corrections);
        // Position and id are both the row number, as a real tap would pass them.
        corrections.performItemClick(null, correction, correction);
        wizard.findViewById(R.id.init_next_btn).performClick();
        idle(10);
        ((RadioGroup) wizard.findViewById(R.id.type_quran_rg)).check(pages ? R.id.mushaf : R.id.regular);
        // The radio choice picks the page (mushaf) or the text (regular) plan.
        ListView list = wizard.findViewById(R.id.list_times);
        // A negative times leaves the completions list untouched, so the wizard keeps its default
        // row.
        if (times >= 0) {
            list.performItemClick(null, times, times);
        }
        idle(2);
        saveScreenshot(wizard, "14-wizard-2");
        // the plan is written in the background; the buttons come back when it is done
        wizard.findViewById(R.id.init_next_btn).performClick();
        // Next is disabled while the plan is written, so the test polls up to 200 single idle
        // steps until it is enabled again.
        for (int i = 0; i < 200 && !wizard.findViewById(R.id.init_next_btn).isEnabled(); i++) {
            idle(1);
        }
        idle(10);
        saveScreenshot(wizard, "14-wizard-3");
        ((CheckBox) wizard.findViewById(R.id.completion_notify_checkbox)).setChecked(true);
        // The last Next stores the notification choice and finishes the wizard.
        wizard.findViewById(R.id.init_next_btn).performClick();
        idle(5);
        // Robolectric does not pass the wizard's result back to MainActivity, so the test delivers
        // RESULT_CANCELED for the wizard's intent; the Quran screen's program and proposal
        // visibility checked afterwards follow from this.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle(5);
        return wizard;
    }

    /** The program row of the Quran screen, with no last-read position saved: today's part in the mushaf. */
    private static ActivityController<RangeMushafActivity> openProgram(MainActivity main) {
        main.findViewById(R.id.quran_completion_program).performClick();
        Intent intent = next(main);
        // Only a page plan opens RangeMushafActivity; a text plan fails this assert.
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
        registerFreeSpace();
        // The launch intent is the one a launcher sends, so MainActivity starts with the same
        // action and category as on a device.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        SharedPreferences prefs = prefs();
        // Seeding and the download run on background threads, so this waits up to 60 seconds of
        // real time for both to finish.
        waitUntil(() -> isFirstStartSeedingDone() && prefs.getBoolean("PREF_QURAN_DOWNLOADED", false), 60_000);
        assertTrue("Quran downloaded on first start", prefs.getBoolean("PREF_QURAN_DOWNLOADED", false));
        // The loop below then drains every activity the first start queued, so next() later sees
        // only what the test's own taps start.
        idle(10);
        // the first-run intro
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle(1);
        }
        return main;
    }

    /** The activity the app starts next, once its background task has run. */
    private static Intent next(Activity activity) {
        // Deadline of 20 seconds of wall time; each empty poll runs one idle step so that posted
        // work can start the activity.
        long end = System.currentTimeMillis() + 20_000;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(1);
        }
        // Fails the test rather than returning null when nothing was started in time.
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The shown mushaf page, once Picasso has loaded it from the server or given up. */
    private static ImageView waitForPage(MushafActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ImageView image = null;
        // Up to 100 idle steps until the shown page's ImageView has a drawable; if it never loads,
        // the view found last is returned, with no drawable or as null.
        for (int i = 0; i < 100 && (image == null || image.getDrawable() == null); i++) {
            idle(1);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // The shown page is the pager child whose left edge equals the pager's scroll
                // offset; the other children are neighbouring pages the ViewPager keeps.
                if (page.getLeft() == pager.getScrollX()) {
                    image = page.findViewById(R.id.imageView);
                }
            }
        }
        idle(5);
        return image;
    }

    private static void waitUntilFinishing(Activity activity) {
        // Up to 200 idle steps; the assert then fails the test if the activity never finished.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper and moves the clock, while background tasks and downloads go on. */
    private static void idle(int steps) {
        settleLooper(steps, 50, null);
    }

    private static List<Note> parts() {
        // Room rejects queries on the main thread unless the database was built to allow them, so
        // the read runs on another thread and its list is handed back.
        return runOffMainThread(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).quranCompletionDao().getAll());
    }
}

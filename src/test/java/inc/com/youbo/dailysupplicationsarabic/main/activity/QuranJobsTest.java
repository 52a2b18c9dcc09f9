/*
 * Runs the Quran features one user path per test under Robolectric. Each test builds MainActivity
 * or a single screen directly, taps views, and takes started activities and services from the
 * shadows, then builds them itself from the recorded intents. The Quran text arrives in one of two
 * ways: the Quran screen's download button, with DownloadDBService run by hand, or seedQuran,
 * which calls QuranFiles.downloadDatabases directly and sets PREF_QURAN_DOWNLOADED. Database reads
 * go through runOffMainThread. waitFor polls work on real threads with a 30-second limit, while
 * idle() pumps the looper. The download server lives for the whole class, and the playback manager
 * is forgotten before every test.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.ensureDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetPlaybackManager;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.registerFreeSpace;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runOffMainThread;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.startMainWithoutQuranDownload;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.stopDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.PlaybackOptions;
import app.util.QuranFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import core.app.data.local.db.entity.Aya;

import inc.com.youbo.dailysupplicationsarabic.JobTestSupport;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.service.DownloadDBService;
import inc.com.youbo.dailysupplicationsarabic.main.service.PlayerService;

/**
 * The Quran jobs as a user runs them: the Quran screen and its download, reading and listening to a surat, a note on
 * an aya, search results, recitation downloads. The stand-in download server (stubs/server) serves the Quran dump and
 * the recitations; pictures of the screens go to shots/ in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = JobTestSupport.ShadowSpeedMediaPlayer.class)
public class QuranJobsTest {

    /** The stand-in download server on the port R.string.server_host names. */
    @BeforeClass
    public static void startServer() throws Exception {
        ensureDownloadServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        stopDownloadServer();
    }

    @Before
    public void freshPlayer() {
        // Runs before every test, so no test begins with playback set up by an earlier one.
        forgetPlaybackManager();
    }

    @Test
    public void quranScreenDownloadsTheQuranAndShowsItsTabs() throws Exception {
        MainActivity main = startMain().get();
        main.selectItem(2);
        idle();
        // With no Quran downloaded, the screen shows the quran_no_db panel that holds the download
        // button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.quran_no_db).getVisibility());
        main.findViewById(R.id.download_quran).performClick();

        // The click only asks for the service; Robolectric records the intent, and the test
        // creates the service and runs startCommand itself.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<DownloadDBService> service =
                Robolectric.buildService(DownloadDBService.class, serviceIntent).create().startCommand(0, 1);
        // The service stops itself once the download and import end; waitFor allows 30 seconds of
        // real time.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        idle();
        saveScreenshot(main, "quran-list");

        assertTrue(prefs().getBoolean("PREF_QURAN_DOWNLOADED", false));
        // Seven rows for surat 1 show that the import wrote ayas into the database.
        assertEquals(7, (int) runOffMainThread(() -> AppDatabase.getInstance(main).ayaDao().getAyas(1, -1, -1).size()));
        RecyclerView surats = main.findViewById(R.id.list_surats_cards);
        assertEquals(114, surats.getAdapter().getItemCount());
        // each row shows the surat's name and, under it, its transliteration
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("الفاتحة", "Al-Fatiha")));

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tab 1 is the mushaf surat list and tab 2 the information tab with the bookmark and juz
        // entries.
        pager.setCurrentItem(1);
        idle();
        saveScreenshot(main, "quran-mushaf");
        assertEquals(114, ((ListView) main.findViewById(R.id.list_mushaf_surats)).getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        saveScreenshot(main, "quran-info");
        assertTrue(visibleTexts(main).containsAll(Arrays.asList(main.getString(R.string.bookmark_text), main.getString(R.string.juz))));
    }

    @Test
    public void readingASuratMarksAyasAndTheListShowsTheLastRead() throws Exception {
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        // The Quran is seeded after MainActivity is built but before the Quran screen opens, so
        // the screen finds it present.
        seedQuran();
        main.selectItem(2);
        idle();
        RecyclerView surats = main.findViewById(R.id.list_surats_cards);
        // RecyclerView has view holders only for laid-out rows, so position 111, surat 112, is
        // scrolled into view before it is clicked.
        surats.scrollToPosition(111);
        idle();
        surats.findViewHolderForAdapterPosition(111).itemView.performClick();
        // MainActivity is paused and stopped as Android does when another screen covers it, so the
        // later restart().resume() runs its return path.
        mainController.pause().stop();
        ActivityController<SuratDetailActivity> controller =
                Robolectric.buildActivity(SuratDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SuratDetailActivity detail = controller.get();
        idle();
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("112. الإخلاص", "نص السورة 112 الآية 4")));

        // Row 0 is the bismillah; row 2 is aya 2 (id 6223), row 3 aya 3.
        RecyclerView ayas = detail.findViewById(R.id.list_ayas_cards);
        ayas.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.aya_bookmark).performClick();
        idle();
        // Row 3 is aya 3, the aya after id 6223, so the favourites are expected to hold id 6224.
        ayas.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.aya_favorite).performClick();
        idle();
        ayas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.aya_share).performClick();
        // The share button starts a chooser, and the text to share sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("نص السورة 112 الآية 1", share.getStringExtra(Intent.EXTRA_TEXT));
        openDrawer(detail);
        ListView settings = detail.findViewById(R.id.drawer_list);
        // Drawer row 1 opens a text size dialog; picking its item 1 stores size 1, shown as Large
        // below.
        settings.getChildAt(1).findViewById(R.id.regular_item_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Groups 7 and 8 are the bookmark and favourites groups, whose rows the later text check
        // reads.
        expandDrawerGroup(detail, 7);
        expandDrawerGroup(detail, 8);
        saveScreenshot(detail, "surat-112-drawer");

        assertEquals(6223, prefs().getInt("BOOKMARK_AYA", -1));
        // Favourites are written on another thread, so the test polls until the store holds
        // exactly id 6224.
        waitFor(() -> favoriteIds(detail).equals(Arrays.asList(6224)));
        assertEquals(1, prefs().getInt(detail.getString(R.string.key_quran_text_size_int), 0));
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("Large", "الإخلاص, aya 2", "الإخلاص, aya 3")));

        // Night mode restarts the screen with the dark theme.
        ((CompoundButton) settings.getChildAt(5).findViewById(R.id.drawer_switch)).setChecked(true);
        // Checking row 5's switch, above, turns night mode on: the screen finishes and starts
        // itself again with a SCROLL_POSITION extra.
        assertTrue(detail.isFinishing());
        assertTrue(prefs().getBoolean(detail.getString(R.string.key_night_mode), false));
        Intent restarted = shadowOf(detail).getNextStartedActivity();
        assertTrue(restarted.hasExtra("SCROLL_POSITION"));
        // The old screen is torn down before the restarted one is built from the recorded intent.
        controller.pause().stop().destroy();
        SuratDetailActivity night = Robolectric.buildActivity(SuratDetailActivity.class, restarted).setup().get();
        idle();
        saveScreenshot(night, "surat-112-night");

        // Back on the Quran screen, the list starts with the last aya read.
        mainController.restart().resume();
        // After the restart the list gains a last-read row at the top: 115 items for 114 surats.
        waitFor(() -> surats.getAdapter().getItemCount() == 115);
        surats.scrollToPosition(0);
        idle();
        saveScreenshot(main, "quran-last-read");
        assertTrue(visibleTexts(main).contains("الإخلاص, aya 1"));
    }

    @Test
    public void listeningToASuratShowsThePlayerPanel() throws Exception {
        seedQuran();
        SuratDetailActivity detail = Robolectric.buildActivity(SuratDetailActivity.class,
                AppUtils.createSuratDetailIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        idle();
        // Play downloads the recitation first, and the player service intent appears only once the
        // files are cached, so the test polls for it.
        detail.findViewById(R.id.surat_play).performClick();
        // The recitation comes from the server into the cache, then the player service starts.
        Intent[] player = new Intent[1];
        // A one-element array lets the lambda hand the captured intent out of the poll.
        waitFor(() -> (player[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(PlayerService.class.getName(), player[0].getComponent().getClassName());
        assertEquals("alafasy", player[0].getStringExtra("QURAN_RECITER"));
        // Seven files, one for each aya of surat 1.
        assertEquals(7, player[0].getStringArrayExtra("PLAYER_FILES").length);

        // Every media source reports 60 seconds of audio and no preparation delay, so the shadow
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Robolectric does not start the service, so it is built by hand from the recorded intent.
        Robolectric.buildService(PlayerService.class, player[0]).create().startCommand(0, 1);
        idle();
        View playerButton = detail.findViewById(R.id.play_quran_button);
        assertEquals(View.VISIBLE, playerButton.getVisibility());
        // The button shows once the service plays; tapping it opens the audio panel with the
        // current aya as title.
        playerButton.performClick();
        idle();
        saveScreenshot(detail, "surat-1-player");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.audio_manager_view).getVisibility());
        assertEquals("الفاتحة, aya 1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(detail.isPlaying());
    }

    @Test
    public void dailyListeningLimitStopsPlayback() throws Exception {
        // The key combines today's date, in the format given here, with 3 600 000 ms, which is one
        // hour, and the dialog below names 60 minutes as the limit reached.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        prefs().edit().putString("LIMIT_PLAYBACK_MINUTES", PlaybackOptions.formatKey(today, 3_600_000d)).commit();
        SuratDetailActivity detail = Robolectric.buildActivity(SuratDetailActivity.class,
                AppUtils.createSuratDetailIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        detail.findViewById(R.id.surat_play).performClick();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(detail.getString(R.string.error_message_limit_playback_reached, "60"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With the limit reached, no service is started and no download is running.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(detail.isDownloading());
    }

    @Test
    public void ayaNoteIsStoredAndListedInTheDrawer() throws Exception {
        seedQuran();
        SuratDetailActivity detail = Robolectric.buildActivity(SuratDetailActivity.class,
                AppUtils.createSuratDetailIntent(RuntimeEnvironment.getApplication(), 113)).setup().get();
        idle();
        ((RecyclerView) detail.findViewById(R.id.list_ayas_cards)).findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.aya_note).performClick();
        // The note screen is built from the intent the note button started.
        Intent noteIntent = shadowOf(detail).getNextStartedActivity();
        SuratNoteActivity note = Robolectric.buildActivity(SuratNoteActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.note_text)).setText("to learn");
        saveScreenshot(note, "aya-note");
        note.findViewById(R.id.note_save).performClick();
        // Robolectric does not return results between activities, so the note screen's result code
        // and intent are passed to the surat screen by hand.
        shadowOf(detail).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        // The note is stored on another thread; the test polls until the database lists it.
        waitFor(() -> !noteAyas(detail).isEmpty());

        assertEquals("الفلق, Aya 3", note.getTitle().toString());
        assertEquals("to learn", noteAyas(detail).get(0).note);
        assertEquals(3, (int) noteAyas(detail).get(0).ayaNumber);
        openDrawer(detail);
        // Group 9 is the notes group, where the saved aya should now be listed.
        expandDrawerGroup(detail, 9);
        saveScreenshot(detail, "aya-note-drawer");
        assertTrue(visibleTexts(detail).contains("الفلق, aya 3"));

        // an emptied note is removed, from the store and from the drawer
        ((RecyclerView) detail.findViewById(R.id.list_ayas_cards)).findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.aya_note).performClick();
        // The same note button is tapped again, and this time the text is emptied before saving.
        noteIntent = shadowOf(detail).getNextStartedActivity();
        note = Robolectric.buildActivity(SuratNoteActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.note_text)).setText("");
        note.findViewById(R.id.note_save).performClick();
        shadowOf(detail).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        // An emptied note is expected to leave no note ayas in the database.
        waitFor(() -> noteAyas(detail).isEmpty());
        expandDrawerGroup(detail, 9);
        assertFalse(visibleTexts(detail).contains("الفلق, aya 3"));
    }

    @Test
    public void searchResultOpensTheAya() throws Exception {
        MainActivity main = startMain().get();
        seedQuran();
        // What the search field of the Quran screen sends (MainActivity's default_searchable).
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(main, QuranSearchResultActivity.class)
                .putExtra(SearchManager.QUERY, "السورة 112");
        // The query matches the served text of surat 112, so the list below holds one row per aya.
        QuranSearchResultActivity results = Robolectric.buildActivity(QuranSearchResultActivity.class, search).setup().get();
        // Results load in the background, and the progress bar hides once they are shown.
        waitFor(() -> results.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        idle();
        saveScreenshot(results, "search-results");
        RecyclerView list = results.findViewById(R.id.quran_search_result);
        assertEquals(4, list.getAdapter().getItemCount());

        // Row 1 is aya 2 of surat 112, so the started intent carries those two numbers.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(112, next.getIntExtra("DETAIL_SURAT_NUMBER", 0));
        assertEquals(2, next.getIntExtra("DETAIL_CHOSEN_AYA", 0));
        SuratDetailActivity detail = Robolectric.buildActivity(SuratDetailActivity.class, next).setup().get();
        idle();
        saveScreenshot(detail, "search-aya");
        assertTrue(visibleTexts(detail).contains("نص السورة 112 الآية 2"));
    }

    @Test
    public void recitationOfASuratIsDownloadedAndDeleted() throws Exception {
        registerFreeSpace();
        QuranAudioDownloadActivity audio = Robolectric.buildActivity(QuranAudioDownloadActivity.class,
                new Intent().putExtra("SHOULD_NOT_DOWNLOAD", true)).setup().get();
        idle();
        RecyclerView list = audio.findViewById(R.id.surats_download_state);
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_check)).setChecked(true);
        // Row 0, surat 1, was checked just above; Done then downloads the checked surats.
        shadowOf(audio).clickMenuItem(R.id.done);
        File folder = new File(FileUtils.getAudioFilePath(audio, "alafasy"));
        // The row's delete button shows once the files are in.
        waitFor(() -> firstRow(list).findViewById(R.id.download_delete).getVisibility() == View.VISIBLE);
        idle();
        saveScreenshot(audio, "audio-downloaded");
        // Seven files, one for each aya of surat 1, in the reciter's folder.
        assertEquals(7, folder.list().length);
        // While downloaded, the surat name carries a suffix in parentheses.
        assertTrue(((TextView) firstRow(list).findViewById(R.id.surat_name)).getText().toString().startsWith("1. الفاتحة ("));

        firstRow(list).findViewById(R.id.download_delete).performClick();
        waitFor(() -> firstRow(list).findViewById(R.id.download_check).getVisibility() == View.VISIBLE);
        idle();
        saveScreenshot(audio, "audio-deleted");
        // Deleting empties the folder, and the plain name comes back.
        assertEquals(0, folder.list().length);
        assertEquals("1. الفاتحة", ((TextView) firstRow(list).findViewById(R.id.surat_name)).getText().toString());
    }

    private static View firstRow(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // When row 0 has no view holder, the lookup falls back to the whole list.
        return holder != null ? holder.itemView : list;
    }

    private static ActivityController<MainActivity> startMain() {
        registerFreeSpace();
        return startMainWithoutQuranDownload();
    }

    /** The Quran text as the app imports it from the server (QuranFiles), marked downloaded. */
    private static void seedQuran() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        registerFreeSpace();
        // The import runs off the main thread and must return TRUE; commit then writes the flag
        // the Quran screen checks synchronously, before the test goes on.
        assertEquals(Boolean.TRUE, runOffMainThread(() -> QuranFiles.downloadDatabases(context, context.getString(R.string.server_host))));
        prefs().edit().putBoolean("PREF_QURAN_DOWNLOADED", true).commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<Aya> noteAyas(Context context) {
        // Room rejects main-thread queries unless the database allows them, so notes are read on
        // another thread.
        return runOffMainThread(() -> AppDatabase.getInstance(context).ayaDao().getNoteAyas());
    }

    private static List<Integer> favoriteIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (Aya aya : runOffMainThread(() -> AppDatabase.getInstance(context).ayaDao().getFavoriteAyas())) {
            ids.add(aya.id);
        }
        return ids;
    }

    private static void openDrawer(SuratDetailActivity detail) {
        // drawerLayout and navigationView are the screen's own fields; opening the drawer directly
        // skips the swipe.
        detail.drawerLayout.openDrawer(detail.navigationView);
        idle();
    }

    /** A tap on the header of a drawer group (7 bookmark, 8 favourites, 9 notes, 10 juz). */
    private static void expandDrawerGroup(SuratDetailActivity detail, int row) {
        ListView drawer = detail.findViewById(R.id.drawer_list);
        // A ListView's children are only its visible rows, so the row number is shifted by the
        // first visible position to find the view.
        ExpandableListView group = drawer.getChildAt(row - drawer.getFirstVisiblePosition())
                .findViewById(R.id.expendable_listview);
        // A click on child 0 of the inner ExpandableListView, its group header, toggles the group.
        group.performItemClick(group.getChildAt(0), 0, 0);
        idle();
    }

    /** Lets the clock run so animations and posted work end. */
    private static void idle() {
        settleLooper(20, 0, null);
    }

    /** For work on real threads (downloads, database). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // waitUntil returns false when the 30 seconds run out, and the assert turns that into a
        // failure.
        assertTrue("timed out", waitUntil(condition, 30_000));
    }
}

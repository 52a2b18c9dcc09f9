/*
 * Drives MainActivity through whole user journeys. Each test starts from home(), opens a category
 * tile or a drawer item, acts on views, and checks both the screen and the Room rows behind it.
 * Database writes are queued, so stored state is checked through await and stored. These poll off
 * the main thread and idle the main looper between tries. settle() runs after every UI action so
 * that posted work, fade-ins and drawn frames finish before views are read. Tests read starting
 * counts back from the rows instead of assuming them.
 */
package app.ui.fragment;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.ensureDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.findViewOfType;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.isFirstStartSeedingDone;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.registerFreeSpace;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runOffMainThread;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.shownFragment;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.startNextActivity;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.stopDownloadServer;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.quran.adapter.SupplicationPagerAdapter;
import app.rentavia.SupplicationCategory;

import core.app.data.local.db.entity.CustomSupplication;
import core.app.data.local.db.entity.Supplication;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.CustomSupplicationDetailsActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationNoteActivity;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.service.PlayerService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, reading a category, own supplications, the detail pager, notes and
 * favourites, driven from the launcher as a user would. Pictures go to shots/ in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupplicationJobsTest {

    /**
     * The type code of MORNING's first group. stored(id, MORNING, …) pairs it with a row id to
     * find a supplication row. The note intent is expected to carry the same value as SUPP_TYPE.
     */
    private static final int MORNING = SupplicationCategory.MORNING.getGroupId(0);

    /** The launcher after its first-start seeding. */
    private static MainActivity home() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the first
        // fragment's views exist before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 60 seconds for the first-start seeding. Without it, the lists and rows the
        // tests read may still be empty.
        waitUntil(() -> isFirstStartSeedingDone(), 60_000);
        settle(activity);
        return activity;
    }

    /** Robolectric draws no frames: draws some, as the screen would, while the clock moves on (fade-ins end). */
    private static void settle(Activity activity) {
        // Gives settleLooper this window's decor view, so frames of this window are drawn while
        // the looper runs.
        settleLooper(10, 30, activity.getWindow().getDecorView());
    }

    private static void shot(Activity activity, String name) throws Exception {
        // Settling first makes the saved picture show the end of any animation.
        settle(activity);
        saveScreenshot(activity, name);
    }

    /** A click on the home tile of the category. */
    private static void clickTile(MainActivity activity, SupplicationCategory category) throws Exception {
        GridView grid = activity.findViewById(R.id.categories_rentavia_grid);
        // Finds the tile by its adapter item rather than by a fixed position, because search
        // filtering changes positions.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == category) {
                // Clicks the card of a row built by the adapter's getView. The tile does not have
                // to be laid out on screen, but the click only reaches the app if the adapter
                // wires it up inside getView.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_card_view).performClick();
                settle(activity);
                return;
            }
        }
        // Reached when the grid has no tile for the category, for example when a search has
        // filtered it out.
        throw new AssertionError("no tile " + category);
    }

    private static RecyclerView list(MainActivity activity) {
        // Reads the list from whichever fragment is shown now, so the result follows navigation.
        // It is null if that fragment has no list_cards view.
        return shownFragment(activity).getView().findViewById(R.id.list_cards);
    }

    private static View row(MainActivity activity, int position, int viewId) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out. A
        // NullPointerException here therefore means the row was off screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** Reads off the main thread, as Room requires, until the value holds (the writes are queued). */
    private static <T> T await(Callable<T> read, java.util.function.Predicate<T> done) throws Exception {
        // Keeps the last read, so the caller still gets a value when the condition never held, and
        // its assertion shows that value.
        T value = null;
        // Tries at most 100 times, 30 ms apart, so a queued write has about three seconds plus
        // read time to land.
        for (int i = 0; i < 100; i++) {
            // The read runs on another thread because Room refuses queries on the main thread.
            value = runOffMainThread(read);
            if (done.test(value)) return value;
            // Idling the main looper lets callbacks posted by the write path run before the next
            // try.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return value;
    }

    private static Supplication stored(int id, int type, java.util.function.Predicate<Supplication> done) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads one row by id and type through the DAO. For example, stored(1, MORNING, s ->
        // s.number == full - 1) retries until a counter tap's write is visible, while s -> true
        // takes the first read.
        return await(() -> AppDatabase.getInstance(context).supplicationDao().getByIdAndType(id, type), done);
    }

    @Test
    public void homeShowsIconsTheTownWarningAndSearchSuggestions() throws Exception {
        MainActivity activity = home();
        shot(activity, "home");
        View root = shownFragment(activity).getView();
        // No town has been chosen yet, so the prayer warning is shown, and its first child holds
        // the no-town message.
        assertEquals(View.VISIBLE, root.findViewById(R.id.warning_prayer).getVisibility());
        assertEquals(activity.getString(R.string.prayer_no_town_message),
                ((TextView) ((ViewGroup) root.findViewById(R.id.warning_prayer)).getChildAt(0)).getText().toString());

        // Every tile on screen shows its icon once the fade-in has ended.
        GridView grid = root.findViewById(R.id.categories_rentavia_grid);
        // Only laid-out children exist. On the 360x640 dp screen set in @Config, at least 9 tiles
        // are expected to be laid out.
        assertTrue(grid.getChildCount() >= 9);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.grid_card_view_image);
            // The icon is drawn into a bitmap of its own size.
            Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(drawn));
            // Scaling to one pixel with filtering averages all pixels. The top byte of the result
            // is its alpha, so ">>> 24 > 0" means some part of the icon is visible. A fully
            // transparent icon averages to alpha 0.
            assertTrue("icon of tile " + i, Bitmap.createScaledBitmap(drawn, 1, 1, true).getPixel(0, 0) >>> 24 > 0);
        }

        // Typing filters the grid and offers the matching texts; a suggestion opens its text.
        SearchView search = findViewOfType(activity.getWindow().getDecorView(), SearchView.class);
        // Passing false submits nothing. Only the query text changes, which drives both the
        // filtering and the suggestions.
        search.setQuery(activity.getString(R.string.main_anger_rentavia), false);
        settle(activity);
        shot(activity, "home-search");
        // The ANGER title is expected to match only its own tile.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(SupplicationCategory.ANGER, grid.getAdapter().getItem(0));
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        // The test expects row 2 of the suggestion cursor to hold, in column 1, index 1 of the
        // texts array of ANGER's first group.
        assertTrue(suggestions.moveToPosition(2));
        String second = activity.getResources().getStringArray(SupplicationCategory.ANGER.getItem(0).getTextsArrayRes())[1];
        assertEquals(second, suggestions.getString(1));
        AutoCompleteTextView field = findViewOfType(search, AutoCompleteTextView.class);
        // Calls the field's item click listener with position 2 and id 2, the row read above, as a
        // tap on that suggestion would.
        field.getOnItemClickListener().onItemClick(null, null, 2, 2);
        settle(activity);
        shot(activity, "home-suggestion");
        assertTrue(shownFragment(activity) instanceof RentaviaFragment);
        assertEquals(activity.getString(SupplicationCategory.ANGER.getItem(0).getTitleRes()), activity.getSupportActionBar().getTitle().toString());
        // The suggestion opens the plain list named after the group and shows the chosen text at
        // row 1, matching its index in the texts array.
        assertEquals(second, text(row(activity, 1, R.id.supplication_text), R.id.supplication_text));
    }

    @Test
    public void categoryTilesOpenTabsDailyCountersAndPlainListsAndCountersReset() throws Exception {
        MainActivity activity = home();

        clickTile(activity, SupplicationCategory.MORNING);
        shot(activity, "morning");
        // MORNING opens the daily fragment, with one row per entry of morning_rentavia.
        assertTrue(shownFragment(activity) instanceof DailyRentaviaFragment);
        assertEquals(activity.getResources().getStringArray(R.array.morning_rentavia).length, list(activity).getAdapter().getItemCount());
        // refNumber is the full count of row 1. It is read from storage, not hard-coded, because
        // an earlier test in the same JVM may have moved number.
        int full = stored(1, MORNING, s -> true).refNumber;
        TextView counter = (TextView) row(activity, 1, R.id.supplication_counter);
        assertEquals(String.valueOf(full), counter.getText().toString());
        counter.performClick();
        // One tap counts down by one, on screen and in the stored number. For example, a full
        // count of 3 shows 2.
        assertEquals(String.valueOf(full - 1), counter.getText().toString());
        assertEquals(full - 1, stored(1, MORNING, s -> s.number == full - 1).number);

        shadowOf(activity).clickMenuItem(R.id.action_reinit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(full, stored(1, MORNING, s -> s.number == full).number);
        // Lets the list rebind to the reset value before the row is read again.
        settle(activity);
        assertEquals(String.valueOf(full), text(row(activity, 1, R.id.supplication_counter), R.id.supplication_counter));

        // Back returns to the home grid so the next tile can be clicked.
        activity.onBackPressed();
        clickTile(activity, SupplicationCategory.HOME);
        shot(activity, "home-tabs");
        assertTrue(shownFragment(activity) instanceof MultiRentaviaFragment);
        ViewPager tabs = shownFragment(activity).getView().findViewById(R.id.viewpager);
        // HOME has two groups, hence two tabs, each titled from its group's title resource.
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals(activity.getString(SupplicationCategory.HOME.getItem(1).getTitleRes()), tabs.getAdapter().getPageTitle(1));

        activity.onBackPressed();
        clickTile(activity, SupplicationCategory.ANGER);
        shot(activity, "anger");
        assertTrue(shownFragment(activity) instanceof RentaviaFragment);
        assertEquals(activity.getResources().getStringArray(SupplicationCategory.ANGER.getItem(0).getTextsArrayRes()).length,
                list(activity).getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.action_play);
        // Twenty settle passes give any play work on this plain list time to show itself.
        for (int i = 0; i < 20; i++) {
            settle(activity);
        }
        assertNull(ShadowToast.getLatestToast());
        // The test expects play here to do nothing visible: no toast is shown and no service is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void playOnADailyListDownloadsItsAudioAndStartsThePlayer() throws Exception {
        // A local server answers the audio downloads. The finally block stops it even when an
        // assertion fails.
        ensureDownloadServer();
        try {
            // Called before home() so the storage state is set when the download path runs.
            registerFreeSpace();
            MainActivity activity = home();
            clickTile(activity, SupplicationCategory.MORNING);
            shadowOf(activity).clickMenuItem(R.id.action_play);

            Intent player = null;
            // Polls up to 100 settle passes, because the downloads finish on background threads
            // before the player service is started.
            for (int i = 0; i < 100 && player == null; i++) {
                settle(activity);
                player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertNotNull(player);
            assertEquals(PlayerService.class.getName(), player.getComponent().getClassName());
            // The intent names the category under SUPP_PLAYER_SUPPLICATION. It also lists one file
            // per entry of morning_rentavia_audio, and each file must be non-empty on disk.
            assertEquals(SupplicationCategory.MORNING, player.getSerializableExtra("SUPP_PLAYER_SUPPLICATION"));
            String[] files = player.getStringArrayExtra("PLAYER_FILES");
            assertEquals(activity.getResources().getStringArray(R.array.morning_rentavia_audio).length, files.length);
            for (String file : files) {
                assertTrue(file, new File(file).length() > 0);
            }
        } finally {
            stopDownloadServer();
        }
    }

    @Test
    public void ownSupplicationsAreAddedCountedEditedAndDeleted() throws Exception {
        MainActivity activity = home();
        clickTile(activity, SupplicationCategory.CUSTOM);
        // The CUSTOM tile opens the fragment for the user's own supplications, which uses its own
        // list view id.
        assertTrue(shownFragment(activity) instanceof CustomRentaviaFragment);
        RecyclerView own = shownFragment(activity).getView().findViewById(R.id.list_custom_rentavia);

        shownFragment(activity).getView().findViewById(R.id.button_add_supp).performClick();
        // The form is the next activity the launcher started. Its intent is handed back with the
        // result below, so the request matches.
        CustomSupplicationDetailsActivity form = startNextActivity(activity, CustomSupplicationDetailsActivity.class);
        ((EditText) form.findViewById(R.id.custom_supp_text)).setText("My supplication");
        ((EditText) form.findViewById(R.id.custom_supp_counter)).setText("3");
        form.findViewById(R.id.custom_supp_save).performClick();
        // Robolectric does not pass results between activities by itself, so the form's result
        // code and data are handed to the launcher by hand.
        shadowOf(activity).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Waits up to 50 settle passes for the saved item to appear in the list.
        for (int i = 0; i < 50 && own.getChildCount() == 0; i++) settle(activity);
        shot(activity, "own");
        assertEquals("My supplication", text(own.getChildAt(0), R.id.text));
        own.getChildAt(0).findViewById(R.id.supplication_counter).performClick();
        // The counter starts at the entered 3, and one tap shows 2.
        assertEquals("2", text(own.getChildAt(0), R.id.supplication_counter));

        own.getChildAt(0).findViewById(R.id.supplication_menu).performClick();
        // Calls the popup's listener with the modify item, as a tap on that item would.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_modify));
        CustomSupplicationDetailsActivity edit = startNextActivity(activity, CustomSupplicationDetailsActivity.class);
        // The edit form opens filled with the stored text.
        assertEquals("My supplication", ((EditText) edit.findViewById(R.id.custom_supp_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.custom_supp_text)).setText("Edited");
        edit.findViewById(R.id.custom_supp_save).performClick();
        shadowOf(activity).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        for (int i = 0; i < 50 && !"Edited".equals(text(own.getChildAt(0), R.id.text)); i++) settle(activity);
        assertEquals("Edited", text(own.getChildAt(0), R.id.text));
        // After the edit is saved, the counter shows 3 again: the count from the form, not the 2
        // left by the tap.
        assertEquals("3", text(own.getChildAt(0), R.id.supplication_counter));

        own.getChildAt(0).findViewById(R.id.supplication_menu).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_delete));
        // The delete is queued, so the loop waits until the adapter is empty.
        for (int i = 0; i < 50 && own.getAdapter().getItemCount() > 0; i++) settle(activity);
        assertEquals(0, own.getAdapter().getItemCount());
    }

    @Test
    public void detailPagerCountsDownFavouritesSharesAndOpensTheNote() throws Exception {
        MainActivity activity = home();
        clickTile(activity, SupplicationCategory.MORNING);
        // Reads the full count before any tap, so the expected value after one tap is full - 1.
        int full = stored(1, MORNING, s -> true).refNumber;
        // Clicking the id of row 1 opens the detail pager on that item.
        row(activity, 1, R.id.supplication_id).performClick();
        SupplicationDetailActivity detail = startNextActivity(activity, SupplicationDetailActivity.class);
        settle(detail);
        shot(detail, "detail");
        int total = activity.getResources().getStringArray(R.array.morning_rentavia).length;
        // The title format gets the category name, the 1-based position "2" for row 1, and the
        // total count.
        assertEquals(activity.getString(R.string.detail_supplication_title_format,
                activity.getString(R.string.detail_morning_rentavia), "2", String.valueOf(total)), detail.getTitle().toString());

        ViewPager pager = detail.findViewById(R.id.supplication_pager);
        // The pager opens at index 1, the row that was clicked.
        assertEquals(1, pager.getCurrentItem());
        View page = ((SupplicationPagerAdapter) pager.getAdapter()).getFragment(1).getView();
        // The page mirrors itself; the pager mirrors it back, so the text reads the right way round.
        assertEquals(0f, (pager.getRotationY() + page.getRotationY()) % 360f, 0f);
        assertEquals(activity.getResources().getStringArray(R.array.morning_rentavia)[1], text(page, R.id.supplication_detail_object));

        page.findViewById(R.id.supplication_detail_counter).performClick();
        // Taps on the page write to the same row the list uses: row 1 of MORNING.
        assertEquals(String.valueOf(full - 1), text(page, R.id.supplication_detail_counter));
        assertEquals(full - 1, stored(1, MORNING, s -> s.number == full - 1).number);
        page.findViewById(R.id.supplication_favorite).performClick();
        assertEquals(1, stored(1, MORNING, s -> s.favorite == 1).favorite);

        page.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT wraps the send intent. The text of that intent
        // must contain the supplication shown.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(text(page, R.id.supplication_detail_object)));

        page.findViewById(R.id.supplication_note).performClick();
        Intent note = shadowOf(detail).getNextStartedActivity();
        assertEquals(SupplicationNoteActivity.class.getName(), note.getComponent().getClassName());
        // The note intent names the row by SUPP_ID and SUPP_TYPE, the same pair that stored()
        // reads with.
        assertEquals(1, note.getIntExtra("SUPP_ID", -1));
        assertEquals(MORNING, note.getIntExtra("SUPP_TYPE", -1));

        // Play: the page's audio is being prepared (Robolectric's player stays preparing) and the page shows it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 1_000_000));
        page.findViewById(R.id.supplication_detail_player).performClick();
        settle(detail);
        assertTrue(detail.isLoading());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar_detail).getVisibility());
        // Stops playback so the player does not run past the end of the test.
        detail.stopPlayback();
    }

    @Test
    public void noteOnASupplicationIsStoredShownAndRemovedWhenEmptied() throws Exception {
        MainActivity activity = home();
        clickTile(activity, SupplicationCategory.MORNING);
        // Row 2's note button opens the note screen for that row.
        row(activity, 2, R.id.supplication_note).performClick();
        SupplicationNoteActivity note = startNextActivity(activity, SupplicationNoteActivity.class);
        ((EditText) note.findViewById(R.id.note_text)).setText("My note");
        shot(note, "note");
        note.findViewById(R.id.note_save).performClick();
        // Saving finishes the note screen.
        assertTrue(note.isFinishing());
        assertEquals("My note", stored(2, MORNING, s -> s.note != null).note);

        // The list shows it: the row's note button opens the note with its text.
        settle(activity);
        row(activity, 2, R.id.supplication_note).performClick();
        note = startNextActivity(activity, SupplicationNoteActivity.class);
        assertEquals("My note", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
        ((EditText) note.findViewById(R.id.note_text)).setText(" ");
        note.findViewById(R.id.note_save).performClick();
        assertNull(stored(2, MORNING, s -> s.note == null).note);
    }

    @Test
    public void favouritesListShowsAFavouriteUntilItIsRemoved() throws Exception {
        MainActivity activity = home();
        // The database outlives a test in this JVM: start without favourites.
        AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().execSQL("UPDATE supplication SET favorite = 0");
        clickTile(activity, SupplicationCategory.MORNING);
        row(activity, 0, R.id.supplication_favorite).performClick();
        // Only waits for the favourite of row 0 to be stored. The returned row is not needed.
        stored(0, MORNING, s -> s.favorite == 1);

        // Drawer position 1 leads to the favourites fragment checked below.
        activity.selectItem(1);
        // The favourites list loads in the background, so this waits for its first child.
        for (int i = 0; i < 50 && list(activity).getChildCount() == 0; i++) settle(activity);
        shot(activity, "favourites");
        assertTrue(shownFragment(activity) instanceof FavoritesFragment);
        assertEquals(activity.getString(R.string.drawer_item_favorites), activity.getSupportActionBar().getTitle().toString());
        // Exactly one favourite is expected, since all were cleared above.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(activity.getResources().getStringArray(R.array.morning_rentavia)[0],
                text(row(activity, 0, R.id.supplication_text), R.id.supplication_text));
        assertEquals(View.GONE, shownFragment(activity).getView().findViewById(R.id.empty_view).getVisibility());

        // Removing the favourite from this list drops the row and brings back the empty view.
        row(activity, 0, R.id.supplication_favorite).performClick();
        for (int i = 0; i < 50 && list(activity).getAdapter().getItemCount() > 0; i++) settle(activity);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shownFragment(activity).getView().findViewById(R.id.empty_view).getVisibility());
    }

}

package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.LookupTable;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentsTest {

    private MainActivity openDrawerItem(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for a view model's background write. */
    private static <T> T await(Callable<T> read) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = read.call();
            if (value != null) return value;
            Thread.sleep(20);
        }
        return read.call();
    }

    @Test
    public void mushafPageListsTheSurahsAndOpensTheirFirstPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MushafFragment fragment = new MushafFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list_mushaf_surats);
        assertEquals(114, list.getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals((int) LookupTable.baseValues.get(3), started.getIntExtra("MUSHAF_PAGE_INTENT", -1));
    }

    @Test
    public void prayerPageShowsTodaysTimesOrTheTownWarning() {
        MainActivity activity = openDrawerItem(4);
        View root = shown(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.prayer_warning).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_choose_town), TownUtils.formatCoordinates(21.42, 39.83)).commit();
        shown(activity).onResume();
        assertEquals(View.GONE, root.findViewById(R.id.prayer_warning).getVisibility());
        LinearLayout rows = root.findViewById(R.id.prayer_times_list);
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            TextView time = rows.getChildAt(i).findViewById(R.id.prayer_item_time);
            assertTrue(time.getText().length() > 0);
        }
    }

    @Test
    public void notesPageInsertsTheResultOfANewNote() throws Exception {
        MainActivity activity = openDrawerItem(9);
        assertTrue(shown(activity) instanceof NotesFragment);
        final AppDatabase db = AppDatabase.getInstance(activity);
        final int before = countOnThread(db);

        Intent result = new Intent()
                .putExtra("RESULT_DETAIL_NOTES_TITLE", "Title")
                .putExtra("RESULT_DETAIL_NOTES_CONTENT", "Content")
                .putExtra("RESULT_DETAIL_NOTES_TYPE", 7)
                .putExtra("RESULT_DETAIL_NOTES_REMINDER_HOUR_VALUE", "07:30");
        shown(activity).onActivityResult(51241, Activity.RESULT_OK, result);

        Integer after = await(() -> countOnThread(db) > before ? countOnThread(db) : null);
        assertEquals(before + 1, (int) after);
    }

    @Test
    public void progressPageSavesATickedPrayerOfTheSelectedDay() throws Exception {
        MainActivity activity = openDrawerItem(8);
        View root = shown(activity).getView();
        CheckBox fajr = root.findViewById(R.id.progress_fajr);
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress_prayers).getVisibility());
        fajr.setPressed(true);
        fajr.setChecked(true);

        final AppDatabase db = AppDatabase.getInstance(activity);
        Integer saved = await(() -> queryInt(db, "SELECT fajr FROM progress"));
        assertEquals(1, (int) saved);
    }

    private static int countOnThread(AppDatabase db) {
        return queryInt(db, "SELECT COUNT(*) FROM notes");
    }

    /** The first column of the first row, or null without rows. */
    private static Integer queryInt(AppDatabase db, String sql) {
        Cursor cursor = db.getOpenHelper().getReadableDatabase().query(sql);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
        }
    }
}

/*
 * Opens each drawer tool of MainActivity as a user would. Each test checks the visible texts,
 * stored values, notifications or alarms, and saves a picture of each screen. setUp writes a
 * returning user's preferences before any activity is built, so no first-run work runs. Tests
 * driven by notifications run the scheduled work through fire(), then rebuild MainActivity from
 * the saved content intent of the notification. settle() runs after each action so that posted
 * work and background threads finish before views are read.
 */
package app.ui.fragment;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.awaitNonNull;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.queryFirstColumn;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runSchedulerWork;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.shownFragment;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.startNextActivity;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.rentavia.SupplicationCategory;
import app.rentavia.TasbihColor;
import app.util.DateFormatUtils;
import app.util.PrayerTimeCache;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.NamesActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.NoteDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.QiblaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.TasbihColorChooserActivity;
import inc.com.youbo.dailysupplicationsarabic.main.widget.PrayerAppWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.List;

/**
 * The tool screens of the drawer (names, prayer times, qibla, tasbih, calendar, progress, notes),
 * each opened where the app opens it, with a picture of the screen in shots/ of the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolJobsTest {

    // Mecca, assets/SA.csv
    private static final double LAT = 21.3891, LNG = 39.8579;

    /**
     * Both are set in setUp before each test. chooseMecca and the assertions use these default
     * preferences.
     */
    private Context context;
    private SharedPreferences prefs;

    /** A returning user: seeding and migration done, intro seen. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes the values synchronously, so they are in place before any activity reads
        // them.
        prefs.edit().putBoolean("INIT_RENTAVIA", false).putBoolean("INIT_NOTES", false)
                .putBoolean("PREF_QURAN_DOWNLOADED", true).putBoolean("SHOULD_SHOW_INIT_DIALOG", false)
                .putInt("OLD_DB_VERSION", 2).commit();
    }

    /** The town as the settings store it from CityChooserActivity's result. */
    private void chooseMecca() {
        // Stores the coordinates in the format TownUtils produces, plus the display name that the
        // prayer screen and the notification are checked against.
        prefs.edit().putString(context.getString(R.string.key_choose_town), TownUtils.formatCoordinates(LAT, LNG))
                .putString(context.getString(R.string.key_chosen_town_default_name), "Mecca, Saudi Arabia").commit();
    }

    private static MainActivity drawer(int position) {
        return open(new Intent(), position);
    }

    private static MainActivity open(Intent intent, int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A negative position leaves whatever screen the intent picks, as the notification tests
        // need.
        if (position >= 0) activity.selectItem(position);
        settle();
        return activity;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        T started = startNextActivity(from, type);
        // Settles after the start so the new screen has laid out before it is read.
        settle();
        return started;
    }

    /** Lets the clock move on, and background threads run, so animations and posted work end. */
    private static void settle() {
        // Gives settleLooper no view, unlike the screen tests that pass a decor view.
        settleLooper(10, 20, null);
    }

    /** Runs one alarm's work as JobIntentService does, on a worker thread, and returns the posted notification. */
    private Notification fire(int notifId, int postedId) throws Exception {
        // The ID_NOTIF extra selects the work to run. postedId is the id the resulting
        // notification is looked up by, and the tests pass the same value for both.
        runSchedulerWork(new Intent().putExtra("ID_NOTIF", notifId));
        // Gives null if nothing was posted under that id, so a later shadowOf(notification) fails.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(postedId);
    }

    private static List<String> shot(View root, String name) throws Exception {
        // The texts are collected first and returned, so callers assert on what the picture shows.
        List<String> texts = visibleTexts(root);
        // Drawables whose state changed unseen (a ticked box) show their end state.
        root.jumpDrawablesToCurrentState();
        saveScreenshot(root, name);
        return texts;
    }

    private static List<String> shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView(), name);
    }

    // 18
    @Test
    public void namesDrawerItemListsTheNinetyNineNames() throws Exception {
        // Drawer position 3 starts NamesActivity, taken as the next started activity.
        NamesActivity names = startNext(drawer(3), NamesActivity.class);

        ListView list = names.findViewById(android.R.id.list);
        // One row per name, and the first name must be among the visible texts.
        assertEquals(99, list.getAdapter().getCount());
        String[] expected = context.getResources().getStringArray(R.array.names_of_allah);
        assertTrue(shot(names, "names").contains(expected[0]));
    }

    // 19: without a town only the warning shows; with one, the prayer notification opens today's times.
    @Test
    public void prayerNotificationOpensTheTimesOfTheChosenTown() throws Exception {
        View root = shownFragment(drawer(4)).getView();
        // Before chooseMecca no town is stored, so the warning is shown and the times list is
        // gone.
        assertEquals(View.VISIBLE, root.findViewById(R.id.prayer_warning).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.prayer_times).getVisibility());

        chooseMecca();
        Notification notification = fire(190, 190);
        // The notification's title is the Fajr name, and its text names the chosen town.
        assertEquals(context.getString(R.string.prayer_fajr_name), shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Mecca, Saudi Arabia"));

        // The saved content intent rebuilds MainActivity as a tap on the notification would. The
        // -1 keeps any drawer item from overriding it.
        MainActivity activity = open(shadowOf(notification.contentIntent).getSavedIntent(), -1);
        assertTrue(shownFragment(activity) instanceof PrayerFragment);
        List<String> texts = shot(activity, "prayer");
        assertTrue(texts.contains("Mecca, Saudi Arabia"));
        // Computes the expected times through the same cache the app uses, with the default manual
        // adjustments. Element [1] of the result holds the six times the rows are checked against.
        String[] times = PrayerTimeCache.getInstance(context).getTimes(LAT, LNG, 0, 0,
                context.getString(R.string.manual_adjs_default_value), false)[1];
        LinearLayout rows = activity.findViewById(R.id.prayer_times_list);
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            // Each row must show its time in the app's own time format.
            assertEquals(DateFormatUtils.formatTime(activity, times[i]),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.prayer_item_time)).getText().toString());
        }
    }

    // 19: the free edition's widget shows its "not available" block and opens the app.
    @Test
    public void prayerWidgetShowsTheFreeEditionBlockAndOpensTheApp() throws Exception {
        chooseMecca();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget creates the provider with the given layout, and getViewFor returns the view
        // its update built.
        View widget = widgets.getViewFor(widgets.createWidget(PrayerAppWidget.class, R.layout.prayer_app_widget));

        // Even with a town chosen, only the disabled block is shown.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_content_disabled).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_content_if_prayer).getVisibility());
        assertEquals(context.getString(R.string.app_name), ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        // Tapping the widget content starts MainActivity.
        widget.findViewById(R.id.widget_content).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // 20: the sensors are shadowed; the location found by GPS gives the bearing.
    @Test
    public void qiblaShowsTheBearingFromTheFoundLocation() throws Exception {
        // The permissions and the enabled GPS provider are set before the activity starts, so it
        // can ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        QiblaActivity qibla = startNext(drawer(5), QiblaActivity.class);

        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setTime(System.currentTimeMillis());
        // The fix reaches the registered listeners, and settle lets the screen redraw. The test
        // expects 119° as the bearing for this Paris position.
        shadowOf(locationManager).simulateLocation(paris);
        settle();

        assertTrue(shot(qibla, "qibla").contains("119°"));
        // The arrow becomes visible once a location is known.
        assertEquals(View.VISIBLE, qibla.findViewById(R.id.image_arrow).getVisibility());
    }

    // 21
    @Test
    public void tasbihCountsATapAndTakesTheChosenBeadColour() throws Exception {
        MainActivity activity = drawer(6);
        View beads = activity.findViewById(R.id.beads_tasbih_container);
        long now = SystemClock.uptimeMillis();
        beads.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 700, 0));
        // A down event and an up event 50 ms later at the same point make one tap on the beads,
        // which counts 1.
        beads.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 600, 700, 0));
        assertEquals("1", ((TextView) activity.findViewById(R.id.beads_tasbih_value)).getText().toString());

        activity.findViewById(R.id.beads_tasbih_colors).performClick();
        TasbihColorChooserActivity chooser = startNext(activity, TasbihColorChooserActivity.class);
        shot(chooser, "tasbih-colours");
        ((ListView) chooser.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        assertTrue(chooser.isFinishing());
        // The result is passed with no data, so the colour reaches the activity through
        // TASBIH_COLOR in the preferences, which is checked below.
        shadowOf(activity).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
        settle();

        shot(activity, "tasbih");
        assertEquals(2, prefs.getInt("TASBIH_COLOR", 0));
        // The bead string's background is the parsed hex of TasbihColor index 2.
        assertEquals(Color.parseColor(TasbihColor.fromIndex(2).getHexColor()),
                ((ColorDrawable) activity.findViewById(R.id.beads_string).getBackground()).getColor());
    }

    // 22: the event notification opens the calendar, whose menu lists the holidays.
    @Test
    public void eventNotificationOpensTheCalendarAndItsHolidays() throws Exception {
        // -5555 + 1: Ashura
        Notification notification = fire(-5554, -5554);
        assertEquals(context.getString(R.string.islamic_event_ashura_title), shadowOf(notification).getContentTitle());

        // Rebuilds the launcher from the notification's saved intent, which opens the calendar.
        MainActivity activity = open(shadowOf(notification.contentIntent).getSavedIntent(), -1);
        assertTrue(shownFragment(activity) instanceof CalendarFragment);
        shot(activity, "calendar");
        // the launch already shows the notifications reminder; the holidays dialog comes from a task
        Dialog reminder = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_holidays);
        // Retries until a dialog other than the reminder is the latest one: the holidays dialog
        // made by the task.
        Dialog dialog = awaitNonNull(() -> ShadowDialog.getLatestDialog() != reminder ? ShadowDialog.getLatestDialog() : null);
        settle();
        List<String> texts = shot(dialog.getWindow().getDecorView(), "holidays");
        // Using texts.toString() as the message shows the visible texts when the check fails.
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.holiday_ashura)));
        assertTrue(texts.contains(context.getString(R.string.holiday_new_year)));
    }

    // 23
    @Test
    public void progressPageSavesATickedPrayerOfTheSelectedDay() throws Exception {
        MainActivity activity = drawer(8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_prayers).getVisibility());
        CheckBox fajr = activity.findViewById(R.id.progress_fajr);
        // The box is pressed before it is checked, as a finger would leave it during a real tap.
        fajr.setPressed(true);
        fajr.setChecked(true);

        // The tick is written to the progress table in the background. The poll returns once the
        // fajr column reads "1".
        assertEquals("1", awaitNonNull(() -> queryFirstColumn("SELECT fajr FROM progress")));
        settle();
        shot(activity, "progress");
    }

    // 24: a new supplication note with its day and time lands in the list; a tap opens it for editing.
    @Test
    public void notesPageAddsANoteFromItsDetailScreen() throws Exception {
        MainActivity activity = drawer(9);
        activity.findViewById(R.id.button_add_note).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Chooses the popup item with id 5. The screen it opens is the note form used below.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(5));
        NoteDetailActivity detail = startNext(activity, NoteDetailActivity.class);

        ((EditText) detail.findViewById(R.id.notes_detail_title)).setText("My title");
        ((EditText) detail.findViewById(R.id.notes_detail_content)).setText("My content");
        ((Spinner) detail.findViewById(R.id.add_supplication_notes_spinner)).setSelection(1);
        ((Spinner) detail.findViewById(R.id.notes_detail_units_spinner)).setSelection(1);
        ((Spinner) detail.findViewById(R.id.notes_detail_hour_spinner)).setSelection(1);
        settle();
        shot(detail, "note-detail");
        detail.findViewById(R.id.notes_detail_validate).performClick();
        // Validation sets RESULT_OK. That code and the result data are then handed to the launcher
        // by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(activity).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        // Settles on each try until the new title is on screen, then keeps that list of texts.
        List<String> texts = awaitNonNull(() -> {
            settle();
            List<String> shown = visibleTexts(activity);
            return shown.contains("My title") ? shown : null;
        });
        shot(activity, "notes");
        // The reminder text joins the day string and the time string with ". ".
        String reminder = context.getString(R.string.note_reminder_every_friday) + ". "
                + context.getString(R.string.note_reminder_evening);
        assertTrue(texts.toString(), texts.contains(reminder));
        // The card shows the title of public category 1, matching index 1 of the supplication
        // spinner.
        assertTrue(texts.contains(context.getString(SupplicationCategory.getPublicValues()[1].getTitleRes())));

        ViewGroup list = activity.findViewById(R.id.list_notes);
        // The new note is the last child of the list. Tapping its card starts the editor with the
        // stored title and hour.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.card_view).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("My title", edit.getStringExtra("DETAIL_NOTES_TITLE"));
        assertEquals("21:00", edit.getStringExtra("DETAIL_NOTES_REMINDER_HOUR_VALUE"));
    }

    // 24: a day and a time of the user's own, picked through the spinners' last item, are stored with the
    // note; its switch then sets the reminder for that moment.
    @Test
    public void noteReminderOnAPickedDayAndTimeIsSetForThatMoment() throws Exception {
        MainActivity activity = drawer(9);
        activity.findViewById(R.id.button_add_note).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // This time the popup item with id 7 is chosen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(7));
        NoteDetailActivity detail = startNext(activity, NoteDetailActivity.class);
        ((EditText) detail.findViewById(R.id.notes_detail_title)).setText("Dated note");
        ((EditText) detail.findViewById(R.id.notes_detail_content)).setText("Its content");

        // 5 March next year, at 7:30
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Spinner date = detail.findViewById(R.id.notes_detail_units_spinner);
        // The last spinner entry opens a date picker instead of giving a preset day.
        date.setSelection(date.getAdapter().getCount() - 1);
        settle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(year, Calendar.MARCH, 5);
        // The positive button keeps the picked date. The time below is picked the same way.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner time = detail.findViewById(R.id.notes_detail_hour_spinner);
        time.setSelection(time.getAdapter().getCount() - 1);
        settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        shot(detail, "note-detail-custom");
        detail.findViewById(R.id.notes_detail_validate).performClick();
        shadowOf(activity).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        ViewGroup list = activity.findViewById(R.id.list_notes);
        // Finds the card by its title, because other notes can be in the list too.
        View card = awaitNonNull(() -> {
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.header_text_notes_card);
                if (title.getText().toString().equals("Dated note")) return list.getChildAt(i);
            }
            return null;
        });
        shot(activity, "notes-custom");
        // The card shows the date, then the time, joined by ". " in the app's formats.
        assertEquals(DateFormatUtils.formatDate(5, Calendar.MARCH, year) + ". " + DateFormatUtils.formatTime(context, 7, 30),
                ((TextView) card.findViewById(R.id.reminder_notes_card)).getText().toString());
        CompoundButton reminder = card.findViewById(R.id.switch_notes_card);
        reminder.setPressed(true);
        // Pressing before checking makes the switch change look like a tap, and turning it on sets
        // the alarm.
        reminder.setChecked(true);

        Calendar at = Calendar.getInstance();
        // The expected trigger is the picked moment in the default time zone, with seconds and
        // milliseconds cleared. It must equal an alarm's trigger time exactly.
        at.set(year, Calendar.MARCH, 5, 7, 30, 0);
        at.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = awaitNonNull(() -> {
            for (ShadowAlarmManager.ScheduledAlarm set : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (set.triggerAtTime == at.getTimeInMillis()) return set;
            }
            return null;
        });
        // An interval of 0 means a one-time alarm, not a repeating one.
        assertEquals(0, alarm.interval);
    }
}

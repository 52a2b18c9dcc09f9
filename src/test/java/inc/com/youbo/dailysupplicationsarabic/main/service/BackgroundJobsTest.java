/*
 * Drives the app's alarms, notifications, widgets, player and download services end to end under
 * Robolectric, with a local download server started once for the whole class. Most tests begin
 * with firstStart, which launches MainActivity and waits for its seeding and the first three
 * reminder alarms; reboot then clears the alarm manager, so a job or broadcast has to rebuild the
 * alarms. alarmsFor finds alarms by their PendingIntent request code, and fire or deliver replays
 * the alarm's broadcast to AlarmReceiver, runs the SchedulerJobService work and reads the posted
 * notification. freshProcess and realClock reset the shared singletons and Joda's clock around
 * each test, and shot and shotNotification save pictures along the way.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.awaitNonNull;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.ensureDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.findViewOfType;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetDatabase;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetPlaybackManager;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.isFirstStartSeedingDone;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.queryFirstColumn;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.registerFreeSpace;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runSchedulerWork;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.stopDownloadServer;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.preference.SwitchPreference;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import core.app.data.local.db.entity.Note;

import app.audio.player.PlaybackManager;
import app.holiday.calendar.HijriHolidays;
import app.rentavia.SupplicationCategory;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.ui.fragment.SettingsFragment;
import app.util.DateFormatUtils;
import app.util.FileUtils;
import app.util.PrayerTimeCache;
import app.util.QuranFiles;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.JobTestSupport;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.QuranCompletionActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeMushafActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SettingsActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.SchedulerJobService;
import inc.com.youbo.dailysupplicationsarabic.main.preference.TimePickerDialog;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.widget.DailyAppWidget;
import inc.com.youbo.dailysupplicationsarabic.main.widget.PrayerAppWidget;
import inc.com.youbo.dailysupplicationsarabic.main.widget.VerticalListWidgetService;
import inc.com.youbo.dailysupplicationsarabic.main.widget.ViewFlipperWidgetService;

/**
 * The background jobs: reminders and other notifications, the two home-screen widgets, the player
 * service, the downloads and the floating supplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = JobTestSupport.ShadowSpeedMediaPlayer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

    /**
     * Every helper reads preferences, system services and resources through this application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test is a fresh process: the app's singletons must not keep the last test's preferences and files. */
    @Before
    public void freshProcess() {
        // Both are dropped before any test code runs, so a later getInstance builds them afresh
        // against this test's preferences and files.
        forgetPlaybackManager();
        forgetDatabase();
        // JobIntentService keeps the scheduler of the last test
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * Joda's clock for the Ramadan tests: a month before Ramadan 1513, which begins on 2 March 2090. The app sets
     * those alarms only while they are ahead of the device's clock, which it reads through the JDK's Calendar
     * and a test cannot fix; a date this far ahead keeps them ahead.
     */
    private static final long BEFORE_RAMADAN = new DateTime(2090, 2, 1, 12, 0).getMillis();

    @After
    public void realClock() {
        // Undoes setCurrentMillisFixed from the Ramadan tests so later tests see the running clock
        // again. For tests that never fixed the clock it changes nothing.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void dailyReminderFromItsSwitchToTheSupplicationAndItsTurnOffAction() throws Exception {
        firstStart();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("FRAGMENT_KEY", context.getString(R.string.key_notifications_screen))).setup().get();
        settle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SwitchPreference morning = fragment.findPreference(context.getString(R.string.key_notification_morning_checkbox));
        // firstStart left the morning reminder on. The first click turns it off and cancels code
        // 1; the second click turns it on again and arms a new alarm.
        morning.performClick();
        assertTrue(alarmsFor(1).isEmpty());
        morning.performClick();
        saveScreenshot(settings, "daily-settings");

        // every day at the default morning time, 7:00
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(1).get(0);
        // A repeating daily alarm at 7:00 local time that must also lie ahead of now, so when 7:00
        // has already passed today the trigger belongs to a later day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // 5000 is the id the morning reminder's notification is posted under. The turn-off check
        // below reads the same id.
        Notification notification = deliver(alarm, 5000);
        assertEquals(context.getString(R.string.detail_morning_rentavia), shadowOf(notification).getContentTitle());
        String text = shadowOf(notification).getContentText().toString();
        // The text is picked from the morning array rather than fixed, so only membership in that
        // array is checked.
        assertTrue(Arrays.asList(context.getResources().getStringArray(R.array.morning_rentavia)).contains(text));

        // a tap opens that supplication, with the home screen under it
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent is a stack with MainActivity first and the detail screen last, so
        // leaving the detail returns to the home screen.
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        SupplicationDetailActivity detail = Robolectric.buildActivity(SupplicationDetailActivity.class, stack[stack.length - 1]).setup().get();
        // The text may appear only after setup returns, so awaitNonNull keeps checking until the
        // detail screen shows it.
        awaitNonNull(() -> visibleTexts(detail.getWindow().getDecorView()).contains(text) ? true : null);
        saveScreenshot(detail, "daily-notification-detail");
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains(text));

        // "turn off" removes the notification, switches the reminder off and cancels its alarm
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5000));
        // The default of true means this passes only if the switch was actually written as false.
        assertFalse(prefs().getBoolean(context.getString(R.string.key_notification_morning_checkbox), true));
        assertTrue(alarmsFor(1).isEmpty());
    }

    @Test
    public void dailyReminderMovesToTheTimePickedInTheSettings() throws Exception {
        firstStart();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("FRAGMENT_KEY", context.getString(R.string.key_notifications_screen))).setup().get();
        settle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Opens the morning time preference. Its dialog is a TimePickerDialog fragment, picked out
        // by type from the parent fragment manager's fragments.
        fragment.findPreference(context.getString(R.string.key_notification_morning_hour)).performClick();
        settle();
        TimePickerDialog dialog = null;
        for (Object shown : fragment.getParentFragmentManager().getFragments()) {
            if (shown instanceof TimePickerDialog) dialog = (TimePickerDialog) shown;
        }
        // The picker is found by type inside the dialog's window and opens on the stored 7:00. The
        // test then changes it to 6:45 and confirms with the positive button.
        TimePicker picker = findViewOfType(dialog.getDialog().getWindow().getDecorView(), TimePicker.class);
        assertEquals(7, (int) picker.getCurrentHour());
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        saveScreenshot(dialog.getDialog().getWindow().getDecorView(), "daily-time-picker");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        saveScreenshot(settings, "daily-time-set");

        // The time is stored as zero-padded hours and minutes, and alarm code 1 is armed again at
        // 6:45 with the same daily interval.
        assertEquals("06:45", prefs().getString(context.getString(R.string.key_notification_morning_hour), null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(1).get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
    }

    @Test
    public void dailyJobOfTheAppRebuildsTheRemindersAfterARestart() throws Exception {
        // A town is stored first because this test expects the prayer alarms, which need
        // coordinates.
        chooseMecca();
        firstStart();
        // App.onCreate: the daily, persisted jobs; 12 rebuilds the alarms, 15 (needs a network) updates the Quran
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(SetAlarmsJob.class.getName(), jobs.getPendingJob(12).getService().getClassName());
        assertEquals(UpdateDBJob.class.getName(), jobs.getPendingJob(15).getService().getClassName());
        // Persisted and daily, which is why this job can restore alarms that the reboot below
        // wipes.
        assertTrue(jobs.getPendingJob(12).isPersisted());
        assertEquals(AlarmManager.INTERVAL_DAY, jobs.getPendingJob(12).getIntervalMillis());

        // After this no alarm is left, so every alarm found below was set by the job run.
        reboot();
        runSetAlarmsJob();

        // morning, evening and sleep reminders, Friday's salat, the weekly thanks, today's prayers, the events
        for (int code : new int[]{1, 2, 3, 188, 189, 190, 192, 193, 195, 196}) {
            // Exactly one alarm per code: a second alarm under the same code would fail here.
            assertEquals("alarm " + code, 1, alarmsFor(code).size());
            assertTrue(alarmsFor(code).get(0).triggerAtTime > System.currentTimeMillis());
        }
        // Passes when at least one of the three codes is armed, not necessarily all of them.
        assertFalse(alarmsFor(-5554).isEmpty() && alarmsFor(-5553).isEmpty() && alarmsFor(-5552).isEmpty());
    }

    @Test
    public void bootCompletedBringsBackTheAlarms() throws Exception {
        chooseMecca();
        firstStart();
        // a note reminder, every day at 21:00, as its switch stores it: note 3, and its alarms row (note id + 200,
        // type 1), whose row id is the alarm's request code; 40 keeps it apart from the reminders' codes 1-3
        int noteAlarm = 40;
        // Rows are written with raw SQL through the open helper, bypassing the DAOs, in the shape
        // the note's switch would leave them.
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO notes (id, title, content, is_activated, reminder_date, reminder_hour) VALUES (?, ?, ?, 1, 0, 1)",
                new Object[]{3, "Note title", "Note text"});
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO alarms (id, id_alarm, type, day_of_week) VALUES (?, ?, 1, 101)", new Object[]{noteAlarm, 203});

        reboot();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Exactly one receiver in the package answers BOOT_COMPLETED. The broadcast is then sent
        // to that class explicitly, and idling the looper runs it.
        assertEquals(1, receivers.size());
        context.sendBroadcast(boot.setClassName(context, receivers.get(0).activityInfo.name));
        shadowOf(Looper.getMainLooper()).idle();

        // the note's alarm is set on a thread of its own
        awaitNonNull(() -> alarmsFor(noteAlarm).isEmpty() ? null : true);
        // The note reminder repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmsFor(noteAlarm).get(0).interval);
        // morning, evening and sleep reminders, today's prayers
        for (int code : new int[]{1, 2, 3, 190, 192, 193, 195, 196}) {
            assertEquals("alarm " + code, 1, alarmsFor(code).size());
            assertTrue(alarmsFor(code).get(0).triggerAtTime > System.currentTimeMillis());
        }
    }

    @Test
    public void weeklyRemindersOpenThePraisingSupplicationsAndArmAgain() throws Exception {
        firstStart();
        // 189: thanks on a random weekday at 19:00; 188: salat on the Prophet, Fridays at 16:00
        int[][] reminders = {{189, R.string.thanking_notification_title, R.string.detail_thanking},
                {188, R.string.salat_notification_title, R.string.detail_prayer_prophet}};
        for (int[] reminder : reminders) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(reminder[0]).get(0);
            // These reminders post their notification under their own request code, so the code is
            // passed as the notification id.
            Notification notification = deliver(alarm, reminder[0]);
            assertEquals(context.getString(reminder[1]), shadowOf(notification).getContentTitle());

            // The content intent is a single intent. MainActivity opens on the praising category,
            // whose title is then read from the action bar.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
            settle();
            saveScreenshot(main, "reminder-" + reminder[0]);
            assertEquals(context.getString(reminder[2]), main.getSupportActionBar().getTitle().toString());

            // fire cancels one-shot alarms, so an alarm found here is one that stayed armed or was
            // armed again by the work. Either way it must lie ahead of now at the same hour.
            ShadowAlarmManager.ScheduledAlarm next = alarmsFor(reminder[0]).get(0);
            assertTrue(next.triggerAtTime > System.currentTimeMillis());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(next.triggerAtTime);
            assertEquals(reminder[0] == 189 ? 19 : 16, at.get(Calendar.HOUR_OF_DAY));
        }
        // Only the salat reminder has a fixed weekday, Friday, and a weekly interval; the thanks
        // reminder's day is random and goes unchecked.
        Calendar friday = Calendar.getInstance();
        friday.setTimeInMillis(alarmsFor(188).get(0).triggerAtTime);
        assertEquals(Calendar.FRIDAY, friday.get(Calendar.DAY_OF_WEEK));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarmsFor(188).get(0).interval);
    }

    @Test
    public void prayerNotificationSoundsTheChosenAdhanAndArmsTheNextOne() throws Exception {
        // The reboot empties the alarm manager, so the fajr alarm below can only have come from
        // the sound choice.
        chooseMecca();
        firstStart();
        reboot();
        // the fajr sound chosen on the prayer page (drawer 4): its row opens the modes, the default checked;
        // index 3 of prayer_notifications_keys is adhan_abdul_bassit, and the choice arms the prayers again
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectItem(4);
        settle();
        ((ViewGroup) main.findViewById(R.id.prayer_times_list)).getChildAt(0).performClick();
        settle();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        saveScreenshot(modes.getWindow().getDecorView(), "prayer-notification-modes");
        assertEquals(0, modes.getListView().getCheckedItemPosition());
        shadowOf(modes.getListView()).performItemClick(3);
        settle();

        // Code 190 is fajr, armed again by the choice of sound.
        ShadowAlarmManager.ScheduledAlarm fajr = alarmsFor(190).get(0);
        Notification notification = deliver(fajr, 190);
        assertEquals(context.getString(R.string.prayer_fajr_name), shadowOf(notification).getContentTitle());
        // The sound and the importance belong to the notification channel rather than to the
        // notification, so the checks read the channel the notification names.
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId());
        // The channel plays the chosen adhan through its raw resource URI.
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adhan_abdul_bassit), channel.getSound());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // actions[1] shares the prayer. Its saved intent wraps the shared intent under
        // EXTRA_INTENT, and that text must contain fajr's time formatted as the app shows it.
        Intent share = shadowOf(notification.actions[1].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // Row 1 of getTimes is used as today's times throughout this file. Its index 0 is fajr, in
        // the order the widget test's names follow.
        String[] today = PrayerTimeCache.getInstance(context).getTimes(LAT, LNG, 0, 0, context.getString(R.string.manual_adjs_default_value), false)[1];
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(DateFormatUtils.formatTime(context, today[0])));

        // the next fajr is at least 20 hours away
        assertTrue(alarmsFor(190).get(0).triggerAtTime - System.currentTimeMillis() >= 20 * 3600_000L);
    }

    @Test
    public void ramadanProposalOpensTheCompletionPlanner() throws Exception {
        // Fixed before firstStart so that the seeding and the job both compute with this clock.
        DateTimeUtils.setCurrentMillisFixed(BEFORE_RAMADAN);
        firstStart();
        reboot();
        runSetAlarmsJob();
        // The expected trigger is three days before the Ramadan start at 19:00:00. Both sides are
        // divided by 1000 so that any milliseconds are ignored.
        long proposalTime = HijriHolidays.ramadanStart(0).minusDays(3).withHourOfDay(19).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();

        // The alarm's request code is -10000, but its notification is posted under -9999, so the
        // two ids differ here.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(-10000).get(0);
        assertEquals(proposalTime / 1000, alarm.triggerAtTime / 1000);
        Notification notification = deliver(alarm, -9999);
        assertEquals(context.getString(R.string.islamic_event_ramadan_title), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.quran_completion_proposal), shadowOf(notification).getContentText());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Unlike the daily reminder, this opens the planner alone, with no MainActivity beneath
        // it.
        assertEquals(QuranCompletionActivity.class.getName(), open.getComponent().getClassName());
        QuranCompletionActivity planner = Robolectric.buildActivity(QuranCompletionActivity.class, open).setup().get();
        settle();
        saveScreenshot(planner, "ramadan-proposal");
    }

    @Test
    public void completionReminderOpensTheDaysPagesAndCanBeTurnedOff() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(BEFORE_RAMADAN);
        firstStart();
        // a page plan as the planner stores it: one part of 20 pages a day, notifications on
        Thread writer = new Thread(() -> {
            for (int day = 0; day < 29; day++) {
                Note part = new Note();
                part.id = day;
                // Day d covers 1+20d to 20+20d. For example, day 2 covers 41 to 60, the range the
                // notification's intent is checked for below.
                part.suratBegin = 1 + 20 * day;
                part.suratEnd = 20 + 20 * day;
                part.ayaBegin = -1;
                part.ayaEnd = -1;
                AppDatabase.getInstance(context).quranCompletionDao().insert(part);
            }
        });
        writer.start();
        writer.join();
        // The program's end is 34 days after the current Ramadan start, passed to saveProgram as
        // year, month and day.
        org.joda.time.LocalDate end = HijriHolidays.currentRamadanStart().toLocalDate().plusDays(34);
        QuranFiles.saveProgram(prefs(), true, end.getYear(), end.getMonthOfYear(), end.getDayOfMonth());
        // commit writes the preferences before the job reads them.
        prefs().edit().putBoolean(context.getString(R.string.key_quran_completion_notify), true).commit();
        runSetAlarmsJob();

        // one reminder at 15:00 on each of the 29 days (codes -9999 .. -9971); the third day's
        long third = HijriHolidays.ramadanStart(0).plusDays(2).withHourOfDay(15).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        // The codes count up from -9999 on the first day, so the third day's alarm has code -9997.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(-9997).get(0);
        assertEquals(third / 1000, alarm.triggerAtTime / 1000);
        // Whatever the alarm code, the completion notification is posted under -9999.
        Notification notification = deliver(alarm, -9999);
        assertEquals(context.getString(R.string.quran_completion_activity), shadowOf(notification).getContentTitle());

        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent pages = stack[stack.length - 1];
        assertEquals(RangeMushafActivity.class.getName(), pages.getComponent().getClassName());
        // Pages 41 to 60 and position 2 are the third row of the plan written above.
        assertEquals(41, pages.getIntExtra("RANGE_PAGE_BEGIN", -1));
        assertEquals(60, pages.getIntExtra("RANGE_PAGE_END", -1));
        assertEquals(2, pages.getIntExtra("RANGE_PART_POS", -1));

        // actions[0] turns the completion reminders off.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean(context.getString(R.string.key_quran_completion_notify), true));
        // All 29 codes, from -9999 to -9971, must be cancelled, not only the one that fired.
        for (int code = -9999; code <= -9971; code++) assertTrue(alarmsFor(code).isEmpty());
    }

    @Test
    public void floatingSupplicationShowsOverOtherAppsAndGoesOnTap() throws Exception {
        firstStart();
        // Grants the overlay permission, without which no overlay window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("FRAGMENT_KEY", context.getString(R.string.key_notifications_screen))).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SwitchPreference duringTheDay = fragment.findPreference(context.getString(R.string.key_notification_other_checkbox));
        // The switch starts off, so a single click turns it on and arms the day's alarms.
        duringTheDay.performClick();
        settle();

        // three times a day by default, codes 182..184, each a daily alarm around 10, 15 and 20 o'clock
        int[] hours = {10, 15, 20};
        for (int i = 0; i < 3; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarmsFor(182 + i).get(0).triggerAtTime);
            assertEquals(hours[i], at.get(Calendar.HOUR_OF_DAY));
        }
        // Only three alarms by default: nothing is armed under the next code.
        assertTrue(alarmsFor(185).isEmpty());

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Windows are counted before and after, so only the window this alarm adds is checked.
        int before = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
        // fire rather than deliver, because this alarm shows an overlay window instead of posting
        // a notification.
        fire(alarmsFor(182).get(0));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(before + 1, windows.size());
        View overlay = windows.get(windows.size() - 1);
        String text = ((TextView) overlay.findViewById(R.id.overlay_supp_textview)).getText().toString();
        assertFalse(text.isEmpty());
        // The window is added as an application overlay, the type that draws over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        saveScreenshot(overlay, "floating-supplication");

        // A tap removes the window, which brings the count back to where it started.
        overlay.performClick();
        assertEquals(before, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }

    @Test
    public void playerServicePlaysTheListWithItsNotificationControls() throws Exception {
        firstStart();
        registerFreeSpace();
        // Every source the player opens reports a 60-second length and prepares without delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // the morning list's play button fetches the audio from the server and starts the player
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("SUPPLICATION_NOTIF_NAME", SupplicationCategory.MORNING).putExtra("SUPPLICATION_NOTIF_INDEX", 0)).setup().get();
        settle();
        shadowOf(main).clickMenuItem(R.id.action_play);
        // The play item starts PlayerService. Robolectric does not run started services, so the
        // intent is captured and the service is built and started by hand.
        Intent start = awaitNonNull(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        settle();

        // The player runs in the foreground under 12421, the id playerNotification later reads
        // back.
        assertEquals(12421, shadowOf(player.get()).getLastForegroundNotificationId());
        PlaybackManager playback = PlaybackManager.getInstance(context);
        String format = context.getString(R.string.detail_supplication_title_format);
        String title = context.getString(start.getIntExtra("SUPP_PLAYER_TITLE", 0));
        View controls = playerNotification(title, format, 1);
        shot(controls, "player-notification", 360, 110);

        // Each button sends a new start intent. command feeds it to the service with the next
        // start id and checks the position: next moves to file 2, and previous goes back to 1.
        controls.findViewById(R.id.next_track).performClick();
        controls = command(player, 2, title, format, 2);
        controls.findViewById(R.id.previous_track).performClick();
        controls = command(player, 3, title, format, 1);

        // each tap on repeat moves to the next mode of a daily list, kept for the next time
        controls.findViewById(R.id.repeat_track).performClick();
        controls = command(player, 4, title, format, 1);
        // One tap moves the stored repeat mode from 0 to 1.
        assertEquals(1, prefs().getInt("PREF_REPEAT_DAILY_RENTAVIA", 0));

        // unplugged headphones stop the sound; play starts the current supplication again
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        // The noisy broadcast stops the sound, so the list is no longer playing; play then starts
        // file 1 again.
        assertFalse(playback.isModePlaying(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));
        controls.findViewById(R.id.play_pause).performClick();
        controls = command(player, 5, title, format, 1);

        // a second tap pauses; closing the paused player lets the audio go
        controls.findViewById(R.id.play_pause).performClick();
        // Pause leaves the list active but not playing. Close then makes the service stop itself
        // and drops the mode.
        player.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 6);
        assertFalse(playback.isModePlaying(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));
        assertTrue(playback.isModeActive(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));
        controls.findViewById(R.id.player_close).performClick();
        player.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 7);
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
        assertFalse(playback.isModeActive(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));

        // the free edition's hour a day: once it is used up, the next file gives way to the limit notice
        player = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        settle();
        controls = playerNotification(title, format, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The stored value is today's date and the time used in milliseconds. 3,600,000 ms is the
        // full hour, so the next file is refused.
        prefs().edit().putString("LIMIT_PLAYBACK_MINUTES", today + "_3600000.0").commit();
        controls.findViewById(R.id.next_track).performClick();
        player.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        settle();
        assertFalse(playback.isModePlaying(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));
        Notification limit = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12421);
        // The notice names the limit as 60 minutes and replaces the player under the same id,
        // 12421.
        assertEquals(String.format(context.getString(R.string.error_message_limit_playback_reached), "60"), shadowOf(limit).getContentText());
        shotNotification(limit, "player-limit");
        // actions[1] opens MainActivity with the flag that marks the rewarded video as coming from
        // the notification.
        Intent reward = shadowOf(limit.actions[1].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reward.getComponent().getClassName());
        assertTrue(reward.getBooleanExtra("REWARDED_VID_FROM_NOTIFICATION", false));
    }

    @Test
    public void supplicationAudioDownloadSavesEveryListsFiles() throws Exception {
        registerFreeSpace();
        // what the download dialog's "all" button sends (PlaybackManager.showDownloadDialog); only the paid
        // edition shows that dialog, the free one streams into the cache
        Intent all = new Intent(context, DownloadAudioService.class)
                .putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", false).putExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", false);
        // Both flags false, as the "all" button sends them. The service is built and started by
        // hand and then downloads in the background.
        ServiceController<DownloadAudioService> service = Robolectric.buildService(DownloadAudioService.class, all).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 85470 is the progress notification. It is awaited because the download runs off the main
        // thread.
        Notification progress = awaitNonNull(() -> shadowOf(notifications).getNotification(85470));
        assertEquals(context.getString(R.string.service_download_notif_message), shadowOf(progress).getContentText());
        // Its first action cancels the download through CancelServiceReceiver.
        assertEquals(CancelServiceReceiver.class.getName(), shadowOf(progress.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        shotNotification(progress, "audio-download-progress");

        // The service stops itself when the downloads end. destroy then lets it post its result
        // under 85488 and drop the progress notification.
        awaitNonNull(() -> shadowOf(service.get()).isStoppedBySelf() ? true : null);
        service.destroy();
        Notification done = shadowOf(notifications).getNotification(85488);
        assertEquals(context.getString(R.string.service_download_success), shadowOf(done).getContentText());
        assertEquals(null, shadowOf(notifications).getNotification(85470));
        shotNotification(done, "audio-download-done");

        // Every audio file named by every public category's groups must exist on disk.
        for (SupplicationCategory category : SupplicationCategory.getPublicValues()) {
            for (SupplicationGroup group : category.getItems()) {
                for (String name : context.getResources().getStringArray(group.getAudioFilesArrayRes())) {
                    // Null entries in the resource arrays are skipped.
                    if (name == null) continue;
                    assertTrue(name, FileUtils.audioFileExists(context, name));
                    // Each file must have the same length as the copy under stubs/server/data; a
                    // truncated download fails here.
                    assertEquals(name, new File("stubs/server/data", name).length(), new File(FileUtils.getAudioDirectory(context), name).length());
                }
            }
        }
    }

    @Test
    public void dailyUpdateJobImportsTheNewerQuranDatabase() throws Exception {
        registerFreeSpace();
        // the version this install has; the server announces arabic|2
        assertEquals(1, (int) QuranFiles.getDbVersion(prefs()));
        // Set before the job and checked after it, so the flag must survive the import.
        prefs().edit().putBoolean("PREF_QURAN_DOWNLOADED", true).commit();
        final UpdateDBJob job = Robolectric.buildService(UpdateDBJob.class).create().get();
        // true from onStartJob means the work goes on elsewhere, so the test waits until the job
        // reports it has finished.
        assertTrue(job.onStartJob(null));
        awaitNonNull(() -> shadowOf(job).getIsJobFinished() ? true : null);

        assertTrue(prefs().getBoolean("PREF_QURAN_DOWNLOADED", false));
        assertEquals(2, (int) QuranFiles.getDbVersion(prefs()));
        // the 114 surahs, with their verses
        assertEquals("114", queryFirstColumn("SELECT COUNT(*) FROM surats"));
        assertEquals("7", queryFirstColumn("SELECT COUNT(*) FROM ayas_ar WHERE surat_number = 1"));
    }

    @Test
    public void downloadsOfAFileTheServerLacksEndWithAConnectionError() throws Exception {
        registerFreeSpace();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent one = new Intent(context, DownloadAudioService.class).putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", true)
                .putExtra("INTENT_DOWNLOAD_LIST_FILES", new String[]{"missing.mp3"});
        ServiceController<DownloadAudioService> audio = Robolectric.buildService(DownloadAudioService.class, one).create().startCommand(0, 1);
        awaitNonNull(() -> shadowOf(audio.get()).isStoppedBySelf() ? true : null);
        audio.destroy();
        // The failed file reuses the result id 85488, this time with the connection error text.
        assertEquals(context.getString(R.string.service_notification_connection_error), shadowOf(shadowOf(notifications).getNotification(85488)).getContentText());
        assertFalse(FileUtils.audioFileExists(context, "missing.mp3"));

        // A database name the server lacks takes the same path through DownloadDBService.
        Intent db = new Intent(context, DownloadDBService.class).putExtra("FILENAME_DB", "quran_missing");
        ServiceController<DownloadDBService> quran = Robolectric.buildService(DownloadDBService.class, db).create().startCommand(0, 1);
        awaitNonNull(() -> shadowOf(quran.get()).isStoppedBySelf() ? true : null);
        quran.destroy();
        assertEquals(context.getString(R.string.servicedownload_db_notification_connection_error), shadowOf(shadowOf(notifications).getNotification(85488)).getContentText());
        // A failed download must leave the Quran marked as not downloaded.
        assertFalse(prefs().getBoolean("PREF_QURAN_DOWNLOADED", false));
    }

    /** A launcher's partial update: applied to the shown widget, the stored views stay whole. */
    @Implements(AppWidgetManager.class)
    public static class ShadowPartialWidgetUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // reapply changes the view the shadow shows in place, while the views stored for the
            // widget stay as they were.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    @Config(shadows = ShadowPartialWidgetUpdates.class)
    public void dailyWidgetShowsTheCardsOfTheTimeOfDayAndItsButtonsWork() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creating the widget runs its provider, and that update fills the view returned below.
        int id = widgets.createWidget(DailyAppWidget.class, R.layout.daily_app_widget);
        View view = widgets.getViewFor(id);
        AdapterViewFlipper flipper = view.findViewById(R.id.adapter_flipper);
        // Binds the flipper to the factory its update names, so that the cards become real views.
        RemoteViewsService.RemoteViewsFactory cards = connectCollection(id, flipper, ViewFlipperWidgetService.class);
        shot(view, "daily-widget");

        // the title names the period of the day, and the cards are that period's supplications
        String title = ((TextView) view.findViewById(R.id.widget_title)).getText().toString();
        // Picks the array that matches the title; any title other than morning or evening is taken
        // as sleep.
        int texts = title.equals(context.getString(R.string.detail_morning_rentavia)) ? R.array.morning_rentavia
                : title.equals(context.getString(R.string.detail_evening_rentavia)) ? R.array.evening_rentavia : R.array.sleep_rentavia;
        String[] periodTexts = context.getResources().getStringArray(texts);
        assertEquals(periodTexts.length, cards.getCount());
        // The first card shows the first supplication of the period.
        assertEquals(periodTexts[0], ((TextView) flipper.getCurrentView().findViewById(R.id.widget_text)).getText().toString());

        view.findViewById(R.id.widget_btn_next).performClick();
        // Lets the button's partial update apply before the flipper is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(periodTexts[1], ((TextView) flipper.getCurrentView().findViewById(R.id.widget_text)).getText().toString());
        // a launcher that rebuilds the widget from its stored views still shows the title and cards
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        view = widgets.getViewFor(id);
        // Rebuilding starts from the stored views, which the partial updates never touched, so the
        // title must have been part of a full update.
        assertEquals(title, ((TextView) view.findViewById(R.id.widget_title)).getText().toString());

        view.findViewById(R.id.widget_settings).performClick();
        // The settings button opens SettingsActivity on the supplication screen.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(context.getString(R.string.key_supplication_pref), settings.getStringExtra("FRAGMENT_KEY"));
    }

    @Test
    public void prayerWidgetListFactoryGivesTodaysTimesOfTheTown() throws Exception {
        chooseMecca();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(PrayerAppWidget.class, R.layout.prayer_app_widget);
        View widget = widgets.getViewFor(id);
        shot(widget, "prayer-widget");
        // the free edition keeps the times off the widget (ToolJobsTest checks that block and its tap)
        assertEquals(View.GONE, widget.findViewById(R.id.widget_content_if_prayer).getVisibility());

        // the list factory, as the paid edition's widget binds it, gives today's six times of the town
        Intent list = new Intent(context, VerticalListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The service is built by hand and asked for its factory with the same intent, as the paid
        // edition binds it.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(VerticalListWidgetService.class, list).create().get().onGetViewFactory(list);
        // onCreate and then onDataSetChanged, the order a host calls them in before reading any
        // rows.
        rows.onCreate();
        rows.onDataSetChanged();
        String[] today = PrayerTimeCache.getInstance(context).getTimes(LAT, LNG, 0, 0, context.getString(R.string.manual_adjs_default_value), false)[1];
        String[] names = {context.getString(R.string.prayer_fajr_name), context.getString(R.string.prayer_shuruq_name), context.getString(R.string.prayer_duhr_name),
                context.getString(R.string.prayer_asr_name), context.getString(R.string.prayer_maghrib_name), context.getString(R.string.prayer_isha_name)};
        assertEquals(6, rows.getCount());
        for (int i = 0; i < 6; i++) {
            // Each row is applied to read its texts. Row i must show the i-th name and today's
            // i-th time.
            View row = rows.getViewAt(i).apply(context, null);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.widget_prayer_name)).getText().toString());
            assertEquals(DateFormatUtils.formatTime(context, today[i]), ((TextView) row.findViewById(R.id.widget_prayer_time)).getText().toString());
        }
    }

    // ---- helpers

    /** Hands the service the action its notification button sent, and checks the playing file. */
    private View command(ServiceController<PlayerService> player, int startId, String title, String format, int file) throws Exception {
        // The notification button started the service, so its intent is the next one in the app's
        // queue of started services.
        Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), action.getComponent().getClassName());
        // Callers pass increasing start ids: 2, 3, 4, 5.
        player.withIntent(action).startCommand(0, startId);
        settle();
        return playerNotification(title, format, file);
    }

    /** The player's notification, as drawn: the list's title and the position of the file that plays. */
    private View playerNotification(String title, String format, int file) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12421);
        // The player's notification must be ongoing, so it cannot be swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The expanded view is inflated so its subtitle can be read.
        View controls = notification.bigContentView.apply(context, null);
        // The count comes from the morning audio array, so this helper fits only the morning list.
        int count = context.getResources().getStringArray(R.array.morning_rentavia_audio).length;
        // For example, file 2 gives the format filled with the title, "2" and the array length.
        assertEquals(String.format(format, title, String.valueOf(file), String.valueOf(count)),
                ((TextView) controls.findViewById(R.id.player_subtitle)).getText().toString());
        PlaybackManager playback = PlaybackManager.getInstance(context);
        assertTrue(playback.isModePlaying(PlaybackManager.PlaybackMode.SUPPLICATION_LIST));
        // The chapter counts from 0 while the file counts from 1: file 2 is chapter 1.
        assertEquals(file - 1, (int) playback.getChapter());
        return controls;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, since the downloads and the database update need the server.
        ensureDownloadServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        stopDownloadServer();
    }

    // Mecca, assets/SA.csv
    private static final double LAT = 21.3891, LNG = 39.8579;

    /** The town as the settings store it. */
    private void chooseMecca() {
        // commit writes the town before the next step reads it.
        prefs().edit().putString(context.getString(R.string.key_choose_town), TownUtils.formatCoordinates(LAT, LNG))
                .putString(context.getString(R.string.key_chosen_town_default_name), "Mecca").commit();
    }

    /** A restart of the device: every alarm and pending intent is gone. */
    private void reboot() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The PendingIntent is cancelled as well as the alarm, so nothing from before the
            // restart stays usable.
            alarmManager.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        // Confirms that the shadow holds no alarms afterwards.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** Runs the App's daily job 12 as JobScheduler does and waits for it to finish. */
    private void runSetAlarmsJob() throws Exception {
        final SetAlarmsJob job = Robolectric.buildService(SetAlarmsJob.class).create().get();
        // Called without JobParameters.
        assertTrue(job.onStartJob(null));
        awaitNonNull(() -> shadowOf(job).getIsJobFinished() ? true : null);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    /** The first start, with the Quran already there: the seeding and the reminders it turns on. */
    private void firstStart() throws Exception {
        // These flags skip the Quran download and the first-run dialog, and they are committed so
        // MainActivity reads them on launch.
        prefs().edit().putBoolean("PREF_QURAN_DOWNLOADED", true).putBoolean("SHOULD_SHOW_INIT_DIALOG", false).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher's intent, so MainActivity starts as it does from the home screen.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Waits for the seeding and the alarms with codes 1, 2 and 3, which several tests read
        // right after this.
        awaitNonNull(() -> isFirstStartSeedingDone()
                && !alarmsFor(1).isEmpty() && !alarmsFor(2).isEmpty() && !alarmsFor(3).isEmpty() ? true : null);
        settle();
    }

    /** Lets the clock move on, so posted work and animations end. */
    private static void settle() {
        settleLooper(10, 0, null);
    }

    /**
     * Keeps every scheduled alarm whose PendingIntent carries the request code. When none match,
     * the list is empty, never null.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(int requestCode) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) found.add(alarm);
        }
        return found;
    }

    /**
     * The alarm goes off: its broadcast reaches AlarmReceiver, which hands the work to SchedulerJobService;
     * the work then runs on a worker thread, as JobIntentService runs it. Returns the notification posted under postedId.
     * A one-shot alarm is gone once it went off.
     */
    private Notification deliver(ShadowAlarmManager.ScheduledAlarm alarm, int postedId) throws Exception {
        fire(alarm);
        // Read by postedId, which can differ from the alarm's code; for example, the Ramadan
        // proposal fires code -10000 but posts under -9999.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(postedId);
        shotNotification(notification, "notification" + postedId);
        return notification;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // AlarmReceiver's ids are also the request codes. Robolectric keeps the caller's Intent object in a
        // PendingIntent instead of a copy, so where the code reuses one Intent for several alarms every
        // PendingIntent shows the last id; on a device each keeps its own.
        int id = shadowOf(alarm.operation).getRequestCode();
        // A one-shot alarm, with interval 0, is removed as it would be once it went off; repeating
        // alarms stay armed.
        if (alarm.interval == 0) ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling 1501 first means the check below proves that this very broadcast queued the
        // job again.
        jobs.cancel(1501);
        // A copy of the saved intent, with ID_NOTIF set to the request code.
        context.sendBroadcast(new Intent(fired).putExtra("ID_NOTIF", id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SchedulerJobService.class.getName(), jobs.getPendingJob(1501).getService().getClassName());
        // The job's work then runs with the same id, as the queued job would run it.
        runSchedulerWork(new Intent(context, SchedulerJobService.class).putExtra("ID_NOTIF", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of the notification as the system draws it in the shade. */
    private void shotNotification(Notification notification, String name) throws Exception {
        // recoverBuilder rebuilds the builder from the notification. The expanded view is
        // preferred.
        RemoteViews content = Notification.Builder.recoverBuilder(context, notification).createBigContentView();
        // Falls back to the normal content view when the notification has no expanded view.
        if (content == null) content = Notification.Builder.recoverBuilder(context, notification).createContentView();
        // Drawn at 360 by 160 dp.
        shot(content.apply(context, null), name, 360, 160);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Does what the launcher does with a widget's collection: binds the RemoteViewsService named by the
     * update's remote-adapter intent, and shows the factory's rows in the collection view.
     */
    private RemoteViewsService.RemoteViewsFactory connectCollection(int widgetId, final AdapterView<?> collection,
                                                                   Class<? extends RemoteViewsService> serviceClass) throws Exception {
        // The shadow keeps each widget's last RemoteViews, reached by reflection through
        // widgetInfos.
        Map<Integer, ?> infos = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(context)), "widgetInfos");
        RemoteViews update = ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
        Intent intent = null;
        // Looks through every action of that update and every class in its hierarchy for an Intent
        // field, taking it from the action whose mViewId is the collection's id; the class walk
        // stops once an intent is found.
        for (Object action : (List<?>) ReflectionHelpers.getField(update, "mActions")) {
            for (Class<?> c = action.getClass(); c != Object.class && intent == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == Intent.class && (int) ReflectionHelpers.getField(action, "mViewId") == collection.getId()) {
                        f.setAccessible(true);
                        intent = (Intent) f.get(action);
                    }
                }
            }
        }
        // The intent must name the service class the caller expects.
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        RemoteViewsService service = Robolectric.buildService(serviceClass, intent).create().get();
        final RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        ((AdapterView<android.widget.Adapter>) collection).setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            @Override public Object getItem(int i) { return i; }
            @Override public long getItemId(int i) { return factory.getItemId(i); }
            // Each row is the factory's RemoteViews applied with the collection as parent; getItem
            // just returns the position.
            @Override public View getView(int i, View convertView, ViewGroup parent) { return factory.getViewAt(i).apply(context, parent); }
        });
        return factory;
    }

    /** Shows the view at the given size in dp in a window, as a launcher would, and saves a picture of it. */
    private void shot(View view, String name, int widthDp, int heightDp) throws Exception {
        // Converts dp to pixels. At the class's xhdpi density of 2.0, 360 dp gives 720 px.
        float density = context.getResources().getDisplayMetrics().density;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A view can have only one parent, so it is detached from any earlier host before being
        // added to the new frame.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        FrameLayout frame = new FrameLayout(host);
        frame.addView(view, new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        host.setContentView(frame);
        // Lets layout run before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        saveScreenshot(view, name);
    }

    private void shot(View view, String name) throws Exception {
        // Uses the default size of 300 by 200 dp.
        shot(view, name, 300, 200);
    }
}

/*
 * Schedules the app's reminder alarms with AlarmManager and also receives them when they fire.
 * Each scheduling method builds an Intent aimed back at this class, puts a kind-of-notification
 * number in the "ID_NOTIF" extra, and wraps it in a broadcast PendingIntent. That PendingIntent
 * goes into the shared pendingIntent field, and the private setAlarm, setRepeatingAlarm and
 * setAlarmWithMode helpers read that field, so it must be assigned before one of them is called.
 * onReceive forwards the fired id to SchedulerJobService, or rebuilds every alarm after a device
 * restart. The cancel methods first probe with FLAG_NO_CREATE and cancel only a PendingIntent that
 * already exists.
 */
package inc.com.youbo.dailysupplicationsarabic.main.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import androidx.core.app.AlarmManagerCompat;

import app.rentavia.SupplicationCategory;
import app.util.AlarmTimes;
import app.util.AppUtils;
import app.util.DateFormatUtils;
import app.util.NotificationConstants;
import app.util.PrayerTimeCache;
import app.util.TownUtils;
import app.holiday.calendar.HijriHolidays;
import app.holiday.calendar.Holiday;

import org.joda.time.DateTime;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Cached by getAlarmManager; every public method reassigns it from there before touching
     * alarms.
     */
    private AlarmManager alarmManager;
    /**
     * Hand-off slot between a scheduling method and the private set helpers, which take no
     * PendingIntent argument and always use whatever was stored here last.
     */
    private PendingIntent pendingIntent;

    /**
     * Looks the system service up once and keeps it in the field, so later calls on the same
     * receiver instance reuse it.
     */
    private AlarmManager getAlarmManager(Context context)
    {
        return alarmManager == null
                ? alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)
                : alarmManager;
    }

    /**
     * Weekly alarm with request code 188, due on Friday at 16:00; cancelWeeklyAlarm removes it.
     */
    public void scheduleFridayAlarm(Context context, boolean preserveIfExists)
    {
        alarmManager = getAlarmManager(context);

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Intent matching ignores extras, so the request code 188 passed below is what tells this
        // alarm apart from the others; the extra only tells the receiver which notification to
        // show.
        intent.putExtra("ID_NOTIF", 188);

        // With preserveIfExists, an alarm that is already registered is left untouched, so its
        // first trigger time is not moved.
        if (preserveIfExists && null != PendingIntent.getBroadcast(context, 188, intent, PendingIntent.FLAG_NO_CREATE))
            return;

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for code 188 and rewrites its
        // extras instead of creating a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 188, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves the date within the current week, so the result can lie in the
        // past.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: on Saturday the Friday of the current week has passed, so one week is added and
        // the first trigger is next Friday at 16:00.
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 7);

        // The first trigger time is always in the future here, and the alarm repeats every seven
        // days from it.
        setRepeatingAlarm(calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7);
    }

    /**
     * One-shot alarm with request code 189 at 19:00 on a randomly chosen weekday; it does not
     * repeat, so it only fires again if this method is called again.
     */
    public void scheduleRandomDayAlarm(Context context, boolean preserveIfExists)
    {
        alarmManager = getAlarmManager(context);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", 189);

        if (preserveIfExists && null != PendingIntent.getBroadcast(context, 189, intent, PendingIntent.FLAG_NO_CREATE))
            return;

        pendingIntent = PendingIntent.getBroadcast(context, 189, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        final int todayDay = calendar.get(Calendar.DAY_OF_WEEK);

        // Calendar numbers Sunday as 1 through Saturday as 7. From Sunday to Tuesday the pick is 4
        // to 7, Wednesday to Saturday of the same week; on other days it is any of 1 to 7.
        int randomWeekDay = todayDay <= Calendar.TUESDAY
                ? new Random().nextInt(4) + Calendar.WEDNESDAY
                : new Random().nextInt(7) + Calendar.SUNDAY;

        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time is set before the weekday so that both apply to the chosen day; if that day and
        // hour already passed this week, the next step pushes it a week ahead.
        calendar.set(Calendar.DAY_OF_WEEK, randomWeekDay);

        // Example: on Friday a random pick of Monday lies in the past, so seven days are added and
        // the alarm lands on next Monday at 19:00.
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 7);

        // Plain set, so on newer Android versions the system may deliver it somewhat late.
        setAlarm(calendar.getTimeInMillis());
    }

    /**
     * Removes the one-shot alarm with code 189 that scheduleRandomDayAlarm sets; does nothing if
     * none is registered.
     */
    public void cancelRandomDayAlarm(Context context)
    {
        alarmManager = getAlarmManager(context);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", 189);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which avoids creating
        // one only to cancel it.
        if (null == PendingIntent.getBroadcast(context, 189, intent, PendingIntent.FLAG_NO_CREATE))
            return;

        pendingIntent = PendingIntent.getBroadcast(context, 189, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the holiday alarms, deriving each request code from a key of
     * HijriHolidays.islamicEvents() minus 5555.
     */
    public void cancelHijriAlarms(Context context)
    {
        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        int notifId;
        // cancel holiday alarms
        for (Integer index : HijriHolidays.islamicEvents().keySet())
        {
            // The same Intent object is reused, so this assignment overwrites the extra left by
            // the previous key.
            notifId = index - 5555;
            intent.putExtra("ID_NOTIF", notifId);
            // A code with no pending intent is skipped.
            if (null == PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_NO_CREATE))
                continue;
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Cancels the 29 daily alarms that scheduleMonthAlarms creates.
     */
    public void cancelMonthAlarms(Context context)
    {
        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        int notifId;
        for (int i = 0; i < 29; i++)
        {
            // Codes run from -9999 for i = 0 to -9971 for i = 28, the same range
            // scheduleMonthAlarms uses.
            notifId = i - 9999;
            intent.putExtra("ID_NOTIF", notifId);
            if (null == PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_NO_CREATE))
                continue;
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * For each fasting holiday, sets a one-shot alarm at 19:00 three days before it, using this
     * Hijri year's date or, once that has passed, next year's.
     */
    public void scheduleHijriAlarms(Context context)
    {
        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The user's Hijri day correction is stored as a string preference and parsed here; a
        // value that is not an integer throws NumberFormatException.
        int prefHijriCorrection = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_hijri_correction), "0"));
        // Today's Hijri date with the correction applied; its year picks which holiday lists are
        // loaded.
        DateTime hijriDateNow = HijriHolidays.hijriDaysFromToday(prefHijriCorrection);
        DateTime hijriDateComparison;

        long exactTime, currentTime = Calendar.getInstance().getTimeInMillis();
        final int year = hijriDateNow.getYear();

        // A sparse array keyed by an int, each entry holding a list of holidays; only entries
        // whose isFasting() is true get an alarm.
        final SparseArray<List<Holiday>> noticeHolidays = HijriHolidays.fastingHolidays(year);
        final int nextYear = year + 1;
        // loaded only once a holiday of the current period has already passed
        SparseArray<List<Holiday>> noticeHolidaysRecurring = null;

        int holidayYear;
        for (int pos = 0; pos < noticeHolidays.size(); pos++)
        {
            holidayYear = noticeHolidays.keyAt(pos);
            final List<Holiday> fastingListForYear = noticeHolidays.get(holidayYear);
            for (int holidayPos = 0; holidayPos < fastingListForYear.size(); holidayPos++)
            {
                Holiday holiday = fastingListForYear.get(holidayPos);
                final boolean fastingReminder = holiday.isFasting();
                if (!fastingReminder)
                    continue;

                int notifId = holiday.getDayOffset() - 5555;
                intent.putExtra("ID_NOTIF", notifId);
                // The request code comes from the holiday's day offset minus 5555, so two holidays
                // with the same offset share one alarm slot and the later one wins.
                pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Example: a holiday on day 10 of a month gives a reminder on day 7 of that Hijri
                // month at 19:00:00.
                hijriDateComparison = fastingListForYear.get(holidayPos).getDate().minusDays(3).toDateTimeAtStartOfDay().withHourOfDay(19).withMinuteOfHour(0).withSecondOfMinute(0);

                // A positive result means the reminder moment for this year is already behind
                // today's Hijri date, so the same list entry is looked up in next year's holidays
                // instead.
                if (hijriDateNow.compareTo(hijriDateComparison) > 0)
                {
                    // The next-year list is loaded at most once per call, and only when a holiday
                    // in the current list has already passed.
                    if (null == noticeHolidaysRecurring)
                        noticeHolidaysRecurring = HijriHolidays.fastingHolidays(nextYear);
                    hijriDateComparison = noticeHolidaysRecurring.get(holidayYear).get(holidayPos).getDate().minusDays(3).toDateTimeAtStartOfDay().withHourOfDay(19).withMinuteOfHour(0).withSecondOfMinute(0);
                }
                // Converts the chosen Hijri moment back to a Gregorian instant with the same
                // correction, and the alarm is set only if that instant is still ahead.
                exactTime = HijriHolidays.hijriToGregorian(hijriDateComparison, prefHijriCorrection).getMillis();
                if (exactTime > currentTime)
                    setAlarm(exactTime);
            }
        }
    }

    /**
     * From the first day of Ramadan, sets one one-shot alarm per day at 15:00 for 29 days; days
     * already past are skipped.
     */
    public void scheduleMonthAlarms(Context context)
    {
        alarmManager = getAlarmManager(context);
        int notifId;
        long exactTime, currentTime = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(context, AlarmReceiver.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int prefHijriCorrection = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_hijri_correction), "0"));
        // Ramadan's start is converted to a Gregorian date and fixed at 15:00:00; each loop step
        // then adds i whole days to it.
        DateTime currentMonth = HijriHolidays.hijriToGregorian(HijriHolidays.ramadanStart(prefHijriCorrection), prefHijriCorrection).withHourOfDay(15).withMinuteOfHour(0).withSecondOfMinute(0);
        for (int i = 0; i < 29; i++)
        {
            // Same code range as cancelMonthAlarms, so each day keeps its own alarm: day i = 0
            // gets -9999, day i = 28 gets -9971.
            notifId = i - 9999;
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Example: i = 3 is the fourth day of Ramadan at 15:00.
            exactTime = currentMonth.plusDays(i).getMillis();
            if (exactTime > currentTime)
                setAlarm(exactTime);
        }
    }

    /**
     * Sets a single alarm with request code -10000 at 19:00 three days before Ramadan, at most
     * once per Hijri year as long as the preference below has not been set to false.
     */
    public void scheduleProposalAlarm(Context context)
    {
        alarmManager = getAlarmManager(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int prefHijriCorrection = Integer.parseInt(prefs.getString(context.getString(R.string.key_hijri_correction), "0"));
        DateTime hijriDateNow = HijriHolidays.hijriDaysFromToday(prefHijriCorrection);
        int hijriYear = hijriDateNow.getYear();

        // The key is the fixed prefix with the Hijri year appended and no separator; a missing key
        // counts as true, so the alarm is scheduled until something stores false for that year.
        boolean proposalHasntBeenShown = prefs.getBoolean(String.format(Locale.US, "%s%d", "PREF_CAN_SHOW_PROPOSAL", hijriYear), true);
        if (!proposalHasntBeenShown)
            return;

        long exactTime, currentTime;
        // Three days before the corrected Ramadan start, at 19:00:00.
        DateTime proposalTime = HijriHolidays.ramadanStart(prefHijriCorrection).minusDays(3).withHourOfDay(19).withMinuteOfHour(0).withSecondOfMinute(0);
        int notifId;
        // Only a proposal moment still ahead of today's Hijri date is scheduled; otherwise the
        // method ends without touching alarms.
        if (proposalTime.compareTo(hijriDateNow) > 0)
        {
            currentTime = Calendar.getInstance().getTimeInMillis();

            Intent intent = new Intent(context, AlarmReceiver.class);
            notifId = -10000;
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            exactTime = proposalTime.getMillis();
            // A second check against the wall clock, so a moment already past is never handed to
            // AlarmManager.
            if (exactTime > currentTime)
            {
                setAlarm(exactTime);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A restart drops every alarm; they are set again from the settings and the database.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppUtils.rescheduleAllNotifications(context, false, true, false);
            return;
        }
        // Every alarm set in this class carries this extra; -1 reaches the service only for an
        // intent that lacks it.
        final int id = intent.getIntExtra("ID_NOTIF", -1);
        // notification can be shown now
        Intent intentAlarmService = new Intent(context, SchedulerJobService.class);
        // pass id to specify what kind of notification it is
        intentAlarmService.putExtra("ID_NOTIF", id);
        // The work is handed to a job service instead of being done inside onReceive, which has
        // only a short time to run.
        SchedulerJobService.enqueue(context, intentAlarmService);
    }

    /**
     * Sets repeating daily alarms at fixed hours with a random minute: three hours when pos is 3,
     * five hours for any other value.
     */
    public void scheduleDailyTimes(Context context, int pos)
    {
        alarmManager = getAlarmManager(context);

        // With pos 3 only codes 182 to 184 are used; otherwise 182 to 186, the range
        // cancelDailyTimes clears.
        int[] dailyTimes = {10, 15, 20};
        if (pos != 3)
            dailyTimes = new int[] {8, 11, 14, 17, 20};

        Intent intent = new Intent(context, AlarmReceiver.class);
        Random random = new Random();

        int notifId;
        int index = 0;
        Calendar calendar;
        for (int time : dailyTimes)
        {
            // Each hour gets its own request code in the order of the array: 8 o'clock gets 182,
            // 20 o'clock gets 186 in the five-hour set.
            notifId = index + 182;
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time);
            // Minute 0 to 53, drawn once per call; the alarm keeps that minute every day until it
            // is scheduled again.
            calendar.set(Calendar.MINUTE, random.nextInt(54));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Example: at 15:10 a 14:37 slot has passed, so its first trigger is tomorrow at
            // 14:37; a 17:05 slot fires today.
            if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);

            setRepeatingAlarm(calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
            index += 1;
        }
    }

    /**
     * Removes the weekly Friday alarm with code 188.
     */
    public void cancelWeeklyAlarm(Context context)
    {
        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", 188);
        if (null == PendingIntent.getBroadcast(context, 188, intent, PendingIntent.FLAG_NO_CREATE))
            return;
        pendingIntent = PendingIntent.getBroadcast(context, 188, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Clears codes 182 to 186, which covers both the three-slot and the five-slot layout of
     * scheduleDailyTimes.
     */
    public void cancelDailyTimes(Context context)
    {
        alarmManager = getAlarmManager(context);
        int notifId;
        // A fresh Intent is built for each code; only codes that have a registered PendingIntent
        // are cancelled.
        for (int i = 0; i < 5; i++)
        {
            notifId = i + 182;
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("ID_NOTIF", notifId);
            if (null == PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_NO_CREATE))
                continue;
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Sets or cancels the single Ramadan offset alarm, request code 0 minus 55558565, taken from
     * the first column of the prayer table plus minutesToAdd.
     */
    private void scheduleAdjustedAlarm(Context context, boolean isRamadanToday, boolean isRamadanTomorrow
            , int minutesToAdd, double lat, double lng, int calcMethod, int juristicMethod, String offsets, boolean isExactTime)
    {

        // Outside Ramadan today and tomorrow, or with no offset, the method returns before
        // touching any alarm, so an alarm set earlier stays registered.
        if ((!isRamadanToday && !isRamadanTomorrow) || minutesToAdd == 0)
            return;

        // Row 1 holds today's times and row 2 tomorrow's, as the dates paired with them below
        // show; column 0 is the time used here.
        final String[][] prayerTableCache = PrayerTimeCache.getInstance(context).getTimes(lat, lng, calcMethod, juristicMethod, offsets, false);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // imsak for today
        final long currentTime = calendar.getTimeInMillis();
        SparseArray<Calendar> adjustedTimesMap = new SparseArray<>();

        Calendar imsak = (Calendar) calendar.clone();
        // Times come as strings that DateFormatUtils splits into hour and minute.
        String time = prayerTableCache[1][0];
        imsak.set(Calendar.MINUTE, DateFormatUtils.getMinute(time));
        imsak.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(time));
        imsak.add(Calendar.MINUTE, minutesToAdd);

        // imsak for tomorrow
        if (isRamadanToday && currentTime < imsak.getTimeInMillis())
        {
            // Today's adjusted time is still ahead and today is in Ramadan, so it is used.
            adjustedTimesMap.put(0, imsak);
        }
        else if (isRamadanTomorrow)
        {
            // Either today's time has passed or today is not Ramadan, so tomorrow's row 2 time on
            // tomorrow's date is used.
            imsak = (Calendar) calendar.clone();
            imsak.add(Calendar.DATE, 1);
            time = prayerTableCache[2][0];
            imsak.set(Calendar.MINUTE, DateFormatUtils.getMinute(time));
            imsak.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(time));
            imsak.add(Calendar.MINUTE, minutesToAdd);
            adjustedTimesMap.put(0, imsak);
        }
        else
        {
            // Ramadan today but the time has passed and tomorrow is not Ramadan: the null entry
            // makes the loop below cancel the alarm.
            adjustedTimesMap.put(0, null);
        }

        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);

        int notifId;
        for (int i = 0; i < adjustedTimesMap.size(); i++)
        {
            // The only key is 0, so the request code is always -55558565.
            notifId = adjustedTimesMap.keyAt(i) - 55558565;
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A null entry means cancel; any other entry is scheduled with the user's exact-time
            // setting.
            if (null == adjustedTimesMap.valueAt(i))
                alarmManager.cancel(pendingIntent);
            else
                setAlarmWithMode(adjustedTimesMap.valueAt(i).getTimeInMillis(), isExactTime);
        }
    }

    /**
     * Reads the Ramadan state and exact-time flag from preferences, then passes them on to
     * scheduleAdjustedAlarm together with the given offset and location.
     */
    private void scheduleOffsetAlarm(Context context, int minutesToAdd, double lat, double lng, int calcMethod, int juristicMethod, String offsets)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int prefHijriCorrection = Integer.parseInt(prefs.getString(context.getString(R.string.key_hijri_correction), "0"));
        final boolean isRamadanToday = HijriHolidays.isRamadanMonth(prefHijriCorrection);
        final boolean isRamadanTomorrow = HijriHolidays.isRamadanTomorrow(prefHijriCorrection);

        boolean isExactTime = prefs.getBoolean(context.getResources().getString(R.string.key_exact_time), false);

        scheduleAdjustedAlarm(context, isRamadanToday, isRamadanTomorrow, minutesToAdd, lat, lng, calcMethod, juristicMethod, offsets, isExactTime);
    }

    /**
     * Recomputes the Ramadan offset alarm from stored preferences alone: town coordinates,
     * calculation method and manual prayer changes.
     */
    public void scheduleImsakAlarm(Context context, String offsets)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int prefHijriCorrection = Integer.parseInt(prefs.getString(context.getString(R.string.key_hijri_correction), "0"));
        final boolean isRamadanToday = HijriHolidays.isRamadanMonth(prefHijriCorrection);
        final boolean isRamadanTomorrow = HijriHolidays.isRamadanTomorrow(prefHijriCorrection);
        final List<Integer> deltaTimes = AppUtils.parseUnderscoreIntList(offsets);
        // The first value of the list is negated, so a first value of 10 moves the alarm 10
        // minutes earlier.
        int minutesToAdd = -deltaTimes.get(0);

        // Element 0 is passed as latitude and element 1 as longitude.
        final double[] coordinates = TownUtils.parseCoordinates(prefs.getString(context.getString(R.string.key_choose_town), null));
        final int calcMethod = Integer.parseInt(prefs.getString(context.getString(R.string.key_calc_method), "0"));
        final int juristicMethod = Integer.parseInt(prefs.getString(context.getString(R.string.key_juristic_method), "0"));
        String manualOffsets = prefs.getString(context.getString(R.string.key_manual_change_prayer), context.getString(R.string.manual_adjs_default_value));

        boolean isExactTime = prefs.getBoolean(context.getResources().getString(R.string.key_exact_time), false);

        scheduleAdjustedAlarm(context, isRamadanToday, isRamadanTomorrow, minutesToAdd, coordinates[0], coordinates[1], calcMethod, juristicMethod, manualOffsets, isExactTime);
    }

    /**
     * Reschedules one prayer alarm by position, then refreshes the Ramadan offset alarm with the
     * same settings.
     */
    public void reschedulePrayerAlarm(Context context, double lat, double lng, int prayerPos)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final int calcMethod = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_calc_method), "0"));
        final int juristicMethod = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_juristic_method), "0"));
        String manualOffsets = prefs.getString(context.getResources().getString(R.string.key_manual_change_prayer), context.getResources().getString(R.string.manual_adjs_default_value));

        // The calculation settings read above are shared by both calls, so the prayer alarm and
        // the offset alarm use the same table.
        scheduleSinglePrayerAlarm(context, lat, lng, calcMethod, juristicMethod, manualOffsets, prayerPos);

        // ramadan schedule if needed
        String imsakIftarPreferences = prefs.getString(context.getString(R.string.key_imsak_iftar_adjs), context.getString(R.string.imsak_iftar_adjs_default_value));
        List<Integer> deltaTimes = AppUtils.parseUnderscoreIntList(imsakIftarPreferences);
        // Same rule as in scheduleImsakAlarm: the first adjustment is negated into minutes to add.
        int minutesToAdd = -deltaTimes.get(0);
        scheduleOffsetAlarm(context, minutesToAdd, lat, lng, calcMethod, juristicMethod, manualOffsets);
    }

    /**
     * Schedules all prayer alarms for the given location, then the Ramadan offset alarm, using
     * stored calculation settings.
     */
    public void scheduleDefaultPrayerAlarms(Context context, double lat, double lng)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final int calcMethod = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_calc_method), "0"));
        final int juristicMethod = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_juristic_method), "0"));
        String manualOffsets = prefs.getString(context.getResources().getString(R.string.key_manual_change_prayer), context.getResources().getString(R.string.manual_adjs_default_value));

        schedulePrayerAlarms(context, lat, lng, calcMethod, juristicMethod, manualOffsets);

        // ramadan schedule if needed
        String imsakIftarPreferences = prefs.getString(context.getString(R.string.key_imsak_iftar_adjs), context.getString(R.string.imsak_iftar_adjs_default_value));
        List<Integer> deltaTimes = AppUtils.parseUnderscoreIntList(imsakIftarPreferences);
        int minutesToAdd = -deltaTimes.get(0);
        scheduleOffsetAlarm(context, minutesToAdd, lat, lng, calcMethod, juristicMethod, manualOffsets);
    }

    // notifies a single prayer
    private void scheduleSinglePrayerAlarm(Context context, double lat, double lng, int calcMethod, int juristicMethod, String manualOffsets, int position)
    {
        // get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Chooses between an alarm-clock alarm and an exact-while-idle alarm in setAlarmWithMode.
        boolean isExactTime = prefs.getBoolean(context.getResources().getString(R.string.key_exact_time), false);

        final int defaultNotificationIndex = context.getResources().getInteger(R.integer.default_notification_index);
        final int noNotificationVal = context.getResources().getInteger(R.integer.no_notification_index);
        // The default for a position with no stored value comes from TownUtils, given the "no
        // notification" and default values.
        int notificationIndex = prefs.getInt(NotificationConstants.ACTIVATION_KEYS[position], TownUtils.resolveNotificationIndex(position, noNotificationVal, defaultNotificationIndex));

        // check if alarm notification is shown by the user, instead of inflating unnecessary
        if (notificationIndex != noNotificationVal)
        {
            String[][] prayerTableCache;
            // get prayer time table
            int day = 2;
            // Only row 2 is read here, placed on today's date first and then moved forward by
            // whole days.
            prayerTableCache = PrayerTimeCache.getInstance(context).getTimes(lat, lng, calcMethod, juristicMethod, manualOffsets, false);

            Calendar timeNow = Calendar.getInstance();
            long time, currentTimeMilisec = timeNow.getTimeInMillis();
            timeNow.set(Calendar.SECOND, 0);
            timeNow.set(Calendar.MILLISECOND, 0);

            // Seconds and milliseconds are already zero, so the trigger lands on the exact minute
            // from the table.
            timeNow.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(prayerTableCache[day][position]));
            timeNow.set(Calendar.MINUTE, DateFormatUtils.getMinute(prayerTableCache[day][position]));
            time = timeNow.getTimeInMillis();


            // A result closer than 20 hours is pushed a day further. Example at 10:00: a 12:00
            // time becomes tomorrow 12:00, 26 hours ahead; a 05:00 time is past, becomes tomorrow
            // 05:00, only 19 hours ahead, so it moves one more day to 43 hours.
            long maximumDifference = TimeUnit.HOURS.toMillis(20);
            if (time < currentTimeMilisec ||
                    (time - currentTimeMilisec) < maximumDifference)
            {
                timeNow.add(Calendar.DAY_OF_MONTH, 1);
                time = timeNow.getTimeInMillis();

                // after adding one day if the time is
                // still within the next 20 max hours, add one more day
                if ((time - currentTimeMilisec) < maximumDifference)
                {
                    // At most two days are added, so the trigger is at most about two days ahead.
                    timeNow.add(Calendar.DAY_OF_MONTH, 1);
                    time = timeNow.getTimeInMillis();
                }
            }


            alarmManager = getAlarmManager(context);
            Intent intent = new Intent(context, AlarmReceiver.class);

            // Request code 190 plus the alarm index, the same formula schedulePrayerAlarms and
            // cancelPrayerAlarms use, so rescheduling one prayer replaces its earlier alarm.
            int notifId = 190 + AlarmTimes.getAlarmIndex(position);
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setAlarmWithMode(time, isExactTime);
        }
    }

    // notifies the rest of prayers: today's times that are still ahead, otherwise the ones of the next day
    public void schedulePrayerAlarms(Context context, double lat, double lng, int calcMethod, int juristicMethod, String manualOffsets)
    {
        // get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isExactTime = prefs.getBoolean(context.getResources().getString(R.string.key_exact_time), false);

        // get prayer time table
        final String[][] prayerTableCache = PrayerTimeCache.getInstance(context).getTimes(lat, lng, calcMethod, juristicMethod, manualOffsets, false);

        // get default notification index
        final int defaultNotificationIndex = context.getResources().getInteger(R.integer.default_notification_index);
        final int noNotificationVal = context.getResources().getInteger(R.integer.no_notification_index);

        // provide sparse array to identify individual prayer for today and tomorrow
        SparseArray<Calendar> adjustedTimesMap = new SparseArray<>();

        // Taken before timeNow's seconds are cleared, so comparisons below use the precise current
        // instant.
        long time, currentTimeMilisec = Calendar.getInstance().getTimeInMillis();

        Calendar timeNow = Calendar.getInstance();
        timeNow.set(Calendar.SECOND, 0);
        timeNow.set(Calendar.MILLISECOND, 0);

        // Row 1's first time on today's date is the upper bound for the row 0 pass below.
        Calendar fajr = Calendar.getInstance();
        fajr.setTime(timeNow.getTime());
        String time2 = prayerTableCache[1][0];
        fajr.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(time2));
        fajr.set(Calendar.MINUTE, DateFormatUtils.getMinute(time2));
        long comparisonTime = fajr.getTimeInMillis();

        // keep the times of the first row that lie between now and the reference time
        for (int i = 1; i < prayerTableCache[0].length; i++)
        {
            // timeNow is reused for every column, so each step sets both hour and minute before
            // reading it.
            timeNow.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(prayerTableCache[0][i]));
            timeNow.set(Calendar.MINUTE, DateFormatUtils.getMinute(prayerTableCache[0][i]));

            time = timeNow.getTimeInMillis();

            // A row 0 time on today's date is kept only if it lies after now and before row 1's
            // first time; its column is then skipped in the next loop.
            if ((time < comparisonTime) && time > currentTimeMilisec)
            {
                Calendar date = Calendar.getInstance();
                date.setTime(timeNow.getTime());
                adjustedTimesMap.put(i, date);
            }
        }

        Calendar prevCalendar = Calendar.getInstance();
        boolean adjustedTomorrow = false, hasPrevCalendar = false;

        // Walks row 1 in column order, assigning each column still missing a trigger to today or
        // tomorrow.
        for (int i = 0; i < prayerTableCache[1].length; i++)
        {
            // prevent duplicates
            if (adjustedTimesMap.indexOfKey(i) >= 0) continue;

            timeNow.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(prayerTableCache[1][i]));
            timeNow.set(Calendar.MINUTE, DateFormatUtils.getMinute(prayerTableCache[1][i]));
            time = timeNow.getTimeInMillis();

            final Calendar currentCalendar = Calendar.getInstance();

            // While the columns keep rising in time, each one is today's time if still ahead, else
            // tomorrow's row 2 time. The first column earlier than the one before is taken as past
            // midnight, and it and every later column go to tomorrow.
            if (!adjustedTomorrow && (!hasPrevCalendar || time >= prevCalendar.getTimeInMillis()))
            {
                if (time > currentTimeMilisec)
                {
                    currentCalendar.setTime(timeNow.getTime());
                    adjustedTimesMap.put(i, currentCalendar);
                }
                else
                {
                    // Built from the current time plus one day, then overwritten with row 2's hour
                    // and minute. Example at 13:00: a 04:30 column becomes tomorrow at row 2's
                    // first time.
                    currentCalendar.add(Calendar.DATE, 1);
                    currentCalendar.set(Calendar.SECOND, 0);
                    currentCalendar.set(Calendar.MILLISECOND, 0);

                    currentCalendar.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(prayerTableCache[2][i]));
                    currentCalendar.set(Calendar.MINUTE, DateFormatUtils.getMinute(prayerTableCache[2][i]));
                    adjustedTimesMap.put(i, currentCalendar);
                }
            }
            else
            {
                // Once set, every remaining column takes this branch, using row 1's time moved one
                // day forward.
                adjustedTomorrow = true;
                currentCalendar.setTime(timeNow.getTime());
                currentCalendar.add(Calendar.DATE, 1);
                adjustedTimesMap.put(i, currentCalendar);
            }

            // Remembers this column's time for the rising-order check on the next column.
            prevCalendar.setTime(timeNow.getTime());
            hasPrevCalendar = true;
        }

        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);

        int position;
        for (int i = 0; i < adjustedTimesMap.size(); i++)
        {
            position = adjustedTimesMap.keyAt(i);
            int alarmIndex = AlarmTimes.getAlarmIndex(position);
            // A stored activation value per position, with the same default as
            // scheduleSinglePrayerAlarm.
            int notifValue = prefs.getInt(NotificationConstants.ACTIVATION_KEYS[position], TownUtils.resolveNotificationIndex(position, noNotificationVal, defaultNotificationIndex));
            int notifId = alarmIndex + 190;
            intent.putExtra("ID_NOTIF", notifId);
            pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A prayer the user switched off has its alarm cancelled instead of set;
            // FLAG_UPDATE_CURRENT above reuses or creates the PendingIntent first.
            if (notifValue == noNotificationVal)
            {
                alarmManager.cancel(pendingIntent);
                // For alarm index 3 only, both date preferences are reset to the string "D" when
                // it is switched off.
                if (alarmIndex == 3)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(context.getResources().getString(R.string.key_date_last_prayer_notif), "D");
                    editor.putString(context.getResources().getString(R.string.key_date_last_prayer_activation), "D");
                    editor.apply();
                }
            }
            else
            {
                setAlarmWithMode(adjustedTimesMap.valueAt(i).getTimeInMillis(), isExactTime);
                if (alarmIndex == 3)
                {
                    // For alarm index 3 only, today's date is stored as yyyy-MM-dd in US locale
                    // when its alarm is set.
                    String stringDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                    prefs.edit().putString(context.getString(R.string.key_date_last_prayer_activation), stringDate).apply();
                }
            }
        }
    }

    /**
     * Cancels the prayer alarms whose codes are 190 plus each given index, so callers must pass
     * the values AlarmTimes.getAlarmIndex produced, not table positions.
     */
    public void cancelPrayerAlarms(Context context, int[] indices)
    {
        alarmManager = getAlarmManager(context);
        int id;
        for (int index : indices)
        {
            // Codes with no registered PendingIntent are skipped below.
            id = 190 + index;
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("ID_NOTIF", id);
            if (null == PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE))
                continue;

            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Uses the pendingIntent field, so the caller must have just assigned it.
     */
    private void setAlarmWithMode(long time, boolean isExactTime)
    {
        // When exact time is on, the alarm is set as an alarm clock, and the same PendingIntent is
        // also passed as the intent to show for it; otherwise it is an exact RTC_WAKEUP alarm
        // allowed to fire in idle mode.
        if (isExactTime)
            AlarmManagerCompat.setAlarmClock(alarmManager, time, pendingIntent, pendingIntent);
        else
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Wall-clock repeating alarm that wakes the device; on newer Android versions repeating alarms
     * are inexact.
     */
    private void setRepeatingAlarm(long time, long period)
    {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, period, pendingIntent);
    }

    /**
     * One-shot wall-clock alarm that wakes the device; on newer Android versions it may be
     * delivered late.
     */
    private void setAlarm(long time)
    {
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    public void scheduleDailyAlarm(Context context, SupplicationCategory category, boolean preserveIfExists)
    {
        // Categories whose hour key is -1 have no daily alarm, and cancelDailyAlarm
        // skips them the same way.
        int hourKeyRes = category.getHourKeyRes(0);
        // Categories without an hour preference have no daily alarm; cancelDailyAlarm returns on
        // the same check.
        if (-1 == hourKeyRes)
            return;

        alarmManager = getAlarmManager(context);
        Resources resources = context.getResources();
        int notifId = category.getGroupId(0);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", notifId);

        // The category's group id serves as both request code and extra, so each category keeps
        // one daily alarm.
        if (preserveIfExists && null != PendingIntent.getBroadcast(context, category.getGroupId(0), intent, PendingIntent.FLAG_NO_CREATE))
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currentTimeString = prefs.getString(resources.getString(hourKeyRes), resources.getString(category.getDefaultTimeRes(0)));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(currentTimeString));
        calendar.set(Calendar.MINUTE, DateFormatUtils.getMinute(currentTimeString));

        Calendar currentTime = Calendar.getInstance();

        // A time earlier than now moves to tomorrow, so the first trigger is not in the past.
        if (calendar.getTimeInMillis() < currentTime.getTimeInMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Seconds and milliseconds are cleared only after the comparison, so the alarm fires at
        // the start of the chosen minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        pendingIntent = PendingIntent.getBroadcast(context, category.getGroupId(0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setRepeatingAlarm(calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);

        // The morning category also records today's date as yyyy-MM-dd under its activation key.
        if (category.equals(SupplicationCategory.MORNING))
        {
            String stringDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            prefs.edit().putString(context.getString(R.string.key_date_last_daily_activation), stringDate).apply();
        }
    }

    /**
     * Sets a user-defined alarm: a one-shot on a given date, or a repeating one that starts daily
     * or on a weekday and repeats every alarmRepeatTime milliseconds.
     */
    public void scheduleCustomAlarm(Context context, long id, int pos, long alarmRepeatTime, int dayNotif, String startTime, String specificDate)
    {
        alarmManager = getAlarmManager(context);

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(startTime));
        calendar.set(Calendar.MINUTE, DateFormatUtils.getMinute(startTime));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar currentTime = Calendar.getInstance();

        Intent intent = new Intent(context, AlarmReceiver.class);
        // The extra is the position plus 200, while the request code below comes from id, so the
        // id alone picks which alarm is replaced.
        intent.putExtra("ID_NOTIF", pos + 200);

        // The long id is narrowed to int, so only its low 32 bits pick the alarm.
        pendingIntent = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 100: one specific date, 101: every day, otherwise a day of the week
        if (dayNotif == 100)
        {
            // Calendar.MONTH counts from 0 for January, and date[1] is used exactly as returned,
            // as is date[0] for the day and date[2] for the year.
            int[] date = AppUtils.parseDateParts(specificDate);
            calendar.set(Calendar.DAY_OF_MONTH, date[0]);
            calendar.set(Calendar.MONTH, date[1]);
            calendar.set(Calendar.YEAR, date[2]);
            // A specific date already past cancels any alarm with this id instead of firing it at
            // once.
            if (calendar.getTimeInMillis() < currentTime.getTimeInMillis())
                alarmManager.cancel(pendingIntent);
            else
                setAlarm(calendar.getTimeInMillis());
        }
        else
        {
            if (dayNotif == 101)
            {
                if (calendar.getTimeInMillis() < currentTime.getTimeInMillis())
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            else
            {
                // Any other value is used as a Calendar weekday, 1 for Sunday to 7 for Saturday; a
                // day already past this week moves one week ahead.
                calendar.set(Calendar.DAY_OF_WEEK, dayNotif);
                if (calendar.getTimeInMillis() < currentTime.getTimeInMillis())
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
            // The repeat period comes from the caller and is not checked here; both the daily and
            // the weekday case use it.
            setRepeatingAlarm(calendar.getTimeInMillis(), alarmRepeatTime);
        }
    }

    /**
     * Removes a custom alarm by the same narrowed id used in scheduleCustomAlarm; the position
     * extra does not take part in matching.
     */
    public void cancelAlarm(Context context, long id, int position)
    {
        alarmManager = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", position);

        if (null == PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_NO_CREATE))
            return;

        pendingIntent = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels a category's daily alarm if one is registered.
     */
    public void cancelDailyAlarm(Context context, SupplicationCategory category)
    {
        if (-1 == category.getHourKeyRes(0))
            return;

        alarmManager = getAlarmManager(context);

        int notifId = category.getGroupId(0);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID_NOTIF", category.getGroupId(0));

        if (null == PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_NO_CREATE))
            return;

        pendingIntent = PendingIntent.getBroadcast(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);

        // For the morning category both date preferences are reset to "D", mirroring the date
        // scheduleDailyAlarm writes.
        if (category.equals(SupplicationCategory.MORNING))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getString(R.string.key_date_last_daily_notif), "D");
            editor.putString(context.getString(R.string.key_date_last_daily_activation), "D");
            editor.apply();
        }
    }
}

/*
 * Keeps one process-wide copy of the calculated prayer time strings for yesterday, today and
 * tomorrow, plus the next-prayer schedule built from them. getTimes and getSchedule are the entry
 * points, and both recompute lazily when the calendar day, the timezone offset or the clock's
 * position against the cached next prayer changes. loadTimes fills the three-day table and drops
 * the schedule. computeSchedule always refreshes the table through getTimes before it builds a new
 * schedule.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for the prayer times of yesterday, today and tomorrow and for the schedule of the next prayer.
 */
public class PrayerTimeCache {
    private static PrayerTimeCache instance;
    private String[][] dayStrings = null; // times for yesterday,today,tomorrow
    /**
     * Set to today's time of the slot before the next prayer; a request earlier than this means
     * the clock went back, so the schedule is rebuilt.
     */
    private Calendar expiresAt = null; // schedule is recomputed for times before this
    private PrayerSchedule cachedSchedule = null;
    private Context appContext;
    /**
     * Day and year are compared as a pair, so the same day number in another year still counts as
     * a new day.
     */
    private int cachedDayOfYear = -1;
    private int cachedYear = -1;
    /**
     * After clear() this is NaN, and NaN != x is always true, so both staleness checks reload.
     */
    private double cachedTimezoneOffset = Double.NaN; // timezone offset the cached times were computed with

    private PrayerTimeCache(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the activity or service that first asked for it.
        appContext = context.getApplicationContext();
    }

    public static PrayerTimeCache getInstance(Context context) {
        if (instance == null) instance = new PrayerTimeCache(context);
        return instance;
    }

    /**
     * Computes today's row first, then moves the passed Calendar back one day and forward two,
     * which leaves the caller's Calendar on tomorrow. The rows are stored as yesterday, today,
     * tomorrow, and the schedule is dropped because it came from the old table.
     */
    private void loadTimes(Calendar c, double latitude, double longitude, int CALC_METHOD, int ASR_METHOD, String prayMinutesCorrect) {
        cachedDayOfYear = c.get(Calendar.DAY_OF_YEAR);
        cachedYear = c.get(Calendar.YEAR);
        cachedTimezoneOffset = AppUtils.getTimezoneOffsetHours(c.getTime());
        ArrayList<Integer> minutesCorrect = AppUtils.parseColonIntList(prayMinutesCorrect);
        String[] dailyTimes = PrayerTimeCalculator.calculateTimes(c.getTime(), latitude, longitude, CALC_METHOD, ASR_METHOD, minutesCorrect);
        c.add(Calendar.DATE, -1);
        String[] dailyTimesYesterday = PrayerTimeCalculator.calculateTimes(c.getTime(), latitude, longitude, CALC_METHOD, ASR_METHOD, minutesCorrect);
        c.add(Calendar.DATE, 2);
        String[] dailyTimesTomorrow = PrayerTimeCalculator.calculateTimes(c.getTime(), latitude, longitude, CALC_METHOD, ASR_METHOD, minutesCorrect);
        dayStrings = new String[][]{dailyTimesYesterday, dailyTimes, dailyTimesTomorrow};
        cachedSchedule = null;
        WidgetUpdater.updateCompactWidget(appContext);
    }

    /**
     * With reload set, everything is cleared and recomputed for the current moment; otherwise
     * refreshToday rebuilds the table only when it is stale.
     */
    public String[][] getTimes(double latitude, double longitude, int CALC_METHOD, int ASR_METHOD, String prayMinutesCorrect, boolean reload) {
        if (!reload) refreshToday(latitude, longitude, CALC_METHOD, ASR_METHOD, prayMinutesCorrect);
        else {
            clear();
            loadTimes(Calendar.getInstance(), latitude, longitude, CALC_METHOD, ASR_METHOD, prayMinutesCorrect);
        }
        return dayStrings;
    }

    private void clear() {
        cachedSchedule = null;
        dayStrings = null;
        expiresAt = null;
        cachedDayOfYear = -1;
        cachedYear = -1;
        cachedTimezoneOffset = Double.NaN;
    }

    private void refreshToday(double latitude, double longitude, int CALC_METHOD, int ASR_METHOD, String prayMinutesCorrect) {
        Calendar c = Calendar.getInstance();
        boolean dayChanged = isDifferentDay(c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.YEAR));
        // Also stale when no table exists yet or when the current timezone offset differs from the
        // one the times were computed with.
        boolean dateMismatch = (dayStrings == null || cachedTimezoneOffset != AppUtils.getTimezoneOffsetHours(c.getTime()));
        if (dayChanged || dateMismatch) loadTimes(c, latitude, longitude, CALC_METHOD, ASR_METHOD, prayMinutesCorrect);
    }

    /**
     * The checks use the passed time c, but computeSchedule always works from the current clock. A
     * rebuild happens when there is no schedule, c is on another day, c has reached the cached
     * next prayer, c is before expiresAt, or the offset changed.
     */
    public PrayerSchedule getSchedule(Calendar c, double latitude, double longitude, int CALC_METHOD, int ASR_METHOD, String prayMinutesCorrect) {
        boolean dayChanged = isDifferentDay(c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.YEAR));
        boolean pastNext = (cachedSchedule == null || c.getTimeInMillis() >= cachedSchedule.nextTime.getTimeInMillis());
        boolean beforeExpiresAt = (expiresAt != null && c.getTimeInMillis() < expiresAt.getTimeInMillis());
        boolean dateMismatch = (cachedTimezoneOffset != AppUtils.getTimezoneOffsetHours(c.getTime()));
        if (cachedSchedule == null || dayChanged || beforeExpiresAt || pastNext || dateMismatch) computeSchedule(latitude, longitude, CALC_METHOD, ASR_METHOD, prayMinutesCorrect);
        return cachedSchedule;
    }

    private boolean isDifferentDay(int dayOfYear, int year) {
        return cachedDayOfYear != dayOfYear || cachedYear != year;
    }

    private void computeSchedule(double latitude, double longitude, int CALC_METHOD, int ASR_METHOD, String prayMinutesCorrect) {
        expiresAt = null;
        String[][] dayStrs = getTimes(latitude, longitude, CALC_METHOD, ASR_METHOD, prayMinutesCorrect, false);
        List<LinkedHashMap<Integer, Calendar>> dayEntries = PrayerTimeCalculator.buildTimeMaps(dayStrs);
        LinkedHashMap<Integer, Calendar> prayTimes = dayEntries.get(1);
        LinkedHashMap<Integer, Calendar> tomorrowPrayTimes = dayEntries.get(2);
        // Real entries fill the slot given by their key; slot 6 also holds the fallback next
        // prayer below.
        HourMinute[] prayHours = new HourMinute[7];
        Calendar now = Calendar.getInstance();
        Calendar nextTime = null;
        int nextPray = -1;
        boolean doTestFront = false;
        boolean doTestEnd = false;
        Calendar cTmp = Calendar.getInstance();
        cTmp.set(Calendar.SECOND, 0);
        cTmp.set(Calendar.MILLISECOND, 0);
        int prayNum = 0;
        // The entry keyed -1 marks a position in the ordered map, and the first real entry after
        // it becomes the next prayer. A -1 in last place sets nothing and leaves the search to
        // tomorrow's map.
        for (Map.Entry<Integer, Calendar> e : prayTimes.entrySet()) {
            int pn = e.getKey();
            Calendar time = e.getValue();
            if (pn != -1) {
                if (doTestEnd) {
                    nextPray = pn;
                    nextTime = time;
                    doTestEnd = false;
                }
                prayHours[pn] = new HourMinute(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
            }
            else if (prayNum < prayTimes.size() - 1) {
                doTestEnd = true;
                doTestFront = true;
            }
            prayNum++;
        }
        // A -1 marker in tomorrow's map is followed only if today's map had none before its end. A
        // slot whose time, placed on today's date, is already past is replaced by tomorrow's time,
        // so a 05:10 slot checked at 21:00 takes tomorrow's value.
        if (tomorrowPrayTimes.size() > 1) {
            prayNum = 0;
            for (Map.Entry<Integer, Calendar> e : tomorrowPrayTimes.entrySet()) {
                int pn = e.getKey();
                Calendar time = e.getValue();
                if (pn != -1) {
                    if (!doTestFront && doTestEnd) {
                        nextTime = time;
                        nextPray = pn;
                        doTestEnd = false;
                    }
                    cTmp.set(Calendar.HOUR_OF_DAY, prayHours[pn].hour);
                    cTmp.set(Calendar.MINUTE, prayHours[pn].minute);
                    if (cTmp.getTimeInMillis() < now.getTimeInMillis()) {
                        prayHours[pn] = new HourMinute(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
                    }
                }
                else if (!doTestFront && prayNum < prayTimes.size() - 1) {
                    doTestEnd = true;
                }
                prayNum++;
            }
        }
        boolean fromToday = true;
        // When neither map gives a next prayer, the first time of tomorrow's row is used, dated
        // tomorrow and stored at slot 6.
        if (nextTime == null) {
            String fajrHours = dayStrs[2][0];
            nextTime = Calendar.getInstance();
            nextTime.add(Calendar.DATE, 1);
            nextTime.set(Calendar.SECOND, 0);
            nextTime.set(Calendar.MILLISECOND, 0);
            int prayHour = DateFormatUtils.getHour(fajrHours);
            int prayMinute = DateFormatUtils.getMinute(fajrHours);
            nextTime.set(Calendar.HOUR_OF_DAY, prayHour);
            nextTime.set(Calendar.MINUTE, prayMinute);
            nextPray = 6;
            prayHours[nextPray] = new HourMinute(prayHour, prayMinute);
        }
        else {
            prayHours[6] = null;
            fromToday = false;
        }
        cachedTimezoneOffset = AppUtils.getTimezoneOffsetHours(now.getTime());
        // For a next index of 3 whose slot 2 is 12:30, expiresAt becomes today at 12:30:00, and a
        // getSchedule call for 12:10 rebuilds. Index 0 leaves expiresAt null.
        if (nextPray > 0) {
            expiresAt = Calendar.getInstance();
            expiresAt.set(Calendar.SECOND, 0);
            expiresAt.set(Calendar.MILLISECOND, 0);
            expiresAt.set(Calendar.HOUR_OF_DAY, prayHours[nextPray - 1].hour);
            expiresAt.set(Calendar.MINUTE, prayHours[nextPray - 1].minute);
        }
        cachedSchedule = new PrayerSchedule(fromToday, nextTime, prayHours, nextPray);
    }

    /**
     * The same object is returned to every caller until the next rebuild replaces it.
     */
    public static class PrayerSchedule {
        public boolean fromToday;
        public Calendar nextTime;
        public HourMinute[] slots;
        public int nextIndex;

        PrayerSchedule(boolean fromToday, Calendar nextTime, HourMinute[] slots, int nextIndex) {
            this.fromToday = fromToday;
            this.nextTime = nextTime;
            this.slots = slots;
            this.nextIndex = nextIndex;
        }
    }

    public static class HourMinute {
        public int hour;
        public int minute;

        HourMinute(int h, int m) {
            hour = h;
            minute = m;
        }
    }
}

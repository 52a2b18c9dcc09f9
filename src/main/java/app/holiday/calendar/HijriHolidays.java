/*
 * Computes hijri dates from the device clock and default time zone, shifted by a caller's day
 * correction, and converts them back to Gregorian by subtracting that correction. allHolidays and
 * fastingHolidays build per-month tables of Holiday entries for a given hijri year, keyed by hijri
 * month number. The fasting entries carry day offsets 1 to 3, which are also the keys of the
 * islamicEvents map of title and message resource ids. formatDate writes a date as day, month name
 * and year. It takes its names from monthNameList, whose order follows the static monthNames table
 * of string resource ids.
 */
package app.holiday.calendar;

import android.content.res.Resources;
import android.util.Pair;
import android.util.SparseArray;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds holiday tables and date strings on top of DateTime and LocalDate values. All members are static, and
 * the two lookup tables are filled once when the class loads.
 */
public class HijriHolidays {

    /**
     * Returns today's date in hijri.
     *
     * @param correction a positive or negative value in days
     * @return hijri date
     */
    public static DateTime hijriDaysFromToday(int correction) {
        // IslamicChronology makes the returned year, month and day fields hijri, taken at the
        // current moment in the default zone.
        DateTime hijriNow = DateTime.now(IslamicChronology.getInstance(DateTimeZone.getDefault()));
        // A positive correction moves the hijri date forward and a negative one moves it back;
        // correction -1 on 1 Ramadan gives the last day of the month before.
        hijriNow = hijriNow.plusDays(correction);
        return hijriNow;
    }

    /**
     * Keeps the same instant but reads it with ISO fields, then subtracts the correction to undo
     * the plusDays in hijriDaysFromToday. For example, hijriDaysFromToday(2) converted with
     * correction 2 lands on today's Gregorian date.
     */
    public static DateTime hijriToGregorian(DateTime date, int correction) {
        return new DateTime(date, ISOChronology.getInstance(DateTimeZone.getDefault())).minusDays(correction);
    }

    /**
     * Uses the hijri year of the corrected current date, so once Ramadan has passed this gives the
     * start of that year's Ramadan, not the next one.
     */
    public static DateTime ramadanStart(int correction) {
        return hijriDaysFromToday(correction).withMonthOfYear(9).withDayOfMonth(1);
    }

    public static SparseArray<List<Holiday>> allHolidays(int year) {
        // This is built with 0 and the hijri year is set through withYear(). fastingHolidays
        // does the same, so both tables use the same year.
        DateTime hijriNow = hijriDaysFromToday(0);
        // toLocalDate keeps the Islamic chronology, so the withMonthOfYear and withDayOfMonth
        // calls below set hijri fields, not Gregorian ones.
        LocalDate current = hijriNow.withYear(year).toLocalDate();

        // Keys are the numbers passed to withMonthOfYear() for each entry: 1, 3, 7, 8, 9, 10 and 12. Other
        // numbers have no key, and SparseArray.get returns null for them, so callers must handle a
        // missing month.
        SparseArray<List<Holiday>> result = new SparseArray<>();
        List<Holiday> holidays;

        holidays = new ArrayList<>();
        // The four-argument constructor leaves kind null and dayOffset -1, so the entry is not a
        // fasting day. Among these non-fasting entries, only the eids are marked important.
        holidays.add(new Holiday(R.string.holiday_new_year, current.withMonthOfYear(1).withDayOfMonth(1), null, false));
        // Fasting entries use dayOffset 1, 2 and 3 for Ashura, Ramadan and Arafah, the same
        // numbers that key the title and message pairs in islamicEvents.
        holidays.add(new Holiday(R.string.holiday_ashura, current.withMonthOfYear(1).withDayOfMonth(10), Holiday.HolidayKind.FAST, 1, true));
        result.put(1, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_mawlid, current.withMonthOfYear(3).withDayOfMonth(12), null, false));
        result.put(3, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_miiraj, current.withMonthOfYear(7).withDayOfMonth(27), null, false));
        result.put(7, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_baraat, current.withMonthOfYear(8).withDayOfMonth(15), null, false));
        result.put(8, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ramadan, current.withMonthOfYear(9).withDayOfMonth(1), Holiday.HolidayKind.FAST, 2, true));
        result.put(9, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_fitr, current.withMonthOfYear(10).withDayOfMonth(1), null, true));
        result.put(10, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_arafah, current.withMonthOfYear(12).withDayOfMonth(9), Holiday.HolidayKind.FAST, 3, true));
        holidays.add(new Holiday(R.string.holiday_adha, current.withMonthOfYear(12).withDayOfMonth(10), null, true));
        result.put(12, holidays);

        return result;

    }

    /**
     * Checks the corrected date and the date five days later, so it turns true up to five days
     * before Ramadan and stays true through every day of Ramadan.
     */
    public static boolean isRamadanNear(int correction) {
        DateTime base = hijriDaysFromToday(correction);
        return base.getMonthOfYear() == 9 || base.plusDays(5).getMonthOfYear() == 9;
    }

    public static boolean isRamadanMonth(int correction) {
        return hijriDaysFromToday(correction).getMonthOfYear() == 9;
    }

    /**
     * True on the day before Ramadan and on every Ramadan day except its last, since the next day
     * then falls in month 10.
     */
    public static boolean isRamadanTomorrow(int correction) {
        return hijriDaysFromToday(correction).plusDays(1).getMonthOfYear() == 9;
    }

    /**
     * Holds only the three fasting entries of allHolidays, built with identical arguments under
     * keys 1, 9 and 12; a lookup of any other month returns null.
     */
    public static SparseArray<List<Holiday>> fastingHolidays(int year) {
        DateTime hijriNow = hijriDaysFromToday(0);
        LocalDate current = hijriNow.withYear(year).toLocalDate();

        SparseArray<List<Holiday>> result = new SparseArray<>();
        List<Holiday> holidays;

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ashura, current.withMonthOfYear(1).withDayOfMonth(10), Holiday.HolidayKind.FAST, 1, true));
        result.put(1, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ramadan, current.withMonthOfYear(9).withDayOfMonth(1), Holiday.HolidayKind.FAST, 2, true));
        result.put(9, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_arafah, current.withMonthOfYear(12).withDayOfMonth(9), Holiday.HolidayKind.FAST, 3, true));
        result.put(12, holidays);

        return result;
    }

    /**
     * Expects month in 1..12 and monthNames holding 12 entries in month order, as monthNameList
     * returns. Any other month throws IndexOutOfBoundsException. The output order is day, month
     * name, year: year 1445, month 9, day 1 gives "1 <ninth name> 1445".
     */
    public static String formatDate(LocalDate date, List<String> monthNames) {
        int day = date.getDayOfMonth();
        int month = date.getMonthOfYear();
        int year = date.getYear();

        // Uses the default locale, so digits follow the device locale; grouping is off so a year
        // like 1445 prints without a separator.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(false);

        return String.format("%s %s %s", numberFormat.format(day), monthNames.get(month - 1), numberFormat.format(year));
    }

    public static String formatHijriDate(DateTime date, List<String> monthNames) {
        // toLocalDate keeps the chronology of date, so a hijri DateTime gives hijri fields and an
        // ISO one gives Gregorian fields.
        LocalDate hijriDate = date.toLocalDate();
        return formatDate(hijriDate, monthNames);
    }

    public static DateTime offsetDate(DateTime date, int offset) {
        // Drops the time of day before converting, so the result is the start of that day in the
        // default zone, moved back by offset days.
        LocalDate hijriDate = date.toLocalDate();
        return hijriToGregorian(hijriDate, offset);
    }

    public static DateTime hijriToGregorian(LocalDate date, int offset) {
        // toDateTimeAtStartOfDay uses the default zone; rebuilding with ISOChronology keeps that
        // instant and switches the fields to Gregorian.
        DateTime gregorianDate = new DateTime(date.toDateTimeAtStartOfDay(), ISOChronology.getInstance(DateTimeZone.getDefault()));
        return gregorianDate.minusDays(offset);
    }


    /**
     * Twelve string resource ids in month order; index 0 is month 1, which matches
     * monthNames.get(month - 1) in formatDate.
     */
    private static final List<Integer> monthNames;

    static {
        monthNames = new ArrayList<>();
        monthNames.add(R.string.month_1);
        monthNames.add(R.string.month_2);
        monthNames.add(R.string.month_3);
        monthNames.add(R.string.month_4);
        monthNames.add(R.string.month_5);
        monthNames.add(R.string.month_6);
        monthNames.add(R.string.month_7);
        monthNames.add(R.string.month_8);
        monthNames.add(R.string.month_9);
        monthNames.add(R.string.month_10);
        monthNames.add(R.string.month_11);
        monthNames.add(R.string.month_12);
    }

    public static List<String> monthNameList(Resources resources) {
        List<String> monthList = new ArrayList<>();

        for (int monthId : monthNames) {
            // Resolves each id through the given Resources, so the names follow that Resources'
            // configuration.
            monthList.add(resources.getString(monthId));
        }

        return monthList;
    }

    /**
     * Keys 1 to 3 are the dayOffset values of the fasting holidays; each value pairs a title
     * string resource id (first) with a message string resource id (second).
     */
    private static final Map<Integer, Pair<Integer, Integer>> islamicEvents;

    static {
        islamicEvents = new HashMap<>();
        islamicEvents.put(1, new Pair<>(
            R.string.islamic_event_ashura_title,
            R.string.islamic_event_ashura_message
        ));

        islamicEvents.put(2, new Pair<>(
            R.string.islamic_event_ramadan_title,
            R.string.islamic_event_ramadan_message
        ));

        islamicEvents.put(3, new Pair<>(
            R.string.islamic_event_arafah_title,
            R.string.islamic_event_arafah_message
        ));
    }

    public static DateTime currentRamadanStart() {
        return ramadanStart(0);
    }

    /**
     * Returns the shared map instance itself, so a change made by one caller is seen by every
     * other caller.
     */
    public static Map<Integer, Pair<Integer, Integer>> islamicEvents() {
        return islamicEvents;
    }
}

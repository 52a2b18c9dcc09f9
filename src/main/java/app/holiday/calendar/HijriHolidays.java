package app.holiday.calendar;

import android.content.res.Resources;
import android.util.Pair;
import android.util.SparseArray;

import g.b.a.b_2;
import g.b.a.f_2;
import g.b.a.m;
import g.b.a.y.u;
import g.b.a.y.w;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds holiday tables and date strings on top of b_2 and m values. All members are static, and
 * the two lookup tables are filled once when the class loads.
 */
public class HijriHolidays {

    /**
     * Returns today's date in hijri.
     *
     * @param correction a positive or negative value in days
     * @return hijri date
     */
    public static b_2 hijriDaysFromToday(int correction) {
        // ramadanStart, isRamadanNear, isRamadanMonth and isRamadanTomorrow all pass their
        // correction through here, so they all shift by the same amount.
        b_2 hijriNow = b_2.c(w.b(f_2.d()));
        hijriNow = hijriNow.b(correction);
        return hijriNow;
    }

    public static b_2 addDaysTo(b_2 date, int correction) {
        return new b_2(date, u.b(f_2.d())).a(correction);
    }

    public static b_2 ramadanStart(int correction) {
        return hijriDaysFromToday(correction).f(9).c(1);
    }

    public static SparseArray<List<Holiday>> allHolidays(int correction) {
        // This is built with 0 and the correction is applied through h() instead. fastingHolidays
        // does the same, so both tables shift the same way.
        b_2 hijriNow = hijriDaysFromToday(0);
        m current = hijriNow.h(correction).s();

        // Keys are the numbers passed to f() for each entry: 1, 3, 7, 8, 9, 10 and 12. Other
        // numbers have no key, and SparseArray.get returns null for them, so callers must handle a
        // missing month.
        SparseArray<List<Holiday>> result = new SparseArray<>();
        List<Holiday> holidays;

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_new_year, current.f(1).e(1), null, false));
        // The dayOffset values 1, 2 and 3 on the fasting entries (Ashura, Ramadan, Arafah) are the
        // keys of islamicEvents. Changing one means changing the other.
        holidays.add(new Holiday(R.string.holiday_ashura, current.f(1).e(10), Holiday.HolidayKind.FAST, 1, true));
        result.put(1, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_mawlid, current.f(3).e(12), null, false));
        result.put(3, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_miiraj, current.f(7).e(27), null, false));
        result.put(7, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_baraat, current.f(8).e(15), null, false));
        result.put(8, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ramadan, current.f(9).e(1), Holiday.HolidayKind.FAST, 2, true));
        result.put(9, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_fitr, current.f(10).e(1), null, true));
        result.put(10, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_arafah, current.f(12).e(9), Holiday.HolidayKind.FAST, 3, true));
        holidays.add(new Holiday(R.string.holiday_adha, current.f(12).e(10), null, true));
        result.put(12, holidays);

        return result;

    }

    public static boolean isRamadanNear(int correction) {
        b_2 base = hijriDaysFromToday(correction);
        return base.l() == 9 || base.b(5).l() == 9;
    }

    public static boolean isRamadanMonth(int correction) {
        return hijriDaysFromToday(correction).l() == 9;
    }

    public static boolean isRamadanTomorrow(int correction) {
        return hijriDaysFromToday(correction).b(1).l() == 9;
    }

    public static SparseArray<List<Holiday>> fastingHolidays(int correction) {
        // This must stay in step with allHolidays: the same three fasting entries, with the same
        // dates and dayOffset values.
        b_2 hijriNow = hijriDaysFromToday(0);
        m current = hijriNow.h(correction).s();

        SparseArray<List<Holiday>> result = new SparseArray<>();
        List<Holiday> holidays;

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ashura, current.f(1).e(10), Holiday.HolidayKind.FAST, 1, true));
        result.put(1, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_ramadan, current.f(9).e(1), Holiday.HolidayKind.FAST, 2, true));
        result.put(9, holidays);

        holidays = new ArrayList<>();
        holidays.add(new Holiday(R.string.holiday_arafah, current.f(12).e(9), Holiday.HolidayKind.FAST, 3, true));
        result.put(12, holidays);

        return result;
    }

    /**
     * Expects month in 1..12 and monthNames holding 12 entries in month order, as monthNameList
     * returns. Any other month throws IndexOutOfBoundsException. The output order is year, month
     * name, day: year 1445, month 9, day 1 gives "1445 <ninth name> 1".
     */
    public static String formatDate(m date, List<String> monthNames) {
        int year = date.o();
        int month = date.q();
        int day = date.r();

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Without this, the default locale could format a year such as 1445 as "1,445". The digits
        // still follow the default locale.
        numberFormat.setGroupingUsed(false);

        return String.format("%s %s %s", numberFormat.format(year), monthNames.get(month - 1), numberFormat.format(day));
    }

    public static String formatHijriDate(b_2 date, List<String> monthNames) {
        m hijriDate = date.s();
        return formatDate(hijriDate, monthNames);
    }

    public static b_2 offsetDate(b_2 date, int offset) {
        m gregorianDate = date.s();
        return shiftFromGregorian(gregorianDate, offset);
    }

    public static b_2 shiftFromGregorian(m date, int offset) {
        b_2 hijriDate = new b_2(date.x(), u.b(f_2.d()));
        return hijriDate.a(offset);
    }


    /**
     * Index i holds month_(i+1), so formatDate can look up month m at m - 1.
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

    /**
     * Strings are resolved on each call, so the list follows the resources passed in. The order
     * matches the monthNames table.
     */
    public static List<String> monthNameList(Resources resources) {
        List<String> monthList = new ArrayList<>();

        for (int monthId : monthNames) {
            monthList.add(resources.getString(monthId));
        }

        return monthList;
    }

    /**
     * Keys 1 to 3 match the dayOffset values on the fasting holidays. Each value pairs a title
     * resource with a message resource.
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

    public static b_2 currentRamadanStart() {
        return ramadanStart(0);
    }

    /**
     * This returns the shared table itself, so a change made by one caller is seen by every other
     * caller.
     */
    public static Map<Integer, Pair<Integer, Integer>> islamicEvents() {
        return islamicEvents;
    }
}

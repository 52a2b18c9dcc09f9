/*
 * Robolectric tests of HijriHolidays. One reads a year's holiday table, checks that three holidays
 * land on their Hijri days and checks that one converts to the expected Gregorian day. The other
 * checks the day, month name and year format. Robolectric supplies the Android SparseArray and
 * resources.
 */
package app.holiday.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseArray;

import inc.com.youbo.dailysupplicationsarabic.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HijriHolidaysTest {

    /**
     * Finds a holiday by its name resource within one Hijri month of the table, whose keys are
     * 1-based months as the calls below use. A miss fails the test with the month and id.
     */
    private static LocalDate dateOf(SparseArray<List<Holiday>> table, int month, int nameResId) {
        for (Holiday holiday : table.get(month)) {
            if (holiday.getNameResId() == nameResId) return holiday.getDate();
        }
        throw new AssertionError("no holiday " + nameResId + " in month " + month);
    }

    @Test
    public void holidaysFallOnTheirHijriDays() {
        SparseArray<List<Holiday>> table = HijriHolidays.allHolidays(1446);

        LocalDate ramadan = dateOf(table, 9, R.string.holiday_ramadan);
        assertEquals(new LocalDate(1446, 9, 1, IslamicChronology.getInstance()), ramadan);
        LocalDate ashura = dateOf(table, 1, R.string.holiday_ashura);
        assertEquals(new LocalDate(1446, 1, 10, IslamicChronology.getInstance()), ashura);
        LocalDate adha = dateOf(table, 12, R.string.holiday_adha);
        assertEquals(new LocalDate(1446, 12, 10, IslamicChronology.getInstance()), adha);

        // 1 Ramadan 1446 is 1 March 2025 in the Gregorian calendar.
        assertEquals(new LocalDate(2025, 3, 1), HijriHolidays.hijriToGregorian(ramadan, 0).toLocalDate());
    }

    @Test
    public void formatHijriDateShowsDayMonthNameYear() {
        // The expected text is built from the same string resource, so the test holds in any
        // resource language.
        Context context = RuntimeEnvironment.getApplication();
        List<String> monthNames = HijriHolidays.monthNameList(context.getResources());
        DateTime date = new DateTime(1446, 9, 1, 12, 0, IslamicChronology.getInstance());

        assertEquals("1 " + context.getString(R.string.month_9) + " 1446",
                HijriHolidays.formatHijriDate(date, monthNames));
    }
}

/*
 * Checks PrayerTimeCalculator.calculateTimes against the adhan library. It does this for towns
 * read from the app's country CSV assets, on a fixed date, in each town's zone. day() sets the JVM
 * default zone as a side effect, and the saved zone is restored after each test. The comparison
 * test also needs the six times to be strictly increasing. The adjustment test checks that a colon
 * list shifts only its own prayer.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import android.content.res.Resources;

import inc.com.youbo.dailysupplicationsarabic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeCalculatorTest {

    /**
     * Captured when the test instance is built, before any day() call changes the default zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, later tests in the same JVM would run in whichever zone the last day()
        // call set.
        TimeZone.setDefault(savedZone);
    }

    /** latitude and longitude of a town in the assets' city list of its country */
    private static double[] town(String country, String name) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(country + ".csv"), StandardCharsets.UTF_8));
        // The asset reader is read line by line until a match.
        for (String line; (line = reader.readLine()) != null; ) {
            String[] fields = line.split(";");
            // Each line is split on semicolons as name;latitude;longitude. The first exact name
            // match wins.
            if (fields[0].equals(name)) return new double[]{Double.parseDouble(fields[1]), Double.parseDouble(fields[2])};
        }
        // A town missing from the file fails the test here, so it cannot go on with no position.
        throw new AssertionError(name + " not in " + country + ".csv");
    }

    /** 10 March 2025 at noon in the given zone, which becomes the device zone */
    private static Date day(String zone) {
        // The zone is set before Calendar.getInstance so the calendar reads 12:00 as noon in that
        // zone. Later SimpleDateFormat instances also pick up this default.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the Date is exactly 12:00:00.000 local time.
        calendar.clear();
        calendar.set(2025, Calendar.MARCH, 10, 12, 0);
        return calendar.getTime();
    }

    private static ArrayList<Integer> adjustments(String colonList) {
        return AppUtils.parseColonIntList(colonList);
    }

    /** the key_calc_method value of the settings entry that starts with the given name */
    private static int settingsValue(String entryName) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String[] entries = resources.getStringArray(R.array.calc_method_entries);
        for (int i = 0; i < entries.length; i++) {
            // entries and values are parallel arrays, so index i of the entry labels gives the
            // stored value at index i. startsWith lets a short name like "Egyptian" match a longer
            // label.
            if (entries[i].startsWith(entryName)) return Integer.parseInt(resources.getStringArray(R.array.calc_method_values)[i]);
        }
        throw new AssertionError(entryName + " not in the settings list");
    }

    private static void assertInOrderAndAsLibrary(String country, String name, String zone, String entryName, CalculationMethod method) throws IOException {
        double[] position = town(country, name);
        Date date = day(zone);
        // The method is chosen through the settings value a user would pick, not through a
        // constant.
        int index = settingsValue(entryName);
        String[] times = PrayerTimeCalculator.calculateTimes(date, position[0], position[1], index, 0, adjustments("0:0:0:0:0:0"));
        // "HH:mm" strings are zero-padded 24-hour times, so string order is time order. Strict <
        // also fails on two equal times.
        for (int i = 1; i < times.length; i++) {
            assertTrue(name + ": " + Arrays.toString(times), times[i - 1].compareTo(times[i]) < 0);
        }
        PrayerTimes expected = new PrayerTimes(new Coordinates(position[0], position[1]), DateComponents.from(date), method.getParameters());
        // Built after day(), so it formats the library's Date values in the town's zone, as the
        // calculator's strings are expected to be.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        // The expected order is fajr, sunrise, dhuhr, asr, maghrib, isha, which is the order
        // calculateTimes must return.
        assertArrayEquals(name, new String[]{format.format(expected.fajr), format.format(expected.sunrise), format.format(expected.dhuhr),
                format.format(expected.asr), format.format(expected.maghrib), format.format(expected.isha)}, times);
    }

    @Test
    public void timesOfTwoTownsAreInOrderAndAgreeWithTheLibrary() throws IOException {
        assertInOrderAndAsLibrary("MA", "Casablanca", "Africa/Casablanca", "Muslim World League", CalculationMethod.MUSLIM_WORLD_LEAGUE);
        assertInOrderAndAsLibrary("EG", "Cairo", "Africa/Cairo", "Egyptian", CalculationMethod.EGYPTIAN);
    }

    @Test
    public void manualAdjustmentMovesOnlyItsPrayer() throws IOException {
        double[] cairo = town("EG", "Cairo");
        Date date = day("Africa/Cairo");
        String[] plain = PrayerTimeCalculator.calculateTimes(date, cairo[0], cairo[1], 0, 0, adjustments("0:0:0:0:0:0"));
        // The 7 sits at position 3 of the colon list, which is asr in the order above.
        String[] moved = PrayerTimeCalculator.calculateTimes(date, cairo[0], cairo[1], 0, 0, adjustments("0:0:0:7:0:0"));
        for (int i = 0; i < plain.length; i++) {
            int shift = minutes(moved[i]) - minutes(plain[i]);
            // Only index 3 may move, and by exactly 7 minutes; every other time must be unchanged.
            assertEquals("prayer " + i, i == 3 ? 7 : 0, shift);
        }
    }

    /**
     * Minutes since midnight. For example, 15:20 gives 920 and 15:27 gives 927, a shift of 7.
     */
    private static int minutes(String time) {
        return DateFormatUtils.getHour(time) * 60 + DateFormatUtils.getMinute(time);
    }
}

/*
 * calculateTimes computes one day's times with the Adhan library using the stored method, madhab
 * and per-prayer minute corrections. buildTimeMaps turns the time strings of several days into
 * ordered Calendar maps with the current moment inserted, so the key right after -1 is the next
 * prayer.
 */
package app.util;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Prayer times of one day in the device time zone, as six "HH:mm" strings in the order fajr,
 * shuruq, duhr, asr, maghrib, isha.
 */
public class PrayerTimeCalculator {

    /**
     * Indexed by the stored key_calc_method value; the entries of its ListPreference and
     * CalcPreset use the same order.
     */
    private static final CalculationMethod[] METHODS = {CalculationMethod.MUSLIM_WORLD_LEAGUE, CalculationMethod.EGYPTIAN,
            CalculationMethod.KARACHI, CalculationMethod.UMM_AL_QURA, CalculationMethod.DUBAI, CalculationMethod.MOON_SIGHTING_COMMITTEE,
            CalculationMethod.NORTH_AMERICA, CalculationMethod.KUWAIT, CalculationMethod.QATAR, CalculationMethod.SINGAPORE};

    /**
     * calcMethod must be 0..9 because it indexes METHODS. minutesCorrect needs at least six values
     * in prayer order, each added in minutes. For example, 2 in the first position moves fajr two
     * minutes later.
     */
    public static String[] calculateTimes(Date day, double lat, double lng, int calcMethod, int asrMethod, ArrayList<Integer> minutesCorrect) {
        CalculationParameters params = METHODS[calcMethod].getParameters();
        // asrMethod 0 is the standard shadow length (Shafi, Maliki, Hanbali), 1 is Hanafi
        params.madhab = asrMethod == 1 ? Madhab.HANAFI : Madhab.SHAFI;
        // At high latitudes, fajr and isha are placed at the middle of the night instead of being
        // left undefined.
        params.highLatitudeRule = HighLatitudeRule.MIDDLE_OF_THE_NIGHT;
        params.adjustments = new PrayerAdjustments(minutesCorrect.get(0), minutesCorrect.get(1), minutesCorrect.get(2),
                minutesCorrect.get(3), minutesCorrect.get(4), minutesCorrect.get(5));
        DateComponents date = DateComponents.from(day);
        PrayerTimes times = new PrayerTimes(new Coordinates(lat, lng), date, params);
        // With no sunrise or sunset (polar day or night) the library gives no times; those of
        // latitude 65 on the same side are used instead.
        if (times.fajr == null) times = new PrayerTimes(new Coordinates(Math.copySign(65, lat), lng), date, params);
        // Locale.US keeps Western digits whatever the device locale. The formatter uses the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return new String[]{format.format(times.fajr), format.format(times.sunrise), format.format(times.dhuhr),
                format.format(times.asr), format.format(times.maghrib), format.format(times.isha)};
    }

    /**
     * One map each for yesterday, today and tomorrow: prayer index to its time on that day, plus
     * key -1 for now, all in ascending time order.
     */
    public static List<LinkedHashMap<Integer, Calendar>> buildTimeMaps(String[][] dayStrs) {
        List<LinkedHashMap<Integer, Calendar>> maps = new ArrayList<>();
        final Calendar now = Calendar.getInstance();
        for (int d = 0; d < dayStrs.length; d++) {
            LinkedHashMap<Integer, Calendar> day = new LinkedHashMap<>();
            // Index d selects the day: d - 1 shifts 0 to yesterday, 1 to today and 2 to tomorrow.
            // Each time keeps now's date, with hour and minute taken from the string and seconds
            // set to zero.
            for (int i = 0; i < dayStrs[d].length; i++) {
                Calendar c = (Calendar) now.clone();
                c.add(Calendar.DATE, d - 1);
                c.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(dayStrs[d][i]));
                c.set(Calendar.MINUTE, DateFormatUtils.getMinute(dayStrs[d][i]));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                day.put(i, c);
            }
            day.put(-1, now);
            // stable sort: a prayer at the current minute stays ahead of now
            List<Map.Entry<Integer, Calendar>> entries = new ArrayList<>(day.entrySet());
            // For example, at 13:00 with asr at 15:30, today's map runs fajr, shuruq, duhr, -1,
            // asr, maghrib, isha. Asr follows now, so asr is the next prayer.
            Collections.sort(entries, (a, b) -> a.getValue().compareTo(b.getValue()));
            LinkedHashMap<Integer, Calendar> map = new LinkedHashMap<>();
            for (Map.Entry<Integer, Calendar> e : entries) map.put(e.getKey(), e.getValue());
            maps.add(map);
        }
        return maps;
    }
}

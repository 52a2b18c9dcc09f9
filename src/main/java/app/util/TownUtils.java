/*
 * Static helpers for the stored town and the prayer texts built from it. Coordinates are kept as
 * one "lat;lng" string: formatCoordinates writes it, and parseCoordinates reads it back, also when
 * reached through parseTownCoordinates and findTown. A name or country code counts as unset when
 * it is empty or "0", and that test decides whether the town appears in titles and shared text.
 * Prayer names come from AppUtils.getPrayerNames and are indexed in step with the times arrays.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.List;

/**
 * The stored town: key_choose_town holds "lat;lng", the name and country code hold "0" until
 * they are known.
 */
public class TownUtils {

    /**
     * Returns null for null input or when either part is missing or not a number. For example,
     * "21.4;39.8" gives {21.4, 39.8}. "21.4" fails at parts[1] and the catch turns that into null.
     * "1;2;3" gives {1, 2}, because extra parts are ignored.
     */
    public static double[] parseCoordinates(String value) {
        if (value == null) return null;
        String[] parts = value.split(";");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static double[] parseTownCoordinates(String value) {
        return parseCoordinates(value);
    }

    public static double[] findTown(String value) {
        return parseCoordinates(value);
    }

    /**
     * Joins two Double.toString values so that parseCoordinates can read them back; for example,
     * 21.5 and 39.0 give "21.5;39.0".
     */
    public static String formatCoordinates(double lat, double lng) {
        return lat + ";" + lng;
    }

    public static boolean isDefaultTownName(String name) {
        return TextUtils.isEmpty(name) || "0".equals(name);
    }

    public static boolean isDefaultTown(String name) {
        return isDefaultTownName(name);
    }

    public static boolean isEmpty(String name) {
        return isDefaultTownName(name);
    }

    public static boolean isCountryUnset(String countryCode) {
        return isDefaultTownName(countryCode);
    }

    /**
     * Default alarm mode of a prayer: none for shuruq, which is no prayer, the default sound for
     * the others.
     */
    public static int resolveNotificationIndex(int prayerIdx, int noNotif, int defNotif) {
        return prayerIdx == 1 ? noNotif : defNotif;
    }

    public static int getAlarmMode(int prayerIdx, int noNotif, int defNotif) {
        return resolveNotificationIndex(prayerIdx, noNotif, defNotif);
    }

    public static String formatPrayerSummary(Context context, String[] times, Resources resources) {
        List<String> names = AppUtils.getPrayerNames(resources);
        StringBuilder summary = new StringBuilder();
        // names.get(i) needs at least as many names as times; entries are separated by two spaces,
        // with none before the first.
        for (int i = 0; i < times.length; i++) {
            if (i > 0) summary.append("  ");
            summary.append(names.get(i)).append(' ').append(DateFormatUtils.formatTime(context, times[i]));
        }
        return summary.toString();
    }

    public static String getPrayerTitle(int alarmIdx, Resources resources) {
        // AlarmTimes.prayerIndex first turns the alarm index into a position in the prayer name
        // list.
        return AppUtils.getPrayerNames(resources).get(AlarmTimes.prayerIndex(alarmIdx));
    }

    public static String getPrayerText(int alarmIdx, Resources resources, String townName) {
        String prayerName = getPrayerTitle(alarmIdx, resources);
        // An unset town leaves only the prayer name; otherwise the result reads "name - town".
        return isDefaultTownName(townName) ? prayerName : prayerName + " - " + townName;
    }

    public static Intent createShareIntent(Context context, String[] todayTimes, String town, Resources resources) {
        List<String> names = AppUtils.getPrayerNames(resources);
        StringBuilder text = new StringBuilder();
        // The text is the town line when a town is set, then one "name: time" line per prayer,
        // then a blank line and the link_share string.
        if (!isDefaultTownName(town)) text.append(town).append('\n');
        for (int i = 0; i < todayTimes.length; i++) {
            text.append(names.get(i)).append(": ").append(DateFormatUtils.formatTime(context, todayTimes[i])).append('\n');
        }
        text.append('\n').append(resources.getString(R.string.link_share));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }
}

/*
 * Holds the per-prayer activation key names, ordered Fajr through Isha as in getPrayerNames, plus
 * the disable action string.
 */
package app.util;

public class NotificationConstants {
    public static final String[] ACTIVATION_KEYS = {"FAJR_ACTIVATION", "SHURUQ_ACTIVATION", "DUHR_ACTIVATION", "ASR_ACTIVATION", "MAGHRIB_ACTIVATION", "ISHA_ACTIVATION"};

    public static String DISABLE_ACTION = "inc.com.youbo.dailysupplicationsarabic.action.DISABLE";
}

/*
 * Converts between the six prayer indices and the seven alarm slots, which include sunset, where
 * sunset has no prayer.
 */
package app.util;

/**
 * Prayer index 0..5 (fajr, shuruq, duhr, asr, maghrib, isha) against alarm index, the request code
 * less 190, in the seven-slot order fajr, sunrise, dhuhr, asr, sunset, maghrib, isha.
 */
public class AlarmTimes {

    private static final int[] ALARM_INDICES = {0, 1, 2, 3, 5, 6};

    public static int getAlarmIndex(int prayerIdx) {
        return ALARM_INDICES[prayerIdx];
    }

    public static int prayerIndex(int alarmIdx) {
        // Slots above 3 shift down by one, so slot 5 (maghrib) gives prayer 4 and slot 6 gives
        // prayer 5.
        return alarmIdx > 3 ? alarmIdx - 1 : alarmIdx;
    }

    public static int[] getDefault() {
        // This returns a copy, so callers cannot change the table.
        return ALARM_INDICES.clone();
    }

    public static int[] getPrayerTypes() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }
}

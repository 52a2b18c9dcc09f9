/*
 * Extends a supplication group with the resource ids a daily group needs for notifications:
 * preference keys for time, ringtone and switch, a default time, and an array of start counts. All
 * values are fixed at construction. Several getters return the same field under different names.
 */
package app.rentavia.core.data.model.group;

/**
 * A daily group (morning, evening, sleep) with its notification preferences and the start count
 * of each text. Some fields have more than one getter.
 */
public class DefaultGroup extends SupplicationGroup {

    private final int ringtoneKeyRes;
    private final int numbersRes;
    private final int hourKeyRes;
    private final int switchKeyRes;
    private final int defaultTimeRes;

    public DefaultGroup(int id, int textsRes, int audiosRes, int titleRes, int ringtoneKeyRes,
                        int numbersRes, int hourKeyRes, int switchKeyRes, int defaultTimeRes,
                        int referencesRes) {
        // referencesRes is the last parameter here but the fifth argument to the superclass, so
        // argument order differs between the two constructors and must be kept in step when either
        // changes.
        super(id, textsRes, audiosRes, titleRes, referencesRes);
        this.ringtoneKeyRes = ringtoneKeyRes;
        this.numbersRes = numbersRes;
        this.hourKeyRes = hourKeyRes;
        this.switchKeyRes = switchKeyRes;
        this.defaultTimeRes = defaultTimeRes;
    }

    // Key of the notification time preference.
    public int getHourKeyRes() {
        return hourKeyRes;
    }

    // Default notification time, "HH:mm".
    public int getDefaultTimeRes() {
        return defaultTimeRes;
    }

    // Key of the ringtone preference.
    public int getRingtoneKeyRes() {
        return ringtoneKeyRes;
    }

    // Key of the notification switch preference.
    public int getSwitchKeyRes() {
        return switchKeyRes;
    }

    /**
     * Returns the same key as getSwitchKeyRes.
     */
    public int getNotificationKeyRes() {
        return switchKeyRes;
    }

    /**
     * Returns the same key as getSwitchKeyRes.
     */
    public int getKeyRes() {
        return switchKeyRes;
    }

    // Start count of each text.
    public int getCountsArrayResId() {
        return numbersRes;
    }

    /**
     * Returns the same array as getCountsArrayResId.
     */
    public int getValuesRes() {
        return numbersRes;
    }
}

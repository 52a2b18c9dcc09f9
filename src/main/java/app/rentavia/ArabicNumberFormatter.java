/*
 * Enum of reminder day choices. Each constant pairs a stored code with a title string resource, a
 * repeat interval in milliseconds and a single day offset. of maps a stored code back to a
 * constant, getChoices lists the presets for a picker, and format turns a constant and its stored
 * value into display text, parsing that value as a date only for CUSTOM.
 */
package app.rentavia;

import android.app.AlarmManager;
import android.content.res.Resources;

import app.util.AppUtils;
import app.util.DateFormatUtils;
import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The day choices of a note reminder. The code is what a note stores as its reminder date; the
 * offsets are the day values AlarmReceiver.scheduleCustomAlarm takes (100 a specific date, 101
 * every day, 1..7 a Calendar day of the week) and the interval is the repeat period. CUSTOM, the
 * specific date, must stay last.
 */
public enum ArabicNumberFormatter {
    EVERY_DAY(0, R.string.note_reminder_every_day, AlarmManager.INTERVAL_DAY, 101),
    /**
     * The period is a week: 7 × AlarmManager.INTERVAL_DAY = 7 × 86,400,000 = 604,800,000 ms.
     * INTERVAL_DAY is a long, so the product is computed in long arithmetic.
     */
    EVERY_FRIDAY(1, R.string.note_reminder_every_friday, 7 * AlarmManager.INTERVAL_DAY, Calendar.FRIDAY),
    /**
     * Its interval is 0, so CUSTOM carries no repeat period of its own.
     */
    CUSTOM(2, R.string.notes_details_custom_choose, 0, 100);

    private final int code;
    private final int titleRes;
    private final long interval;
    private final int offset;

    ArabicNumberFormatter(int code, int titleRes, long interval, int offset) {
        this.code = code;
        this.titleRes = titleRes;
        this.interval = interval;
        this.offset = offset;
    }

    /**
     * Returns null for an unknown code.
     */
    public static ArabicNumberFormatter of(int code) {
        // The match is on code, not on ordinal. Codes 0, 1 and 2 happen to equal the ordinals, but
        // the lookup does not depend on that.
        for (ArabicNumberFormatter choice : values()) {
            if (choice.code == code) {
                return choice;
            }
        }
        return null;
    }

    // The preset choices, without CUSTOM.
    public static ArabicNumberFormatter[] getChoices() {
        // Copying all entries but the last gives EVERY_DAY and EVERY_FRIDAY. A constant declared
        // after CUSTOM would be listed here and CUSTOM would drop out.
        return Arrays.copyOf(values(), values().length - 1);
    }

    public int getDayCode() {
        return code;
    }

    public int getReminderId() {
        return code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * getInterval, getLongValue and getReminderValue all return the same interval field.
     */
    public long getLongValue() {
        return interval;
    }

    public long getReminderValue() {
        return interval;
    }

    public int[] getOffsets() {
        // Each call builds a new one-element array, so a caller can change it without affecting
        // the constant.
        return new int[]{offset};
    }

    /**
     * The label of a note's reminder day: the title of a preset, or the stored "day/month/year"
     * date for CUSTOM.
     */
    public String format(String value, Resources resources) {
        if (this == CUSTOM) {
            // The first three parsed parts are passed to formatDate in order. A value with fewer
            // than three parts makes the indexing throw.
            int[] date = AppUtils.parseDateParts(value);
            return DateFormatUtils.formatDate(date[0], date[1], date[2]);
        }
        // For presets the stored value is ignored and only the title resource is shown.
        return resources.getString(titleRes);
    }
}

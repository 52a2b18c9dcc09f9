/*
 * Enum of reminder time choices. Each constant pairs a stored code with a title string resource
 * and an optional fixed time. of resolves a stored code, getChoices feeds a preset picker, and
 * format chooses between a preset's title and, for CUSTOM, the note's own hour and minute
 * formatted for the given Context.
 */
package app.rentavia;

import android.content.Context;
import android.content.res.Resources;

import app.util.DateFormatUtils;
import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Arrays;

/**
 * The time choices of a note reminder. The code is what a note stores as its reminder hour; a
 * preset has a fixed "HH:mm" time, CUSTOM has none and the note's stored time is used instead.
 * CUSTOM must stay last.
 */
public enum ArabicTextFormatter {
    AFTERNOON(0, R.string.note_reminder_afternoon, "16:00"),
    EVENING(1, R.string.note_reminder_evening, "21:00"),
    /**
     * A null time marks CUSTOM. getTime and getPresetTime both return it as is, so callers must
     * check for null before parsing.
     */
    CUSTOM(2, R.string.notes_details_custom_choose, null);

    private final int code;
    private final int titleRes;
    private final String time;

    ArabicTextFormatter(int code, int titleRes, String time) {
        this.code = code;
        this.titleRes = titleRes;
        this.time = time;
    }

    /**
     * Returns null for an unknown code.
     */
    public static ArabicTextFormatter of(int code) {
        // Like the day enum, this compares code and not ordinal. An unknown code returns null
        // rather than throwing.
        for (ArabicTextFormatter choice : values()) {
            if (choice.code == code) {
                return choice;
            }
        }
        return null;
    }

    // The preset choices, without CUSTOM.
    public static ArabicTextFormatter[] getChoices() {
        // Drops the last constant, which leaves AFTERNOON and EVENING.
        return Arrays.copyOf(values(), values().length - 1);
    }

    public int getTimeCode() {
        return code;
    }

    public int getReminderId() {
        return code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTime() {
        return time;
    }

    // null for CUSTOM
    public String getPresetTime() {
        return time;
    }

    /**
     * The label of a note's reminder time: the title of a preset, or the stored time for CUSTOM.
     */
    public String format(Context context, int hour, int minute, Resources resources) {
        if (this == CUSTOM) {
            // hour and minute are read only in this branch. For presets they are ignored and the
            // title resource is used.
            return DateFormatUtils.formatTime(context, hour, minute);
        }
        return resources.getString(titleRes);
    }
}

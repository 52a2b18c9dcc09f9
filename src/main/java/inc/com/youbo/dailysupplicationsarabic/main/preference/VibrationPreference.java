/*
 * A list preference paired with a table of vibration patterns. The array order fixes which pattern
 * each index names, so the preference's entries and this array must stay in the same order.
 */
package inc.com.youbo.dailysupplicationsarabic.main.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.util.DelayPatterns;

/**
 * Vibration choice; its entries index vibrationPatterns.
 */
public class VibrationPreference extends ListPreference {

    /**
     * Seven patterns, at indexes 0 to 6; index 0 is SILENT.
     */
    public static final long[][] vibrationPatterns = {
            DelayPatterns.SILENT,
            DelayPatterns.SINGLE_SHORT,
            DelayPatterns.SINGLE_LONG,
            DelayPatterns.ALARM_PULSE,
            DelayPatterns.DOUBLE_TAP,
            DelayPatterns.RAPID,
            DelayPatterns.TRIPLE_LONG
    };

    public VibrationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * The dialog fragment for TimePickerPref. newInstance puts the preference key in ARG_KEY so the
 * base class can find the preference. onCreateDialogView builds a TimePicker in the device's 12-
 * or 24-hour mode, and onBindDialogView loads the stored hour and minute. onDialogClosed writes
 * the new time back only for the positive button.
 */
package inc.com.youbo.dailysupplicationsarabic.main.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Locale;

/**
 * Dialog of a TimePickerPref. On OK the picked time is stored as "HH:mm" when the change listener
 * accepts it, which also fires the shared-preference listeners.
 */
public class TimePickerDialog extends PreferenceDialogFragmentCompat {

    private TimePicker timePicker;

    public static TimePickerDialog newInstance(String key) {
        TimePickerDialog fragment = new TimePickerDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        // Only the picker's display follows the device setting. The stored text is always 24-hour
        // "HH:mm".
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        TimePickerPref pref = (TimePickerPref) getPreference();
        // getHour and getMinute return strings, which are parsed back to ints here.
        timePicker.setCurrentHour(Integer.parseInt(pref.getHour()));
        timePicker.setCurrentMinute(Integer.parseInt(pref.getMinute()));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus makes the picker commit a value still being typed before it is read.
            timePicker.clearFocus();
            // Locale.US keeps ASCII digits and zero padding; for example, hour 7 and minute 5 give
            // "07:05".
            String value = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            TimePickerPref pref = (TimePickerPref) getPreference();
            // A change listener that returns false vetoes the change, and nothing is stored.
            if (pref.callChangeListener(value)) {
                pref.setTime(value);
            }
        }
    }
}

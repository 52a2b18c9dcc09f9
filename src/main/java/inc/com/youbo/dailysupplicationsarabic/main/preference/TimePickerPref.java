/*
 * A DialogPreference that keeps its value as an "HH:mm" string. The XML default is read as a
 * string, and either the persisted value or that default is loaded into time and shown as a
 * formatted summary. TimePickerDialog reads the value through getHour and getMinute and writes it
 * back through setTime.
 */
package inc.com.youbo.dailysupplicationsarabic.main.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.util.DateFormatUtils;

/**
 * A time preference stored as "HH:mm" text; TimePickerDialog edits it.
 */
public class TimePickerPref extends DialogPreference {

    private String time;

    public TimePickerPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // When nothing is persisted yet, the default from XML is used instead.
        time = getPersistedString((String) defaultValue);
        setSummary(DateFormatUtils.formatTime(getContext(), time));
    }

    /**
     * Package-private, so only code in this package, such as the dialog, can call it. It updates
     * both the in-memory field and the stored string.
     */
    void setTime(String time) {
        this.time = time;
        persistString(time);
    }

    /**
     * The hour is extracted by DateFormatUtils and returned as text; the dialog parses it back to
     * an int.
     */
    public String getHour() {
        return String.valueOf(DateFormatUtils.getHour(time));
    }

    public String getMinute() {
        return String.valueOf(DateFormatUtils.getMinute(time));
    }
}

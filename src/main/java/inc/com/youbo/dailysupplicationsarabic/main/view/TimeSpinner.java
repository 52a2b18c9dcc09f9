/*
 * Lets the user choose a reminder time from presets or a custom time. onItemSelected remembers the
 * last position that is not custom. For the last item it opens a time picker seeded with the
 * current time in the device's 12- or 24-hour style. A picked time becomes a custom ReminderTime,
 * and a cancel restores the remembered position. selectReminder restores a saved choice in code
 * along the same path.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.quran.adapter.ExtraItemAdapter;
import app.rentavia.ArabicTextFormatter;
import app.util.DateFormatUtils;
import app.util.ReminderTime;

import java.util.Calendar;

/**
 * Spinner of reminder times fed an ExtraItemAdapter of ReminderTimes. Its bottom item
 * ("custom…") opens a time picker; the picked time becomes the adapter's top item and is
 * selected, so getSelectedItem always yields a ReminderTime.
 */
public class TimeSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    private int lastPosition = 0;

    public TimeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    /**
     * Selects the preset whose request code is id; any other id is a custom time.
     */
    public void selectReminder(int id, int hour, int minute) {
        ExtraItemAdapter adapter = (ExtraItemAdapter) getAdapter();
        // The last item is the custom entry, so presets are searched only before it.
        int customPosition = adapter.getCount() - 1;
        for (int i = 0; i < customPosition; i++) {
            if (((ReminderTime) adapter.getItem(i)).getRequestCode() == id) {
                setSelection(i);
                return;
            }
        }
        // Unlike in DateSpinner, an unmatched id is never dropped. It becomes a custom time that
        // keeps id as its request code.
        selectCustomTime(id, hour, minute);
    }

    private void selectCustomTime(int id, int hour, int minute) {
        ExtraItemAdapter adapter = (ExtraItemAdapter) getAdapter();
        adapter.setTopItem(new ReminderTime(getContext(), DateFormatUtils.formatTime(getContext(), hour, minute),
                hour, minute, id));
        setSelection(adapter.getCount());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != getAdapter().getCount() - 1) {
            lastPosition = position;
            return;
        }
        Calendar now = Calendar.getInstance();
        // Picked times always get the CUSTOM time code as their request code, whatever id the
        // previous custom item had.
        TimePickerDialog dialog = new TimePickerDialog(getContext(),
                (picker, hourOfDay, minute) -> selectCustomTime(ArabicTextFormatter.CUSTOM.getTimeCode(), hourOfDay, minute),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));
        // Without a picked time the previous choice comes back.
        dialog.setOnCancelListener(dialogInterface -> setSelection(lastPosition));
        dialog.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

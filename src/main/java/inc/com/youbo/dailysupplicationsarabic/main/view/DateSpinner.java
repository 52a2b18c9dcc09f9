/*
 * Lets the user choose a reminder date from preset items or a custom date. onItemSelected
 * remembers the last position that is not custom. For the last item it opens a date picker seeded
 * with today. A picked date goes through selectCustomDate, and a cancel restores the remembered
 * position. selectReminder takes the same path in code to restore a saved choice.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.quran.adapter.ExtraItemAdapter;
import app.util.AppUtils;
import app.util.DateFormatUtils;
import app.util.DateItem;

import java.util.Calendar;

/**
 * Spinner of reminder dates fed an ExtraItemAdapter of DateItems. Its bottom item ("custom…")
 * opens a date picker; the picked date becomes the adapter's top item and is selected, so
 * getSelectedItem always yields a DateItem.
 */
public class DateSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    private int lastPosition = 0;

    public DateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    /**
     * Selects the preset whose category is id. The custom id selects dateValue ("d/m/y", month
     * 0-based, as AppUtils.parseDateParts reads it).
     */
    public void selectReminder(int id, String dateValue) {
        ExtraItemAdapter adapter = (ExtraItemAdapter) getAdapter();
        // The last adapter item is the custom entry, so the preset search stops before it.
        int customPosition = adapter.getCount() - 1;
        for (int i = 0; i < customPosition; i++) {
            if (((DateItem) adapter.getItem(i)).getCategory() == id) {
                setSelection(i);
                return;
            }
        }
        // Reached only when no preset matches. An id that matches neither a preset nor the custom
        // item, or a null dateValue, leaves the selection unchanged.
        if (dateValue != null && ((DateItem) adapter.getItem(customPosition)).getCategory() == id) {
            int[] date = AppUtils.parseDateParts(dateValue);
            selectCustomDate(date[0], date[1], date[2]);
        }
    }

    private void selectCustomDate(int day, int month, int year) {
        ExtraItemAdapter adapter = (ExtraItemAdapter) getAdapter();
        DateItem custom = (DateItem) adapter.getItem(adapter.getCount() - 1);
        // The new top item carries the custom entry's category, so a later selectReminder with
        // that id takes the custom path.
        adapter.setTopItem(new DateItem(DateFormatUtils.formatDate(day, month, year), day, month, year,
                custom.getCategory(), 0));
        setSelection(adapter.getCount());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any position but the last is a real date, and it is remembered for a cancelled picker.
        if (position != getAdapter().getCount() - 1) {
            lastPosition = position;
            return;
        }
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                (picker, year, month, dayOfMonth) -> selectCustomDate(dayOfMonth, month, year),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Without a picked date the previous choice comes back.
        dialog.setOnCancelListener(dialogInterface -> setSelection(lastPosition));
        dialog.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

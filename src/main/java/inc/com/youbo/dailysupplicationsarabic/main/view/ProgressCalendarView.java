/*
 * Adds to the base calendar a record panel for the selected day. The base constructor calls
 * inflateLayout and initDayViews, which find the panel views and attach the tick listeners.
 * setDisplayMode stores which record section shows, and setEventProvider keeps the provider that
 * looks up stored entries by a yyyy-MM-dd key. updateDetails binds the selected day's entry into
 * the panel. A user tick edits that entry and hands it to the OnEntryChangeListener, because this
 * view never stores it. refreshDays redraws both the base circles and the panel.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppUtils;

import core.app.data.local.db.entity.DatedEntry;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The progress calendar: day circles for prayers (position 0), fasting (1) or the daily
 * supplications (2), and below the month the selected day's record. Prayers and fasting can be
 * ticked there; the supplication counts come from the daily lists.
 */
public class ProgressCalendarView extends BaseCalendarView {

    /**
     * Receives a ticked prayer (0 fajr to 4 isha) or fast, with the entry already changed.
     */
    public interface OnEntryChangeListener {
        void onPrayerChanged(int prayer, Date date, DatedEntry entry);

        void onFastChanged(boolean fasted, Date date, DatedEntry entry);
    }

    // Fields are set from the base constructor (inflateLayout, initDayViews), so none has an
    // initializer that would run afterwards and reset it.
    private DayEventProvider provider;
    private OnEntryChangeListener entryListener;
    private int position;
    private View prayersView;
    private CheckBox[] prayerBoxes;
    private CheckBox fastBox;
    private TextView supplicationsText;
    private TextView holidayLabel;

    public ProgressCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEventProvider(DayEventProvider eventProvider) {
        super.setEventProvider(eventProvider);
        // Kept here because getSelectedEntry looks entries up through it. With none set, every day
        // reads as a new entry.
        provider = eventProvider;
    }

    @Override
    public void setDisplayMode(int mode) {
        super.setDisplayMode(mode);
        // 0 shows the prayer boxes, 1 the fast box, and any other value the supplication counts;
        // updateDetails applies this.
        position = mode;
    }

    public void setOnEntryChangeListener(OnEntryChangeListener listener) {
        entryListener = listener;
    }

    /**
     * Redraws the circles and the selected day's record, e.g. after the entries changed.
     */
    @Override
    public void refreshDays() {
        super.refreshDays();
        updateDetails();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside a ScrollView the height is unspecified, and the month grid would then measure a
        // single row.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest size that fits. AT_MOST lets the grid take all the rows it needs.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    void readPreferences(SharedPreferences prefs) {
    }

    @Override
    void inflateLayout(LayoutInflater inflater) {
        // Set before inflating so that the inflated children stack in one column.
        setOrientation(VERTICAL);
        inflater.inflate(R.layout.control_progress_calendar, this);
    }

    @Override
    void showHolidayLabel(boolean hasEvent, int nameId) {
        // INVISIBLE, not GONE, keeps the label's space, so the views below don't shift when a day
        // without a holiday is selected.
        holidayLabel.setVisibility(hasEvent ? VISIBLE : INVISIBLE);
        if (hasEvent) {
            holidayLabel.setText(nameId);
        }
    }

    @Override
    void initDayViews() {
        holidayLabel = findViewById(R.id.holiday_text);
        prayersView = findViewById(R.id.progress_prayers);
        fastBox = findViewById(R.id.progress_fast);
        supplicationsText = findViewById(R.id.progress_supplications);
        prayerBoxes = new CheckBox[]{findViewById(R.id.progress_fajr), findViewById(R.id.progress_dhuhr),
                findViewById(R.id.progress_asr), findViewById(R.id.progress_maghrib), findViewById(R.id.progress_isha)};
        // The names list has shuruq at 1, which is not a prayer to tick.
        List<String> names = AppUtils.getPrayerNames(getResources());
        // Box i shows names.get(nameIndexes[i]), e.g. box 1 (dhuhr) takes name 2.
        int[] nameIndexes = {0, 2, 3, 4, 5};
        for (int i = 0; i < prayerBoxes.length; i++) {
            // Copied to a final so that each listener knows which box it serves. In the switch, 0
            // is fajr through 4 for isha.
            final int prayer = i;
            prayerBoxes[i].setText(names.get(nameIndexes[i]));
            prayerBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Only a user's tick is saved, not the binding in updateDetails.
                    if (!button.isPressed() || entryListener == null || selectedGregorian == null) {
                        return;
                    }
                    // The listener gets this same entry instance with only this prayer changed: 1
                    // for ticked, 0 for not.
                    DatedEntry entry = getSelectedEntry();
                    int value = isChecked ? 1 : 0;
                    switch (prayer) {
                        case 0: entry.fajr = value; break;
                        case 1: entry.dhuhr = value; break;
                        case 2: entry.asr = value; break;
                        case 3: entry.maghrib = value; break;
                        default: entry.isha = value; break;
                    }
                    entryListener.onPrayerChanged(prayer, selectedGregorian, entry);
                }
            });
        }
        fastBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!button.isPressed() || entryListener == null || selectedGregorian == null) {
                    return;
                }
                DatedEntry entry = getSelectedEntry();
                // 1 draws the day green; an unticked fast is kept as 2, drawn red.
                entry.fastStatus = isChecked ? 1 : 2;
                entryListener.onFastChanged(isChecked, selectedGregorian, entry);
            }
        });
    }

    /**
     * The stored entry of the selected day, or a new one for that day.
     */
    private DatedEntry getSelectedEntry() {
        // Locale.US keeps the key in Latin digits, so it has the same form under any device
        // language.
        String key = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedGregorian);
        DatedEntry entry = provider == null ? null : provider.getDayEvent(key);
        // A fresh entry is only returned, not kept. Two calls for a day with no stored entry give
        // two separate objects.
        if (entry == null) {
            entry = new DatedEntry();
            entry.date = key;
        }
        return entry;
    }

    @Override
    void updateDetails() {
        // With no day selected yet, the panel keeps whatever it showed before.
        if (selectedGregorian == null) {
            return;
        }
        DatedEntry entry = getSelectedEntry();
        prayersView.setVisibility(position == 0 ? VISIBLE : GONE);
        fastBox.setVisibility(position == 1 ? VISIBLE : GONE);
        supplicationsText.setVisibility(position != 0 && position != 1 ? VISIBLE : GONE);
        int[] prayers = {entry.fajr, entry.dhuhr, entry.asr, entry.maghrib, entry.isha};
        for (int i = 0; i < prayerBoxes.length; i++) {
            // setChecked fires the listeners from initDayViews, which ignore it because the box is
            // not pressed.
            prayerBoxes[i].setChecked(prayers[i] == 1);
        }
        fastBox.setChecked(entry.fastStatus == 1);

        Resources resources = getResources();
        // Uses the default locale, so the counts use the device's digits.
        NumberFormat numberFormat = NumberFormat.getInstance();
        int[] titles = {R.string.detail_morning_rentavia, R.string.detail_evening_rentavia, R.string.detail_sleep_rentavia};
        int[] lists = {R.array.morning_rentavia, R.array.evening_rentavia, R.array.sleep_rentavia};
        int[] counts = {entry.morningRentavia, entry.eveningRentavia, entry.sleepRentavia};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                text.append('\n');
            }
            // Each line reads "title : done / total", where total is the length of that list's
            // string array, e.g. 3 / 12.
            text.append(resources.getString(titles[i])).append(" : ").append(numberFormat.format(counts[i]))
                    .append(" / ").append(numberFormat.format(resources.getStringArray(lists[i]).length));
        }
        supplicationsText.setText(text);
    }

    @Override
    void updateFooter() {
    }

    @Override
    void updateYearData() {
    }

    @Override
    boolean hasDayCircles() {
        // True makes the base class draw day circles for the current mode.
        return true;
    }
}

/*
 * Shows one Hijri month at a time as a 42-cell grid, with previous and next buttons, a year picker
 * and a label for the chosen day's holiday. Layout, preferences, details and footer are left to
 * subclasses through abstract hooks. State is set first by setMonthNames, which reads the Hijri
 * correction and sets today, current and chosen dates. loadEvents then fills the per-month holiday
 * map for currentYear, and updateGrid rebuilds the cells and hands them to DayAdapter. DayAdapter
 * reads those shared fields to style each cell, and in circle mode asks the DayEventProvider for
 * tracked data keyed by the cell's Gregorian date.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import app.util.DateFormatUtils;

import app.holiday.calendar.HijriHolidays;
import app.holiday.calendar.Holiday;

import core.app.data.local.db.entity.DatedEntry;

import org.joda.time.LocalDate;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The constructors call inflateLayout, hasDayCircles and initDayViews through initView, so a
 * subclass sees these hooks run before its own field initializers and constructor body.
 */
public abstract class BaseCalendarView extends LinearLayout {

    Context context;
    /**
     * Gregorian counterpart of the chosen Hijri day, recomputed at the end of every updateGrid
     * through HijriHolidays.offsetDate with hijriCorrection.
     */
    Date selectedGregorian;
    private NumberFormat numberFormat;
    private TextView dateDisplay;
    private TextView gregorianDate;
    private TextView holidayText;
    private GridView grid;
    private TextView[] dayLabels;
    private DayAdapter adapter;
    /**
     * baseDate moved to currentMonth and currentYear; DayAdapter compares each cell's month and
     * year with it to tell the shown month from spill-over days.
     */
    private org.joda.time.DateTime monthStart;
    /**
     * Today's corrected Hijri date; it stays null until setMonthNames runs, and updateGrid uses
     * that null as its cue to call setMonthNames itself.
     */
    private org.joda.time.DateTime baseDate;
    /**
     * The 42 grid dates in display order, with null entries only as leading padding for month 1 of
     * year 1; DayAdapter holds this same list object.
     */
    private ArrayList<org.joda.time.DateTime> dayCells;
    private List<String> monthNames;
    /**
     * Day offset read from preferences; it shifts today's Hijri date, the first-cell weekday and
     * every conversion of a cell to a Gregorian date.
     */
    private int hijriCorrection;
    private int todayDay;
    private int todayMonth;
    private int todayYear;
    private int currentMonth;
    private int currentYear;
    /**
     * A chosen field of -1 means nothing is selected; DayAdapter checks chosenYear != -1 before
     * marking a cell selected.
     */
    private int chosenMonth = -1;
    private int chosenYear = -1;
    private int chosenDay = -1;
    private int todayBackgroundRes;
    private int primaryTextColor;
    private DayEventProvider eventProvider;
    private SimpleDateFormat dateFormat;
    private int firstDayOfWeek;
    /**
     * Stored setting that forces main-events-only; while it is true, onlyMainEvents cannot be
     * switched off.
     */
    private boolean onlyMainEventsPref;
    /**
     * Toggled filter kept under "only_main_events"; either flag being true limits holidays and
     * cell dots to important ones.
     */
    private boolean onlyMainEvents;
    private String[] yearLabels;
    /**
     * These circles and the progress drawables stay null unless hasDayCircles returned true in
     * initView, and only the circle branch of getView uses them.
     */
    private GradientDrawable selectionCircle = null;
    private GradientDrawable greenCircle = null;
    private GradientDrawable redCircle = null;
    private GradientDrawable[] progressDrawables = null;
    private Drawable progressBackground = null;
    private List<Holiday> holidays;
    /**
     * Holidays of currentYear keyed by month number; it is null until loadEvents runs, and getView
     * reads it without a null check, so loadEvents must run before cells bind.
     */
    private SparseArray<List<Holiday>> eventsByMonth;
    /**
     * Maps grid position to the date shown there, so a tap can be turned back into a date;
     * positions 0 to 41 are overwritten on each full rebuild.
     */
    private SparseArray<org.joda.time.DateTime> dayByPosition;
    /**
     * Total number of rentavia entries across the morning, evening and sleep arrays, used as the
     * denominator of the SUPP level.
     */
    private int supplicationCount = 0;

    private DisplayMode mode = DisplayMode.PRAYER;

    /**
     * Header labels for a Sunday-first week; the Monday-first array holds the same names rotated
     * by one.
     */
    private int[] weekdayNamesSunday = new int[]{R.string.day_sunday, R.string.day_monday, R.string.day_tuesday, R.string.day_wednesday, R.string.day_thursday,
            R.string.day_friday, R.string.day_saturday};

    private int[] weekdayNamesMonday = new int[]{R.string.day_monday, R.string.day_tuesday, R.string.day_wednesday, R.string.day_thursday, R.string.day_friday,
            R.string.day_saturday, R.string.day_sunday};

    public BaseCalendarView(Context context) {
        super(context);
        // Placeholder only; initView replaces it with the locale's first day of week.
        firstDayOfWeek = Calendar.SUNDAY;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        initView(context);
    }

    public BaseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstDayOfWeek = Calendar.SUNDAY;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        initView(context);
    }

    /**
     * Reduces the locale's first day of week to the two layouts the grid supports: Monday stays
     * Monday, every other value, Saturday included, becomes Sunday.
     */
    private int getFirstDayOfWeek() {
        int v = Calendar.getInstance().getFirstDayOfWeek();
        if (v != Calendar.MONDAY) {
            v = Calendar.SUNDAY;
        }
        return v;
    }

    public int getChosenDay() {
        return chosenDay;
    }

    public int getChosenMonth() {
        return chosenMonth;
    }

    public int getChosenYear() {
        return chosenYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public List<Holiday> getListHolidays() {
        return holidays;
    }

    public void setEventProvider(DayEventProvider eventProvider) {
        this.eventProvider = eventProvider;
    }

    /**
     * 0 selects prayer and 1 selects fasting; any other value, negative included, selects
     * rentavia.
     */
    public void setDisplayMode(int mode) {
        if (mode == 0) {
            this.mode = DisplayMode.PRAYER;
        } else if (mode == 1) {
            this.mode = DisplayMode.FAST;
        } else {
            this.mode = DisplayMode.SUPP;
        }

    }

    private void nextMonth() {
        // Crossing from month 12 into month 1 changes the year, so the year-scoped data and
        // holiday map are reloaded; moves inside a year keep them.
        if (currentMonth >= 12) {
            currentMonth = 1;
            currentYear += 1;
            updateYearData();
            loadEvents();
        } else {
            currentMonth += 1;
        }

        // Moving months always selects day 1 of the new month, which every month has.
        chosenMonth = currentMonth;
        chosenYear = currentYear;
        chosenDay = 1;
        updateGrid(false);
    }

    private void previousMonth() {
        // Hijri year 1 month 1 is the lower bound, because there are no earlier dates to page
        // into.
        if (currentYear == 1 && currentMonth == 1) {
            return;
        }
        if (currentMonth <= 1) {
            currentMonth = 12;
            currentYear -= 1;
            updateYearData();
            loadEvents();
        } else {
            currentMonth -= 1;
        }
        chosenMonth = currentMonth;
        chosenYear = currentYear;
        chosenDay = 1;
        updateGrid(false);
    }

    private void showYearPicker() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.hijri_date_year_title));
        // The picker covers todayYear - 1000 to todayYear + 1000 in 2001 entries. With todayYear
        // 1445 and currentYear 1450 the index is 5 + 1000 = 1005; a year outside the span gets -1,
        // so no entry is preselected.
        int correction = currentYear - todayYear;
        int selectionIndex = (correction >= -1000 && correction <= 1000) ? correction + 1000 : -1;
        builder.setSingleChoiceItems(yearLabels, selectionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inverse of the index mapping: entry 1005 gives 1005 + 1445 - 1000 = 1450. The
                // year always changes here, so year data and events are reloaded before the grid.
                currentYear = which + todayYear - 1000;
                chosenYear = currentYear;
                chosenDay = 1;
                chosenMonth = currentMonth;
                updateYearData();
                loadEvents();
                updateGrid(false);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialog_preference_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any firstDayOfWeek value other than Calendar.SUNDAY uses the Monday-first names.
     */
    private void updateDayLabels() {
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i].setText(firstDayOfWeek == Calendar.SUNDAY ? weekdayNamesSunday[i] : weekdayNamesMonday[i]);
        }
    }

    /**
     * Rebinds the visible cells, for example after tracked data or filters change, without
     * rebuilding the dates in dayCells.
     */
    public void refreshDays() {
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        this.context = context;

        numberFormat = NumberFormat.getInstance();

        // Fill colours for fasting days: the first for fastStatus 1, the second for any other
        // nonzero status.
        int fillColorC = Color.parseColor("#09D88C");
        int fillColorT = Color.parseColor("#FF503A");

        int accentColor;
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryOnClear, typedValue, true);
        int accentColor2 = typedValue.data;

        // Theme drawable for a selected today cell outside circle mode, falling back to
        // calendar_today_g when the theme does not set the attribute.
        TypedArray a = this.context.obtainStyledAttributes(new int[] {R.attr.calendar_selection_background});
        todayBackgroundRes = a.getResourceId(0, R.drawable.calendar_today_g);
        a.recycle();

        theme.resolveAttribute(R.attr.textPrimaryColor, typedValue, true);
        primaryTextColor = typedValue.data;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflateLayout(inflater);

        dayLabels = new TextView[]{this.findViewById(R.id.day_1), this.findViewById(R.id.day_2), this.findViewById(R.id.day_3),
                this.findViewById(R.id.day_4), this.findViewById(R.id.day_5), this.findViewById(R.id.day_6),
                this.findViewById(R.id.day_7)};
        // This raw locale value may be a day such as Saturday, which updateDayLabels treats as
        // Monday-first; the first updateGrid compares it with getFirstDayOfWeek and relabels if
        // they differ.
        firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        updateDayLabels();

        ImageView prevButton = this.findViewById(R.id.calendar_prev_button);
        ImageView nextButton = this.findViewById(R.id.calendar_next_button);
        nextButton.setColorFilter(accentColor2);
        prevButton.setColorFilter(accentColor2);
        dateDisplay = this.findViewById(R.id.calendar_date_display);
        gregorianDate = this.findViewById(R.id.gregorian_date);
        holidayText = this.findViewById(R.id.holiday_text);
        grid = this.findViewById(R.id.calendar_grid);
        adapter = new DayAdapter(context, accentColor);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blank padding positions map to null, so tapping them does nothing.
                org.joda.time.DateTime day = dayByPosition.get(position);
                if (day != null) {
                    setDate(day.toLocalDate());
                }
            }
        });
        // Circle mode builds every drawable that getView's tracked-data branch needs, all at fixed
        // sizes from dimension resources.
        if (hasDayCircles()) {
            int circleDiameter = (int) getResources().getDimension(R.dimen.calendar_selection_circle_size);
            int circleStroke = (int) getResources().getDimension(R.dimen.calendar_selection_stroke_size);
            int gradientRadius = (int) getResources().getDimension(R.dimen.calendar_today_fill_circle_size);
            selectionCircle = new GradientDrawable();
            selectionCircle.setShape(GradientDrawable.OVAL);
            selectionCircle.setColor(Color.TRANSPARENT);
            selectionCircle.setStroke(circleStroke, accentColor);
            selectionCircle.setSize(circleDiameter, circleDiameter);
            GradientDrawable opacity15 = new GradientDrawable();
            opacity15.setShape(GradientDrawable.OVAL);
            opacity15.setStroke(circleStroke, ContextCompat.getColor(this.context, R.color.supplicationTextDeactivatedColor));
            opacity15.setSize(circleDiameter, circleDiameter);

            greenCircle = new GradientDrawable();
            greenCircle.setShape(GradientDrawable.OVAL);
            greenCircle.setSize(gradientRadius, gradientRadius);
            greenCircle.setColor(fillColorC);
            redCircle = new GradientDrawable();
            redCircle.setShape(GradientDrawable.OVAL);
            redCircle.setSize(gradientRadius, gradientRadius);
            redCircle.setColor(fillColorT);

            progressDrawables = new GradientDrawable[5];
            for (int i = 0; i < 5; i++) {
                GradientDrawable gradient = new GradientDrawable();
                gradient.setShape(GradientDrawable.OVAL);
                gradient.setSize(gradientRadius, gradientRadius);
                // Alpha rises across the five progress levels: with integer division, i = 0 to 4
                // gives 100, 138, 177, 216 and 255.
                int alpha = 100 + (155 * i / 4);
                gradient.setColor(ColorUtils.setAlphaComponent(accentColor2, alpha));
                progressDrawables[i] = gradient;
            }
            progressBackground = ContextCompat.getDrawable(this.context, R.drawable.calendar_bg_progress);
            // Counted once from the string arrays; a day's rentavia totals are scaled against this
            // sum.
            supplicationCount = getResources().getStringArray(R.array.morning_rentavia).length
                    + getResources().getStringArray(R.array.evening_rentavia).length
                    + getResources().getStringArray(R.array.sleep_rentavia).length;
        }
        initDayViews();
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        dateDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker();
            }
        });
        // Created here, before updateGrid fills it; the click listener only reads it when a tap
        // happens.
        dayByPosition = new SparseArray<>();
    }

    public void toggleMainEvents() {
        // When the only-main-events preference is set, toggling can't switch it off
        if (onlyMainEventsPref) {
            onlyMainEvents = true;
        } else {
            onlyMainEvents = !onlyMainEvents;
        }

        // Only the flag is stored here; holidays stays as loadEvents last built it until
        // loadEvents runs again. getView reads the flags directly, so a refresh updates the cell
        // dots.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("only_main_events", onlyMainEvents).apply();
    }

    public void resetToToday() {
        currentMonth = todayMonth;
        currentYear = todayYear;
        // currentYear already equals todayYear at this point, so this compares today's year with
        // the previously chosen year, reloading year data when the old selection lay in another
        // year.
        if (currentYear != chosenYear) {
            updateYearData();
            loadEvents();
        }
        chosenDay = todayDay;
        chosenMonth = todayMonth;
        chosenYear = todayYear;
        updateGrid(false);
    }

    public void setDate(LocalDate date) {
        chosenMonth = date.getMonthOfYear();
        chosenYear = date.getYear();
        chosenDay = date.getDayOfMonth();
        // True when the date falls in the month already on screen; updateGrid then reuses the
        // existing cells instead of rebuilding them.
        boolean monthUpdated = (currentMonth == chosenMonth) && (currentYear == chosenYear);
        currentMonth = chosenMonth;
        // Year data and events are reloaded only on a year change, because loadEvents covers a
        // whole year.
        if (currentYear != chosenYear) {
            currentYear = chosenYear;
            updateYearData();
            loadEvents();
        }
        updateGrid(monthUpdated);
    }

    public void setMonthNames(List<String> monthNames) {
        Resources resources = getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Subclass preferences are read first, then the shared correction and filter flags.
        readPreferences(prefs);
        String hcPref = resources.getString(R.string.key_hijri_correction);
        // The correction is stored as a string; a value that is not an integer makes parseInt
        // throw NumberFormatException.
        hijriCorrection = Integer.parseInt(prefs.getString(hcPref, "0"));
        onlyMainEvents = prefs.getBoolean("only_main_events", false);
        onlyMainEventsPref = prefs.getBoolean(getResources().getString(R.string.key_only_main_events_pref), false);
        baseDate = HijriHolidays.hijriDaysFromToday(hijriCorrection);
        todayDay = baseDate.getDayOfMonth();
        todayMonth = baseDate.getMonthOfYear();
        todayYear = baseDate.getYear();
        // Resets the shown month and the selection to today, so calling this again discards any
        // navigation.
        currentMonth = todayMonth;
        currentYear = todayYear;
        chosenDay = todayDay;
        chosenMonth = todayMonth;
        chosenYear = todayYear;
        this.monthNames = monthNames;
        // Grouping is turned off so a year such as 1445 is formatted without a separator, using
        // the default locale's digits.
        numberFormat.setGroupingUsed(false);
        // Year picker entries span 1000 years before and after the current year
        yearLabels = new String[2001];
        for (int i = 0; i < yearLabels.length; i++) {
            yearLabels[i] = numberFormat.format(todayYear - 1000 + i);
        }
    }

    /**
     * Only stores the five values; nothing is redrawn, and year data or events are not reloaded,
     * until the caller runs updateGrid and the loaders itself.
     */
    public void setDateState(int currentMonth, int currentYear, int chosenDay, int chosenMonth, int chosenYear) {
        this.currentMonth = currentMonth;
        this.currentYear = currentYear;
        this.chosenDay = chosenDay;
        this.chosenMonth = chosenMonth;
        this.chosenYear = chosenYear;
    }

    public void updateGrid(boolean monthUpdated) {
        // Re-reads the locale on every redraw so a change in first day of week updates the header
        // before the cells are laid out.
        int firstDay = getFirstDayOfWeek();
        if (firstDay != firstDayOfWeek) {
            firstDayOfWeek = firstDay;
            updateDayLabels();
        }

        // First use without setMonthNames: the view initialises itself, and the cells are forced
        // to rebuild because dayCells has not been filled yet.
        if (baseDate == null) {
            setMonthNames(HijriHolidays.monthNameList(getResources()));
            monthUpdated = false;
        }
        org.joda.time.DateTime monthd = baseDate;
        try {
            // If the current month and year cannot be applied to baseDate, the catch below falls
            // back to today's month with day 1 selected.
            monthd = monthd.withMonthOfYear(currentMonth).withYear(currentYear);
        } catch (Exception e) {
            baseDate = HijriHolidays.hijriDaysFromToday(hijriCorrection);
            todayDay = baseDate.getDayOfMonth();
            todayMonth = baseDate.getMonthOfYear();
            todayYear = baseDate.getYear();
            currentMonth = todayMonth;
            currentYear = todayYear;
            chosenDay = 1;
            chosenMonth = currentMonth;
            chosenYear = currentYear;
            // monthd still holds the old baseDate here, because the failed expression never
            // assigned it; only its month and year are replaced.
            monthd = monthd.withMonthOfYear(currentMonth).withYear(currentYear);
        }
        monthStart = monthd;
        // Cells are rebuilt only when the shown month changed; otherwise the previous dayCells are
        // passed to the adapter again and only the styling refreshes.
        if (!monthUpdated) {
            dayCells = new ArrayList<>();
            monthd = monthStart.withDayOfMonth(1);
            int dayOfWeek;
            if (firstDayOfWeek == Calendar.SUNDAY) {
                // Joda numbers Monday 1 to Sunday 7. Sunday-first with correction 0: a month
                // starting Wednesday gives 3 % 7 = 3 leading cells, and Sunday gives 0. Java's %
                // keeps the sign, so correction 3 on a Monday gives -2, which becomes 5 below.
                dayOfWeek = (monthd.getDayOfWeek() - hijriCorrection) % 7;
            } else {
                // Monday-first with correction 0: Monday gives 0 leading cells, Wednesday 2 and
                // Sunday 6.
                dayOfWeek = (monthd.getDayOfWeek() - hijriCorrection) - 1;
            }
            if (dayOfWeek < 0) {
                dayOfWeek += 7;
            }
            // Month 1 of year 1 has no earlier days to borrow, so its leading cells are blank
            // nulls instead of days from the previous month.
            if (currentYear == 1 && currentMonth == 1) {
                while (dayCells.size() < dayOfWeek) {
                    dayByPosition.put(dayCells.size(), null);
                    dayCells.add(null);
                }
            } else {
                // Other months fill the leading cells with the last days of the previous month,
                // counting back dayOfWeek days from the 1st.
                monthd = monthd.minusDays(dayOfWeek);
                while (dayCells.size() < dayOfWeek) {
                    dayByPosition.put(dayCells.size(), monthd);
                    dayCells.add(monthd);
                    monthd = monthd.plusDays(1);
                }
            }

            // Six full weeks are always filled, so the grid has a fixed 42 cells and the trailing
            // ones run into the next month.
            while (dayCells.size() < 7 * 6) {
                dayByPosition.put(dayCells.size(), monthd);
                dayCells.add(monthd);
                monthd = monthd.plusDays(1);
            }
        }
        ((DayAdapter) grid.getAdapter()).setDays(dayCells);

        // The header uses the shown month with the chosen day number, and monthNames supplies the
        // month's name.
        dateDisplay.setText(HijriHolidays.formatHijriDate(monthStart.withDayOfMonth(chosenDay), monthNames));
        // monthd only serves as a template with the right chronology; year, month and day are all
        // replaced with the chosen date.
        org.joda.time.DateTime c = monthd.withYear(chosenYear).withMonthOfYear(chosenMonth).withDayOfMonth(chosenDay);
        // The same correction is applied as in the event-provider key, so the Gregorian line and
        // the tracked data refer to the same day.
        selectedGregorian = HijriHolidays.offsetDate(c, hijriCorrection).toDate();
        if (gregorianDate != null) {
            gregorianDate.setText(DateFormatUtils.formatDate(selectedGregorian));
        }
        updateDetails();
        updateFooter();
    }

    public void loadEvents() {
        // allHolidays returns the year's holidays keyed by month; the flat list below is built
        // from it and sorted by date.
        eventsByMonth = HijriHolidays.allHolidays(currentYear);
        holidays = new ArrayList<>();
        for (int i = 0; i < eventsByMonth.size(); i++) {
            // Either flag alone is enough to keep only important holidays.
            if (onlyMainEvents || onlyMainEventsPref) {
                for (Holiday holiday : eventsByMonth.get(eventsByMonth.keyAt(i))) {
                    if (holiday.isImportant()) {
                        holidays.add(holiday);
                    }
                }
            } else {
                holidays.addAll(eventsByMonth.get(eventsByMonth.keyAt(i)));
            }
        }
        // Entries are sorted by date so callers of getListHolidays receive them in calendar order,
        // whatever the month keys' order.
        Collections.sort(holidays, new HolidayComparator());
    }

    /**
     * Called from setMonthNames before the shared preferences are read.
     */
    abstract void readPreferences(SharedPreferences prefs);
    abstract void inflateLayout(LayoutInflater inflater);
    /**
     * Circle-mode counterpart of animateHolidayLabel, called when the selected cell binds.
     */
    abstract void showHolidayLabel(boolean hasEvent, int nameId);
    abstract void updateDetails();
    abstract void updateFooter();
    abstract void initDayViews();
    /**
     * Called whenever currentYear changes, and always just before loadEvents.
     */
    abstract void updateYearData();
    /**
     * Chosen once in initView: true makes cells show tracked data as filled circles; false uses
     * plain today and selection backgrounds.
     */
    abstract boolean hasDayCircles();

    /**
     * Selects which tracked value the circles show; setDisplayMode maps 0 to PRAYER, 1 to FAST and
     * every other value to SUPP.
     */
    enum DisplayMode {
        FAST,
        PRAYER,
        SUPP
    }

    /**
     * Supplies tracked data for a day, keyed by its Gregorian date as yyyy-MM-dd, or null when
     * nothing is stored.
     */
    public interface DayEventProvider {
        DatedEntry getDayEvent(String date);
    }

    /**
     * Orders holidays by their date alone; holidays on the same date keep their relative order,
     * because Collections.sort is stable.
     */
    class HolidayComparator implements Comparator<Holiday> {
        @Override
        public int compare(Holiday holiday1, Holiday holiday2) {
            return holiday1.getDate().compareTo(holiday2.getDate());
        }
    }

    /**
     * Binds the 42 dates to cell views and reads the enclosing view's today, chosen and current
     * fields directly, so those must be set before a rebind.
     */
    class DayAdapter extends BaseAdapter {
        private Context context;
        private List<org.joda.time.DateTime> days;
        private int holidayColor;

        private DayAdapter(Context context, int accentColor) {
            this.context = context;
            this.days = new ArrayList<>();
            holidayColor = accentColor;
        }

        /**
         * Levels 1 to 5 map to progressDrawables 0 to 4; any other level indexes outside the array
         * and throws.
         */
        private GradientDrawable getCircle(int level) {
            return progressDrawables[level - 1];
        }


        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public org.joda.time.DateTime getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Null only for the blank padding cells of month 1 in year 1.
            org.joda.time.DateTime c = getItem(position);
            View view;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            } else {
                view = convertView;
            }
            TextView text = view.findViewById(R.id.calendar_date_text);
            ImageView dot = view.findViewById(R.id.calendar_date_event);
            if (c != null) {
                boolean reset = false;
                // Today compares against the corrected Hijri today from setMonthNames, and current
                // against the shown month.
                boolean today = (c.getDayOfMonth() == todayDay) && (c.getMonthOfYear() == todayMonth) && (c.getYear() == todayYear);
                boolean current = (c.getMonthOfYear() == monthStart.getMonthOfYear()) && (c.getYear() == monthStart.getYear());
                boolean selected = (chosenYear != -1) && (chosenDay == c.getDayOfMonth()) && (chosenMonth == c.getMonthOfYear()) && (chosenYear == c.getYear());
                // Recycled views keep their last styling, so typeface, colour and dot are reset
                // before this cell's state is applied.
                text.setTypeface(null, Typeface.NORMAL);
                text.setTextColor(primaryTextColor);
                dot.setVisibility(GONE);
                if (!current) {
                    text.setTextColor(Color.LTGRAY);
                    text.setBackgroundResource(0);
                }
                boolean hasEvent = false;
                int nameId = 0;
                // Only the shown month's holidays are searched, and the first match supplies the
                // label.
                if (eventsByMonth.indexOfKey(currentMonth) >= 0) {
                    for (Holiday holiday : eventsByMonth.get(currentMonth)) {
                        // && binds tighter than ||, so a holiday counts when it is important, or
                        // when both main-events flags are off.
                        if (holiday.isImportant() || !onlyMainEvents && !onlyMainEventsPref) {
                            if (holiday.getDate().equals(c.toLocalDate())) {
                                hasEvent = true;
                                nameId = holiday.getNameResId();
                                break;
                            }
                        }
                    }
                }
                // In circle mode only current-month cells get backgrounds; cells of adjacent
                // months keep the grey text and cleared background set above.
                if (hasDayCircles()) {
                    if (current) {
                        org.joda.time.DateTime cell = dayByPosition.get(position);
                        if (cell != null) {
                            if (selected) {
                                showHolidayLabel(hasEvent, nameId);
                            }
                            // eventProvider must be set through setEventProvider before
                            // current-month cells bind in circle mode. The key is yyyy-MM-dd with
                            // Locale.US, so its digits stay ASCII whatever the device locale.
                            DatedEntry e = eventProvider.getDayEvent(dateFormat.format(HijriHolidays.offsetDate(cell, hijriCorrection).toDate()));
                            // Fasting circles appear only for a nonzero fastStatus; a status of 1
                            // is green and any other value is red.
                            if (e != null && mode == DisplayMode.FAST && e.fastStatus != 0) {
                                if (selected) {
                                    Drawable[] drawables = new Drawable[2];
                                    drawables[0] = e.fastStatus == 1 ? greenCircle : redCircle;
                                    // When a filled cell is selected, a ring is layered on top of
                                    // the fill: the accent selection circle for today, otherwise
                                    // the progress background.
                                    drawables[1] = today ? selectionCircle : progressBackground;
                                    ViewCompat.setBackground(text, new LayerDrawable(drawables));
                                } else {
                                    ViewCompat.setBackground(text, e.fastStatus == 1 ? greenCircle : redCircle);
                                }
                                text.setTextColor(Color.WHITE);
                            } else if (e != null && mode == DisplayMode.PRAYER && (e.isha != 0 || e.maghrib != 0 || e.asr != 0 || e.dhuhr != 0 || e.fajr != 0)) {
                                // The five prayer fields are summed into a circle level; getCircle
                                // accepts only sums from 1 to 5.
                                int totalItems = e.isha + e.maghrib + e.asr + e.dhuhr + e.fajr;
                                if (selected) {
                                    Drawable[] drawables = new Drawable[2];
                                    drawables[0] = getCircle(totalItems);
                                    drawables[1] = today ? selectionCircle : progressBackground;
                                    ViewCompat.setBackground(text, new LayerDrawable(drawables));
                                } else {
                                    ViewCompat.setBackground(text, getCircle(totalItems));
                                }
                                text.setTextColor(Color.WHITE);
                            } else if (e != null && mode == DisplayMode.SUPP && (e.morningRentavia > 0 || e.eveningRentavia > 0 || e.sleepRentavia > 0)) {
                                int totalRentavia = e.morningRentavia + e.eveningRentavia + e.sleepRentavia;
                                // Scale the share of read rentavia to a level from 0 to 4
                                int level = 4;
                                // The division is done in integers before the float store. With 30
                                // rentavia in total and 10 read, 10 * 4 / 30 = 1, so the loop
                                // below stops at level 1 and getCircle(2) is drawn.
                                float ratio = totalRentavia * 4 / supplicationCount;
                                for (; ratio < level && level > 0; level--) {
                                    ;
                                }

                                if (selected) {
                                    Drawable[] drawables = new Drawable[2];
                                    // The loop leaves level between 0 and 4, so adding 1 keeps
                                    // getCircle inside its 1 to 5 range.
                                    drawables[0] = getCircle(level + 1);
                                    drawables[1] = today ? selectionCircle : progressBackground;
                                    ViewCompat.setBackground(text, new LayerDrawable(drawables));
                                } else {
                                    ViewCompat.setBackground(text, getCircle(level + 1));
                                }
                                text.setTextColor(Color.WHITE);
                            } else {
                                reset = true;
                            }
                            // Cells with no tracked data for the current mode fall back to plain
                            // styling: a ring for today if selected, accent text for today
                            // otherwise, a progress background when selected, or a dot for a
                            // holiday.
                            if (reset) {
                                text.setTextColor(primaryTextColor);
                                if (today) {
                                    if (selected) {
                                        ViewCompat.setBackground(text, selectionCircle);
                                    } else {
                                        text.setTextColor(this.holidayColor);
                                        text.setBackgroundResource(0);
                                    }
                                } else if (selected) {
                                    text.setBackgroundResource(R.drawable.calendar_bg_progress);
                                } else if (hasEvent) {
                                    dot.setVisibility(VISIBLE);
                                    text.setBackgroundResource(0);
                                } else {
                                    text.setBackgroundResource(0);
                                }
                            }
                        }
                    }
                } else {
                    // Without circles only current-month cells are styled; today is bold and in
                    // accent colour, and a selection updates the holiday label.
                    if (current) {
                        if (today) {
                            text.setTypeface(null, Typeface.BOLD);
                            if (selected) {
                                text.setTextColor(Color.WHITE);
                                text.setBackgroundResource(todayBackgroundRes);
                                animateHolidayLabel(hasEvent, nameId);
                            } else {
                                text.setTextColor(this.holidayColor);
                                text.setBackgroundResource(0);
                            }
                        } else if (selected) {
                            text.setBackgroundResource(R.drawable.calendar_background);
                            animateHolidayLabel(hasEvent, nameId);
                        } else if (hasEvent) {
                            dot.setVisibility(VISIBLE);
                            text.setBackgroundResource(0);
                        } else {
                            text.setBackgroundResource(0);
                        }
                    }
                }

                // Set on each bind because numberFormat is shared with the year labels, keeping
                // day numbers ungrouped in locale digits.
                numberFormat.setGroupingUsed(false);
                text.setText(numberFormat.format(c.getDayOfMonth()));
            } else {
                // Padding cells get empty text and keep whatever background the recycled view had.
                text.setText("");
            }
            return view;
        }

        /**
         * Shows or hides the holiday label with a circular reveal from its centre on API 21 and
         * later, and toggles visibility directly on older versions.
         */
        private void animateHolidayLabel(boolean hasEvent, final int labelResource) {
            if (holidayText != null) {
                if (hasEvent) {
                    if (holidayText.getVisibility() != VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The reveal radius is half the label's width, growing from the centre
                        // over 150 ms.
                        int initialRadius = holidayText.getWidth() / 2;
                        int cx = holidayText.getMeasuredWidth() / 2;
                        int cy = holidayText.getMeasuredHeight() / 2;
                        Animator anim =
                                ViewAnimationUtils.createCircularReveal(holidayText, cx, cy, 0, initialRadius);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.setDuration(150);
                        // The label is made visible before the animation starts, so the reveal is
                        // drawn over it.
                        holidayText.setVisibility(VISIBLE);
                        anim.start();
                    } else {
                        holidayText.setVisibility(VISIBLE);
                    }
                    holidayText.setText(getResources().getString(labelResource));

                } else {
                    if (holidayText.getVisibility() == VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int finalRadius = holidayText.getWidth() / 2;
                        int cx = holidayText.getMeasuredWidth() / 2;
                        int cy = holidayText.getMeasuredHeight() / 2;
                        Animator anim =
                                ViewAnimationUtils.createCircularReveal(holidayText, cx, cy, finalRadius, 0);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.setDuration(150);
                        // Visibility changes only once the shrink ends, or the label would vanish
                        // before the animation plays.
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                holidayText.setVisibility(INVISIBLE);
                            }
                        });
                        anim.start();
                    } else {
                        // INVISIBLE rather than GONE keeps the label's space, so the layout does
                        // not shift when it hides.
                        holidayText.setVisibility(INVISIBLE);
                    }
                }
            }
        }

        /**
         * Keeps the passed list itself, not a copy, so it is the same object as dayCells.
         */
        private void setDays(List<org.joda.time.DateTime> days) {
            this.days = days;
            notifyDataSetChanged();
        }
    }
}

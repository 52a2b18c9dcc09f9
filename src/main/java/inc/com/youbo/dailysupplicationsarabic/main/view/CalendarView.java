/*
 * Fills in the base calendar's hooks for the simplest month view. It inflates its own layout into
 * itself and leaves every other hook empty, so preferences, details, footer, day views and year
 * data add nothing here.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * The plain Hijri month calendar: no day circles, no detail or footer views. The base class shows
 * the selected day's holiday itself.
 */
public class CalendarView extends BaseCalendarView {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void readPreferences(SharedPreferences prefs) {
    }

    @Override
    void inflateLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.control_calendar, this);
    }

    @Override
    void showHolidayLabel(boolean hasEvent, int nameId) {
    }

    @Override
    void updateDetails() {
    }

    @Override
    void updateFooter() {
    }

    @Override
    void initDayViews() {
    }

    @Override
    void updateYearData() {
    }

    @Override
    boolean hasDayCircles() {
        return false;
    }
}

/*
 * Shows a CalendarView, keeps its viewed month and chosen date across recreation, and offers a
 * holiday list dialog from the options menu. onResume reads the Hijri correction and main-events
 * settings from the default SharedPreferences, gives the view its month names, reapplies any saved
 * date state and loads events. Choosing the holidays item starts HolidayLoadTask. That task
 * creates a dialog builder on the UI thread, fills it with a HolidayAdapter over the view's
 * holiday list in the background, and shows the dialog only while the fragment is still added. The
 * dialog field tracks the open dialog, so the menu does not stack a second one and onDestroy can
 * dismiss it.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.holiday.calendar.HijriHolidays;
import app.holiday.calendar.Holiday;

import app.util.DateFormatUtils;
import app.util.Navigator;

import org.joda.time.LocalDate;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.view.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Fragment displaying the Hijri calendar, which is broken down by months on the UI.
 * This is basically a wrapper around the {@link CalendarView} widget that displays
 * the Hijri calendar, but also provides additional functionality on top of it.
 */
public class CalendarFragment extends HostedFragment
{
    /**
     * Bundle keys written by onSaveInstanceState and read back in onActivityCreated for the viewed
     * month and year and the chosen day, month and year.
     */
    private static final String
            CURRENT_MONTH = "CURRENT_MONTH",
            CURRENT_YEAR = "CURRENT_YEAR",
            SEL_DAY = "SEL_DAY",
            SEL_MONTH = "SEL_MONTH",
            SEL_YEAR = "SEL_YEAR";

    /**
     * Parsed in onResume from a string preference and passed to HijriHolidays.hijriToGregorian for
     * the Gregorian date on each holiday row.
     */
    private int hijriCorrection;
    /**
     * When true, showDialog sets a plain title; otherwise it uses titleView, whose click toggles
     * the main-events filter in the calendar view.
     */
    private boolean onlyMainEvents;

    private CalendarView calendarView;
    private View titleView;
    /**
     * Set by showDialog and cleared by the dialog's buttons. The menu handler also checks
     * isShowing, because cancelling with back or an outside tap leaves this field set.
     */
    private AlertDialog dialog = null;
    /**
     * Built by configureHolidayDialog and kept so a title click can hand it the view's refreshed
     * holiday list while the dialog is open.
     */
    private HolidayAdapter holidayAdapter;
    private List<String> monthNames;

    /**
     * -1 marks "no saved state"; onResume calls setDateState only when currentMonth is not -1.
     */
    private int currentMonth = -1;
    private int currentYear = -1;
    private int selectedDay = -1;
    private int selectedMonth = -1;
    private int selectedYear = -1;

    /**
     * Keeps its own list reference, so setHolidays can swap the data and getCount reports that
     * list's size rather than the list given to the super constructor.
     */
    class HolidayAdapter extends ArrayAdapter<Holiday>
    {
        private Context adapterContext;
        private int layoutResId;
        private List<Holiday> holidays;

        HolidayAdapter(Context context, int resource, List<Holiday> objects)
        {
            super(context, resource, objects);
            configure(context, objects, resource);
        }

        void configure(Context context, List<Holiday> objects, int resource)
        {
            adapterContext = context;
            holidays = objects;
            layoutResId = resource;
        }

        @Override
        public int getCount()
        {
            return holidays.size();
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            // first check to see if the view is null. if so, we have to inflate it.
            if (convertView == null)
            {
                // inflate the layout
                LayoutInflater inflater = LayoutInflater.from(adapterContext);
                // attachToRoot is false because the list view attaches the row itself, while the
                // parent still supplies layout params.
                convertView = inflater.inflate(layoutResId, parent, false);
            }

            final Holiday holiday = holidays.get(position);
            final LocalDate hijriDate = holiday.getDate();
            // Each row shifts the holiday's Hijri date by the current hijriCorrection, so a
            // changed setting shows after onResume and the next redraw.
            final Date gregorianDate = HijriHolidays.hijriToGregorian(hijriDate, hijriCorrection).toDate();

            ((TextView) convertView.findViewById(R.id.holiday_name)).setText(getResources().getString(holiday.getNameResId()));
            ((TextView) convertView.findViewById(R.id.hijri_date)).setText(HijriHolidays.formatDate(hijriDate, monthNames));
            ((TextView) convertView.findViewById(R.id.greg_date)).setText(DateFormatUtils.formatDate(gregorianDate));

            return convertView;
        }

        void setHolidays(List<Holiday> objects)
        {
            holidays = objects;
            // Makes the open dialog's list redraw with the replaced rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the fragment weakly, so a pending task does not keep a destroyed fragment alive.
     * doInBackground yields false once the fragment is collected, and onPostExecute then shows
     * nothing.
     */
    private static class HolidayLoadTask extends AsyncTask<Void, Void, Boolean>
    {
        private WeakReference<CalendarFragment> calendarRef;
        private AlertDialog.Builder builder;

        HolidayLoadTask(CalendarFragment fragment)
        {
            calendarRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return calendarRef.get() != null && calendarRef.get().configureHolidayDialog(builder);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, which reads the builder from this
            // field.
            builder = calendarRef.get().createDialogBuilder();
        }

        @Override
        protected void onPostExecute(Boolean shouldDisplay)
        {
            CalendarFragment fragment = calendarRef.get();
            // configureHolidayDialog always returns true, so the dialog is shown whenever the
            // fragment is still added.
            if (shouldDisplay && fragment != null && fragment.isAdded())
            {
                fragment.showDialog(builder);
            }
        }
    }

    private AlertDialog.Builder createDialogBuilder()
    {
        // Uses hostActivity as context; onOptionsItemSelected calls refreshHost before starting
        // the task.
        return new AlertDialog.Builder(hostActivity);
    }

    private List<Holiday> getHolidays()
    {
        return calendarView.getListHolidays();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            currentMonth = savedInstanceState.getInt(CURRENT_MONTH);
            currentYear = savedInstanceState.getInt(CURRENT_YEAR);
            selectedDay = savedInstanceState.getInt(SEL_DAY);
            selectedMonth = savedInstanceState.getInt(SEL_MONTH);
            selectedYear = savedInstanceState.getInt(SEL_YEAR);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.calendar_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.calendar_fragment, container, false);
        calendarView = v.findViewById(R.id.calendar_view);

        // Inflated without a parent because it becomes a dialog's custom title; showDialog
        // detaches it from any earlier dialog before reuse.
        titleView = inflater.inflate(R.layout.events_custom_title_layout, null);
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The order matters: toggle the filter, reload events, give the adapter the new
                // list, then redraw the grid.
                calendarView.toggleMainEvents();
                calendarView.loadEvents();

                if (holidayAdapter != null)
                {
                    holidayAdapter.setHolidays(calendarView.getListHolidays());
                }

                calendarView.updateGrid(true);
            }
        });

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (dialog != null)
        {
            // Keeps the dialog from outliving the fragment.
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_today:
                calendarView.resetToToday();
                break;
            case R.id.action_settings_calendar:
                Navigator.openSettingsAtPosition(hostActivity, hostActivity.getString(R.string.key_hijri_pref), 28);
                break;
            case R.id.action_holidays:
                // A new task starts only when no holiday dialog is visible, so repeated taps do
                // not open several dialogs.
                if (dialog == null || !dialog.isShowing())
                {
                    refreshHost();
                    new HolidayLoadTask(this).execute();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshHost();

        if (hostActivity != null)
        {
            final Resources res = getResources();

            hostActivity.setTitle(res.getString(R.string.drawer_item_calendar));
            ((MainActivity) hostActivity).showDrawerIndicator();

            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(hostActivity);
            // The default "0" applies when the preference was never set.
            hijriCorrection = Integer.parseInt(sh.getString(res.getString(R.string.key_hijri_correction), "0"));
            onlyMainEvents = sh.getBoolean(res.getString(R.string.key_only_main_events_pref), false);
            monthNames = HijriHolidays.monthNameList(res);
            calendarView.setMonthNames(monthNames);

            /* if there's a previous date setup, show it */
            if (currentMonth != -1)
            {
                // Restores the saved month and selection before updateGrid and loadEvents render
                // it.
                calendarView.setDateState(currentMonth, currentYear, selectedDay, selectedMonth, selectedYear);
            }
            calendarView.updateGrid(false);
            calendarView.loadEvents();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (calendarView != null)
        {
            // Reads the live state from the view, since the fields only hold values from the last
            // restore or save; without a view, the previous values are saved unchanged.
            currentMonth = calendarView.getCurrentMonth();
            currentYear = calendarView.getCurrentYear();
            selectedDay = calendarView.getChosenDay();
            selectedMonth = calendarView.getChosenMonth();
            selectedYear = calendarView.getChosenYear();
        }

        outState.putInt(CURRENT_MONTH, currentMonth);
        outState.putInt(CURRENT_YEAR, currentYear);
        outState.putInt(SEL_DAY, selectedDay);
        outState.putInt(SEL_MONTH, selectedMonth);
        outState.putInt(SEL_YEAR, selectedYear);
    }

    private Boolean configureHolidayDialog(AlertDialog.Builder builder)
    {
        // The adapter starts with the view's current holiday list.
        final List<Holiday> holidays = getHolidays();

        holidayAdapter = new HolidayAdapter(hostActivity, R.layout.triple_text_item, holidays);
        builder.setAdapter(holidayAdapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // getHolidays is read again at click time, so the index matches the list after a
                // title click replaced the data. For example, which = 2 moves the view to the
                // third holiday's Hijri date.
                calendarView.setDate(getHolidays().get(which).getDate());
                dialog.dismiss();

                // Clearing the field lets the menu open a fresh dialog later.
                CalendarFragment.this.dialog = null;
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialog_preference_ok),
                new Dialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        CalendarFragment.this.dialog = null;
                    }
                }
        );
        return true;
    }

    private void showDialog(AlertDialog.Builder builder)
    {
        dialog = builder.create();
        if (onlyMainEvents)
        {
            dialog.setTitle(getResources().getString(R.string.action_holidays));
        } else
        {
            // The same titleView is reused for every dialog. A view may have only one parent, so
            // it is removed from the previous dialog's hierarchy before it is set again.
            if (titleView.getParent() != null)
            {
                ((ViewGroup) titleView.getParent()).removeView(titleView);
            }
            dialog.setCustomTitle(titleView);
        }
        dialog.setCancelable(true);
        dialog.show();
    }
}

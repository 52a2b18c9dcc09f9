/*
 * Keeps the entries from CalendarEntryViewModel in a map keyed by date string. The calendar view
 * reads that map back through getDayEvent while it draws. Edits made in the view return through
 * the listener methods and are saved through the view model, and its new list refills the map and
 * redraws the days. The tabs only switch the view's display mode, and each resume reloads the
 * month names, events and grid.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;

import app.holiday.calendar.HijriHolidays;
import app.viewmodel.CalendarEntryViewModel;

import core.app.data.local.db.entity.DatedEntry;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.view.BaseCalendarView;
import inc.com.youbo.dailysupplicationsarabic.main.view.ProgressCalendarView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The progress calendar (drawer 8): day circles for prayers, fasting or the daily supplications,
 * switched by the tabs, from the entries of CalendarEntryViewModel.
 */
public class ProgressFragment extends HostedFragment implements BaseCalendarView.DayEventProvider,
        ProgressCalendarView.OnEntryChangeListener {

    /**
     * Keys are the entries' date strings, in the same form the view passes to getDayEvent. If two
     * entries share a date, the later one wins.
     */
    private final Map<String, DatedEntry> entries = new HashMap<>();
    private CalendarEntryViewModel viewModel;
    private ProgressCalendarView calendarView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view model is scoped to the fragment, so it survives when the view is destroyed and
        // made again.
        viewModel = ViewModelProviders.of(this).get(CalendarEntryViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_progress, container, false);
        refreshHost();

        calendarView = root.findViewById(R.id.progress_calendar_view);
        // The provider must be set before the month's cells are drawn.
        calendarView.setEventProvider(this);
        calendarView.setOnEntryChangeListener(this);

        // Tab positions are the view's modes: 0 prayers, 1 fasting, 2 supplications.
        TabLayout tabs = root.findViewById(R.id.progress_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.progress_prayers));
        tabs.addTab(tabs.newTab().setText(R.string.progress_fasting));
        tabs.addTab(tabs.newTab().setText(R.string.progress_supplications));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The mode is set first, then the days are redrawn in that mode. Reselecting a tab
                // changes nothing.
                calendarView.setDisplayMode(tab.getPosition());
                calendarView.refreshDays();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The observer is tied to the view's lifecycle, so it stops with the view and is not added
        // twice when the view is recreated.
        viewModel.getEntries().observe(getViewLifecycleOwner(), new Observer<List<DatedEntry>>() {
            @Override
            public void onChanged(List<DatedEntry> list) {
                // The map is cleared first, so entries removed from the store also disappear from
                // the calendar.
                entries.clear();
                for (DatedEntry entry : list) {
                    entries.put(entry.date, entry);
                }
                calendarView.refreshDays();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getStringArray(R.array.drawer_list_items)[8]);
            ((MainActivity) hostActivity).showDrawerIndicator();
            // Rereads the Hijri correction, which the settings may have changed.
            calendarView.setMonthNames(HijriHolidays.monthNameList(getResources()));
            calendarView.loadEvents();
            calendarView.updateGrid(false);
        }
    }

    @Override
    public DatedEntry getDayEvent(String date) {
        // Returns null for a date with no entry.
        return entries.get(date);
    }

    @Override
    public void onPrayerChanged(int prayer, Date date, DatedEntry entry) {
        // Only the store is written here. The calendar changes when the observer gets the new
        // list.
        viewModel.saveEntry(prayer, date, entry);
    }

    @Override
    public void onFastChanged(boolean fasted, Date date, DatedEntry entry) {
        // Fasting is saved as a flag on the day's entry, and the observer refreshes the view as
        // well.
        viewModel.saveEntryFlag(fasted, date, entry);
    }
}

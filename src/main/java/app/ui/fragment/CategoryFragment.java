/*
 * Serves the home screen: a grid of supplication categories with a search field, plus a widget
 * with prayer times. Each query filters the grid through the grid adapter's filter. In advanced
 * mode, each query also builds a dropdown cursor, and suggestionPositions maps each row position
 * to a (group id, text index) pair so that a click can open the right text. Preferences read in
 * onCreateView and again in onResume choose between the warning box, the prayer layout and the
 * Ramadan layout. refreshPrayerTimes fills the widget from PrayerTimeCache, and a minute-tick
 * receiver advances the next prayer. For a default town, a background geocoder lookup feeds
 * onAddressResolved, which stores the town name, may apply a country preset, reschedules alarms
 * and refreshes the widget.
 */
package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.TextViewCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.quran.adapter.CategoryGridAdapter;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.CalcPreset;
import app.rentavia.SupplicationCategory;
import app.util.AppUtils;
import app.util.DateFormatUtils;
import app.util.ImageLoader;
import app.locale.LocaleHelper;
import app.util.Navigator;
import app.util.PrayerTimeCache;
import app.util.PrayerTimeCache.PrayerSchedule;
import app.util.TownUtils;
import app.holiday.calendar.HijriHolidays;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Because onCreate calls setRetainInstance, fields such as searchEntries, imageLoader and
 * prayerTimes survive configuration changes. The view fields are assigned again in every
 * onCreateView.
 */
public class CategoryFragment extends HostedFragment {

    private View warningPrayerView;
    private View timesPrayerLayout;
    private View timesRamadanLayout;
    private View timesPrayerContent;
    private View timesRamadanContent;
    private TextView prayerTimeText;
    private TextView prayerNameText;
    private TextView imsakTimeText;
    private TextView iftarTimeText;
    private TextView prayerLocationText;
    private TextView ramadanLocationText;
    private TextView hijriDateText;
    private TextView ramadanHijriDateText;
    private ImageView prayerSettingsImage;
    private ImageView ramadanSettingsImage;

    private BroadcastReceiver timeTickReceiver = null;
    /**
     * This flag is not the receiver's live registration state. It tells onResume whether to
     * register and onPause whether to unregister. updateVisibility sets it to true only when the
     * plain prayer layout is shown.
     */
    private boolean receiverRegistered = false;
    private IntentFilter timeTickFilter = null;

    /**
     * Holds six names in the order fajr, shuruq, duhr, asr, maghrib, isha, so valid indexes run
     * from 0 to 5. showPrayerTimes picks one by the schedule's index.
     */
    private String[] prayerNames;
    /**
     * Filled in onCreateView. Both the grid adapter and the search index and cursor read from the
     * same array.
     */
    private SupplicationCategory[] categories;

    private ImageLoader imageLoader;
    /**
     * Holds the last schedule computed by showPrayerTimes. It stays null until the first
     * computation, and the tick receiver does nothing while it is null.
     */
    private PrayerSchedule prayerTimes = null;

    private boolean noTownSelected;
    private boolean warningBoxShown;
    private boolean showPrayerOnHome;

    /**
     * Set to the default Arabic language string in onCreateView. buildSearchIndex switches the
     * locale to it while it reads the supplication texts.
     */
    private String languageCode = null;
    /**
     * Stays null until the first advanced-search query, which builds the index. Because the
     * fragment is retained, the index is kept across rotations.
     */
    private List<SearchEntry> searchEntries = null;

    private Filter filter;

    private boolean advancedSearch;
    private SimpleCursorAdapter suggestionsAdapter;
    /**
     * Runs parallel to the rows of the current suggestion cursor: entry i describes row i. A
     * second value of -1 marks a group or title match, and any other value is the index of the
     * matched text inside its group. It is cleared before each rebuild, because buildSearchCursor
     * only appends.
     */
    private List<Pair<Integer, Integer>> suggestionPositions;

    private boolean ramadanMonth = false;

    private int textColor;

    // One searchable supplication text
    class SearchEntry {

        // Title resource of the group, shown in the suggestion
        int sectionId;
        // Id of the group the text belongs to
        int itemId;
        // Index of the text inside the group
        int itemIndex;
        // The text and its form without diacritics, used for matching
        String text = null;
        String normalizedText = null;

    }

    // Builds the search index of all supplication texts
    private void buildSearchIndex() {

        // Each string in each group's typed array becomes one entry that records its position. For
        // example, a group whose array holds 3 texts adds entries with item indexes 0, 1 and 2,
        // all with the same section and item ids. Hidden categories are skipped entirely.
        searchEntries = new ArrayList<>();
        for (SupplicationCategory section : categories) {
            if (!section.isHidden()) {
                section.getTitleRes();
                for (SupplicationGroup group : section.getItems()) {
                    int sectionId = group.getTitleRes();
                    int itemId = group.getItemId();
                    // Sets the locale before getResources reads the array, so the texts come back
                    // in languageCode rather than in the current UI language. It is set again for
                    // every group, and reset only once, after the loops.
                    LocaleHelper.setLocale(hostActivity, languageCode);
                    TypedArray readTypedArray = getResources().obtainTypedArray(group.getItemsRes());
                    for (int i = 0; i < readTypedArray.length(); i++) {
                        SearchEntry searchEntry = new SearchEntry();
                        searchEntry.sectionId = sectionId;
                        searchEntry.itemId = itemId;
                        searchEntry.itemIndex = i;
                        searchEntry.text = readTypedArray.getString(i);
                        // Matching is done on this diacritic-free form. buildSearchCursor strips
                        // the query the same way, so a query typed without marks still finds
                        // marked text.
                        searchEntry.normalizedText = AppUtils.removeDiacritics(searchEntry.text);
                        searchEntries.add(searchEntry);
                    }
                    // Returns the typed array for reuse. It must come after every getString in the
                    // inner loop, because reading a recycled array is not allowed.
                    readTypedArray.recycle();
                }
            }
        }
        // Restores the activity's normal locale, so that resource lookups made later in the UI are
        // not left in the search language.
        LocaleHelper.resetLocale(hostActivity);

    }

    // Prayer time visibility
    private void updateVisibility() {

        // Exactly one of three states results: the warning box alone (or nothing, if the box was
        // dismissed), the Ramadan layout, or the prayer layout. The state depends on
        // noTownSelected, showPrayerOnHome and ramadanMonth, in that order of precedence.
        final Resources resources = hostActivity.getResources();

        if (noTownSelected) {
            // No default town - make sure both layouts are invisible and
            // check warning box.
            timesPrayerLayout.setVisibility(View.GONE);
            timesRamadanLayout.setVisibility(View.GONE);
            // warningBoxShown stays false once the user has pressed OK on the box, so a missing
            // town then shows no prayer area at all.
            warningPrayerView.setVisibility(warningBoxShown ? View.VISIBLE : View.GONE);
            receiverRegistered = false;
        } else {
            warningPrayerView.setVisibility(View.GONE);
            if (showPrayerOnHome) {
                // Only the prayer layout needs the time tick receiver.
                if (ramadanMonth) {
                    timesPrayerLayout.setVisibility(View.GONE);
                    timesRamadanLayout.setVisibility(View.VISIBLE);
                    // Tapping the Ramadan content selects item 4 in MainActivity, the same target
                    // as the prayer content below.
                    timesRamadanContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) hostActivity).selectItem(4);
                        }
                    });
                    ramadanSettingsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openSettings(hostActivity,
                                    resources.getString(R.string.key_pray_time_screen));
                        }
                    });
                    // The Ramadan layout shows fixed imsak and iftar times, so nothing has to be
                    // refreshed each minute.
                    receiverRegistered = false;
                } else {
                    timesRamadanLayout.setVisibility(View.GONE);
                    timesPrayerLayout.setVisibility(View.VISIBLE);
                    timesPrayerContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) hostActivity).selectItem(4);
                        }
                    });
                    prayerSettingsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openSettings(hostActivity,
                                    resources.getString(R.string.key_pray_time_screen));
                        }
                    });
                    // This is the only branch that asks for minute ticks, since the next-prayer
                    // text must advance when that prayer's time arrives.
                    receiverRegistered = true;
                }
            } else {
                // Don't show any prayer data.
                timesPrayerLayout.setVisibility(View.GONE);
                timesRamadanLayout.setVisibility(View.GONE);
                receiverRegistered = false;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps the lazily built search index and the cached prayer
        // schedule across rotations.
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    // Search menu
    @Override
    public void onCreateOptionsMenu(@NonNull Menu options_menu, MenuInflater inflater) {
        // Runs again after invalidateOptionsMenu, which onResume calls when the advanced-search
        // preference changes. The suggestion listener and adapter are therefore attached or left
        // off according to the current mode.
        inflater.inflate(R.menu.options_menu, options_menu);

        // The search view
        MenuItem menuItem = options_menu.findItem(R.id.search_rentavia);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) hostActivity).openSearch();
            }
        });
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(hostActivity.getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The grid is always filtered, whatever the search mode. Advanced mode adds the
                // dropdown of suggestions on top of that.
                filter.filter(newText);
                if (advancedSearch) {
                    // Must run before buildSearchCursor appends new pairs. Otherwise, positions
                    // from the previous query would shift the mapping for every row.
                    suggestionPositions.clear();
                    if (searchEntries == null) {
                        // Build the search index on first use
                        buildSearchIndex();
                    }
                    MatrixCursor cursor = buildSearchCursor(categories, newText);
                    // Replaces the rows shown in the dropdown. The adapter itself is created once
                    // and only its cursor changes.
                    suggestionsAdapter.swapCursor(cursor);
                }
                // Consume the event
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // User pressed the search button
                if (!AppUtils.isBlank(query)) {
                    // A blank submit is ignored, so the filter left by the last text change stays
                    // in place.
                    filter.filter(query);
                }
                // Consume the event
                return true;
            }
        });

        if (advancedSearch) {
            // Listening clicks in the Search Dropdown
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Consume the event
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // position is the row index in the current cursor. It indexes
                    // suggestionPositions directly, because both were filled in the same order by
                    // buildSearchCursor.
                    final Pair<Integer, Integer> pair = suggestionPositions.get(position);
                    final int groupId = pair.first;
                    int textIndex = pair.second;
                    // Rows from title or item-name matches carry -1, so they open the group at its
                    // first text. For example, the pair (groupId, -1) opens text 0, while
                    // (groupId, 2) opens the third text.
                    if (textIndex == -1) {
                        // A whole supplication matched, show its first text
                        textIndex = 0;
                    }
                    Navigator.showRentaviaById(groupId, textIndex,
                            getFragmentManager(), "CatRentaviaFragment");
                    // Consume the event
                    return true;
                }
            });
            searchView.setSuggestionsAdapter(suggestionsAdapter);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tell the Framework to start calling onCreateOptionsMenu()
        setHasOptionsMenu(true);

        // Called before hostActivity is read below, so that the field refers to the current
        // activity after the fragment has been re-attached.
        refreshHost();
        final Resources resources = hostActivity.getResources();

        // The click handlers and the tick receiver built below capture this prefs object and the
        // resources value.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

        // Inflate this fragment's graphical layout
        final View rootView = inflater.inflate(R.layout.category_fragment, container, false);

        // Prayer names, indexed by prayer.
        prayerNames = new String[]{
                resources.getString(R.string.prayer_fajr_name),
                resources.getString(R.string.prayer_shuruq_name),
                resources.getString(R.string.prayer_duhr_name),
                resources.getString(R.string.prayer_asr_name),
                resources.getString(R.string.prayer_maghrib_name),
                resources.getString(R.string.prayer_isha_name),
        };

        warningPrayerView = rootView.findViewById(R.id.warning_prayer);
        timesPrayerLayout = rootView.findViewById(R.id.times_prayer);
        timesRamadanLayout = rootView.findViewById(R.id.times_ramadan);
        timesPrayerContent = rootView.findViewById(R.id.times_prayer_content);
        timesRamadanContent = rootView.findViewById(R.id.times_ramadan_content);

        prayerTimeText = rootView
                .findViewById(R.id.prayer_time_text);
        prayerNameText = rootView
                .findViewById(R.id.prayer_name_text);
        imsakTimeText = rootView
                .findViewById(R.id.imsak_time);
        iftarTimeText = rootView
                .findViewById(R.id.iftar_time);
        prayerLocationText = rootView
                .findViewById(R.id.prayer_location_text);
        ramadanLocationText = rootView
                .findViewById(R.id.ramadan_location_text);
        hijriDateText = rootView
                .findViewById(R.id.hijri_date);
        ramadanHijriDateText = rootView
                .findViewById(R.id.ramadan_hijri_date);

        prayerSettingsImage = rootView
                .findViewById(R.id.prayer_settings_image);
        ramadanSettingsImage = rootView
                .findViewById(R.id.ramadan_settings_image);

        rootView.findViewById(R.id.button_ok_warning_prayer)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View currentView) {
                        warningPrayerView.setVisibility(View.GONE);
                        // Persists the dismissal. onResume reads "warning_box" back into
                        // warningBoxShown, so the box stays hidden on later visits.
                        prefs.edit().putBoolean("warning_box", false).apply();
                    }
                });

        rootView.findViewById(R.id.button_settings_warning_prayer)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View currentView) {
                        Navigator.openSettings(hostActivity,
                                resources.getString(R.string.key_pray_time_screen));
                    }
                });

        // Kept across recreation because the fragment is retained. It is fetched only when still
        // null.
        if (this.imageLoader == null) {
            this.imageLoader = ImageLoader.getInstance();
        }

        languageCode = getString(R.string.language_default_ar);

        final GridView rentavia_categories = rootView
                .findViewById(R.id.categories_rentavia_grid);
        // The category set depends on whether the host activity has a drawer.
        categories = SupplicationCategory.getValues(((MainActivity) hostActivity).hasDrawer());
        final CategoryGridAdapter gridAdapter = new CategoryGridAdapter(hostActivity, categories,
                imageLoader);
        rentavia_categories.setAdapter(gridAdapter);
        // The query listener in onCreateOptionsMenu uses this filter, so it relies on onCreateView
        // having run before the menu is created.
        filter = gridAdapter.getFilter();
        // Filtering is driven only by the SearchView, so the grid's own type-to-filter behaviour
        // is switched off.
        rentavia_categories.setTextFilterEnabled(false);

        // Search mode
        rentavia_categories.setEmptyView(rootView.findViewById(android.R.id.empty));

        // Advanced search mode
        advancedSearch = prefs.getBoolean(resources.getString(R.string.key_advanced_search), true);

        // A container for current suggestions
        suggestionPositions = new ArrayList<>();

        // The suggestions adapter is created once, its cursor is swapped on each query
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, a reference is followed to its final value, so
        // typedValue.data holds the colour itself. The row views apply this colour.
        hostActivity.getTheme().resolveAttribute(R.attr.textPrimaryColor, typedValue, true);
        textColor = typedValue.data;
        // Maps the cursor column "name" to text1 and "type" to text2. The cursor starts as null
        // and is supplied later by swapCursor.
        suggestionsAdapter = new SimpleCursorAdapter(hostActivity, android.R.layout.simple_list_item_2,
                null,
                new String[]{
                        "name", "type" },
                new int[]{
                        android.R.id.text1, android.R.id.text2 }, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styles each row by its kind. Text matches, whose second value is not -1, get
                // italic text on one line, cut with an ellipsis. Group matches get normal text on
                // up to three lines. The subtitle in text2 is always bold.
                View view = super.getView(position, convertView, parent);
                TextView simpleListItem1 = view.findViewById(android.R.id.text1);
                TextView simpleListItem2 = view.findViewById(android.R.id.text2);
                simpleListItem1.setTextColor(textColor);
                simpleListItem2.setTextColor(textColor);
                TextViewCompat.setTextAppearance(simpleListItem2, R.style.boldText);
                // The bounds check guards against a row position with no matching pair, in which
                // case the row is styled as a group match.
                if (suggestionPositions != null && position <= suggestionPositions.size() - 1
                        && suggestionPositions.get(position).second != -1) {
                    TextViewCompat.setTextAppearance(simpleListItem1, R.style.italicText);
                    simpleListItem1.setMaxLines(1);
                    simpleListItem1.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    TextViewCompat.setTextAppearance(simpleListItem1, R.style.normalText);
                    simpleListItem1.setMaxLines(3);
                }
                TextViewCompat.setTextAppearance(simpleListItem1, suggestionPositions != null
                        && position <= suggestionPositions.size() - 1
                        && suggestionPositions.get(position).second != -1 ? R.style.italicText : R.style.normalText);
                return view;
            }
        };

        // Prayer widget state
        noTownSelected = TownUtils.parseTownCoordinates(prefs.getString(
                resources.getString(R.string.key_choose_town), null)) == null;
        // Defaults to true, so the warning box appears on first use until the user dismisses it.
        warningBoxShown = prefs.getBoolean("warning_box", true);
        showPrayerOnHome = prefs.getBoolean(
                resources.getString(R.string.key_prayer_show_home_checkbox), true);

        // The stored correction must be an integer string, because Integer.parseInt throws
        // NumberFormatException for anything else. The same value shifts the Hijri date shown in
        // onResume.
        int hijriCorrectionDays = Integer.parseInt(
                prefs.getString(resources.getString(R.string.key_hijri_correction), "0"));
        ramadanMonth = HijriHolidays.isRamadanMonth(hijriCorrectionDays);

        // Sets receiverRegistered before the first onResume, which decides whether to register the
        // receiver.
        updateVisibility();

        // Receiver for ACTION_TIME_TICK, which the system sends every minute;
        // refreshes the next prayer when its time is reached
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && prayerTimes != null) {
                    final Calendar now = Calendar.getInstance();
                    // Only the hour and minute are compared. For example, with the next prayer at
                    // 13:05, only the tick at 13:05 recomputes the schedule, so the widget moves
                    // on to the following prayer.
                    if (prayerTimes.nextTime.get(Calendar.HOUR_OF_DAY) == now
                            .get(Calendar.HOUR_OF_DAY)
                            && prayerTimes.nextTime.get(Calendar.MINUTE) == now
                            .get(Calendar.MINUTE)) {
                        // Reads the town and calculation settings again at tick time, so changes
                        // made since the last refresh are used.
                        final double[] coordinates = TownUtils.parseTownCoordinates(prefs
                                .getString(resources.getString(R.string.key_choose_town), null));
                        if (coordinates != null) {
                            final int calcIndex = Integer
                                    .parseInt(prefs.getString(resources.getString(R.string.key_calc_method),
                                            "0"));
                            final int juristicIndex = Integer.parseInt(prefs.getString(
                                    resources.getString(R.string.key_juristic_method),
                                    "0"));
                            final String manualCfg = prefs.getString(
                                    resources.getString(R.string.key_manual_change_prayer),
                                    resources.getString(R.string.manual_adjs_default_value));
                            // Moves the time passed to the schedule just after the start of the
                            // current minute, instead of the tick's own second.
                            now.set(Calendar.SECOND, 1);
                            showPrayerTimes(now, coordinates[0], coordinates[1], calcIndex,
                                    juristicIndex, manualCfg);
                        }
                    }
                }
            }
        };
        // Used by onResume to register the receiver. The system sends ACTION_TIME_TICK once every
        // minute.
        timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only R.id.search is handled here, which differs from the search_rentavia item that holds
        // the SearchView. Returning false for other ids lets other handlers process them.
        if (itemId == R.id.search) {
            hostActivity.onSearchRequested();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Unregisters only when receiverRegistered is set. The same flag decides registration in
        // onResume, so the two calls stay paired while the flag does not change in between.
        if (hostActivity != null && timeTickReceiver != null && receiverRegistered) {
            // Unregister broadcast receiver
            hostActivity.unregisterReceiver(timeTickReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHost();
        if (hostActivity != null) {

            final Resources resources = hostActivity.getResources();

            // Change the activity title to the one from the category fragment
            // in case it had a "back stack"
            hostActivity.setTitle(resources.getString(R.string.drawer_item_rentavia));

            ((MainActivity) hostActivity).showDrawerIndicator();

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

            final boolean newAdvancedSearch = prefs.getBoolean(
                    resources.getString(R.string.key_advanced_search), true);
            // A changed mode rebuilds the options menu, so that onCreateOptionsMenu can attach or
            // drop the suggestion dropdown.
            if (newAdvancedSearch != advancedSearch) {
                // Update search mode
                advancedSearch = newAdvancedSearch;
                // Refresh the Overflow Menu (SV)
                hostActivity.invalidateOptionsMenu();
            }

            final double[] coordinates = TownUtils.parseTownCoordinates(prefs.getString(
                    resources.getString(R.string.key_choose_town), null));

            final int hijriCorrectionDays = Integer.parseInt(
                    prefs.getString(resources.getString(R.string.key_hijri_correction), "0"));
            // Recomputed on each resume, so crossing into or out of Ramadan, or changing the
            // correction, switches layouts on the next visit.
            final boolean newRamadanMonth = HijriHolidays.isRamadanMonth(hijriCorrectionDays);
            final boolean newNoTownSelected = coordinates == null;
            final boolean newWarningBoxShown = prefs.getBoolean("warning_box", true);
            final boolean newShowPrayerOnHome = prefs.getBoolean(
                    resources.getString(R.string.key_prayer_show_home_checkbox), true);

            // updateVisibility runs only when one of the four inputs has changed, which avoids
            // rebinding listeners on every resume.
            if (newNoTownSelected != noTownSelected
                    || newWarningBoxShown != warningBoxShown
                    || newShowPrayerOnHome != showPrayerOnHome
                    || newRamadanMonth != ramadanMonth) {
                noTownSelected = newNoTownSelected;
                warningBoxShown = newWarningBoxShown;
                showPrayerOnHome = newShowPrayerOnHome;
                ramadanMonth = newRamadanMonth;

                updateVisibility();
            }

            // The same date text goes into both layouts, so either one is up to date whichever
            // becomes visible.
            List<String> monthNameList = HijriHolidays.monthNameList(resources);
            String hijriDate = HijriHolidays.formatHijriDate(
                    HijriHolidays.hijriDaysFromToday(hijriCorrectionDays),
                    monthNameList);
            hijriDateText.setText(hijriDate);
            ramadanHijriDateText.setText(hijriDate);

            // Passing true allows a reverse-geocode lookup when the stored town name is a default
            // one.
            refreshPrayerTimes(coordinates, true);

            // Runs after updateVisibility, so the flag reflects the layout that is now visible.
            if (timeTickReceiver != null && receiverRegistered) {
                // Register broadcast receiver
                hostActivity.registerReceiver(timeTickReceiver, timeTickFilter);
            }
        }
    }

    // Refresh prayer times and possibly trigger reverse-geo code.
    private void refreshPrayerTimes(double[] coordinates, boolean lookUp) {

        final Resources resources = hostActivity.getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

        // Returns early when no town is set, so a null coordinates array is never read below.
        // onResume derives noTownSelected from the same null test.
        if (!showPrayerOnHome || noTownSelected) {
            return;
        }

        final int calcIndex = Integer.parseInt(prefs.getString(
                resources.getString(R.string.key_calc_method), "0"));
        final int juristicIndex = Integer.parseInt(prefs.getString(
                resources.getString(R.string.key_juristic_method), "0"));
        final String manualCfg = prefs.getString(
                resources.getString(R.string.key_manual_change_prayer),
                resources.getString(R.string.manual_adjs_default_value));
        // The default of "0" is passed to TownUtils.isDefaultTown. A default name is never shown;
        // the location text is set to an empty string instead.
        final String town = prefs.getString(
                resources.getString(R.string.key_chosen_town_default_name), "0");
        final boolean defaultTown = TownUtils.isDefaultTown(town);

        // onAddressResolved passes false, so storing the resolved name never starts a second
        // lookup.
        if (lookUp && defaultTown && AppUtils.isNetworkAvailable(hostActivity)) {
            // Determine town name, asynchronously but with UI updates, so
            // must be executed here.
            new LocationLookupTask(this, coordinates[0], coordinates[1]).execute();
        }


        // In the Ramadan layout, entry 0 of the times less the imsak offset is shown as imsak and
        // entry 4 as iftar.
        // Otherwise only the next prayer is shown.
        if (ramadanMonth) {
            // Refresh
            final String[] timesStr = PrayerTimeCache.getInstance(hostActivity)
                    .getTimes(coordinates[0],
                            coordinates[1], calcIndex, juristicIndex, manualCfg, false)[1];
            final List<Integer> manualOffsets = AppUtils.parseUnderscoreIntList(
                    prefs.getString(getResources().getString(R.string.key_imsak_iftar_adjs),
                            getResources().getString(R.string.imsak_iftar_adjs_default_value)));
            // The first value of the underscore-separated list is the number of minutes taken off
            // entry 0.
            final int imsakOffset = manualOffsets.get(0);
            final Calendar calendar = Calendar.getInstance();
            final String imsakTime = timesStr[0];
            calendar.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(imsakTime));
            calendar.set(Calendar.MINUTE, DateFormatUtils.getMinute(imsakTime));
            // Calendar.add rolls over correctly. For example, 04:30 with an offset of 10 gives
            // 04:20, and 00:05 with an offset of 10 gives 23:55.
            calendar.add(Calendar.MINUTE, -imsakOffset);
            imsakTimeText.setText(DateFormatUtils.formatTime(hostActivity, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            iftarTimeText.setText(DateFormatUtils.formatTime(hostActivity, timesStr[4]));
            ramadanLocationText.setText(defaultTown ? "" : town);
        } else {
            // Refresh
            showPrayerTimes(Calendar.getInstance(), coordinates[0], coordinates[1], calcIndex,
                    juristicIndex, manualCfg);
            prayerLocationText.setText(defaultTown ? "" : town);
        }
    }

    // Shows the time and name of the next prayer.
    private void showPrayerTimes(Calendar prayerDate, double latitude, double longitude,
                                 int calcIndex, int juristicIndex,
                                 String userAdjustments) {
        // Stores the schedule in the field, so that the tick receiver can compare its nextTime
        // with the current minute.
        prayerTimes = PrayerTimeCache.getInstance(hostActivity).getSchedule(prayerDate,
                latitude, longitude, calcIndex, juristicIndex, userAdjustments);
        final int hour = prayerTimes.nextTime.get(Calendar.HOUR_OF_DAY);
        final int minute = prayerTimes.nextTime.get(Calendar.MINUTE);
        prayerTimeText.setText(DateFormatUtils.formatTime(hostActivity, hour, minute));

        // When fromToday is set, the first name is shown; otherwise nextIndex picks the name.
        // Either way, the index must fall within the six entries of prayerNames.
        final int prayerIndex = prayerTimes.fromToday ? 0 : prayerTimes.nextIndex;
        prayerNameText.setText(prayerNames[prayerIndex]);
    }

    // Build a cursor suitable for the search dropdown
    private MatrixCursor buildSearchCursor(final SupplicationCategory[] categories, final String queryText) {

        // The "_id" column is required by cursor adapters. "name" and "type" feed text1 and text2
        // of each row.
        final MatrixCursor mSearchCursor = new MatrixCursor(new String[]{
                "_id",
                "name",
                "type"
        });
        final Resources resources = hostActivity.getResources();
        // The format takes the group title and a number, and is used below as the subtitle of
        // text-match rows.
        final String holderString = getString(R.string.ios_section_number_placeholder);

        int suggestionIndex = 0;
        // One array is reused for every row. addRow copies the values into the cursor, so filling
        // the array again for the next row does not change earlier rows.
        final String[] aSuggestion = new String[3];
        final String normalizedQueryText = AppUtils.removeDiacritics(queryText);
        boolean foundGroup;
        for (final SupplicationCategory section : categories) {

            if (section.isHidden()) {
                continue;
            }

            // If the group title contains the search string, then add an entry
            // for each of its items (index -1 means all).
            final String titleText = resources.getString(section.getTitleRes());
            // String.contains returns true for an empty query, so an empty query lists every item
            // of every visible category.
            if (AppUtils.removeDiacritics(titleText).contains(normalizedQueryText)) {
                foundGroup = true;
            } else {
                foundGroup = false;
            }
            if (foundGroup) {
                // Build suggestions when the group contains the search text
                for (int j = 0; j < section.getItems().length; j++) {
                    aSuggestion[2] = titleText;
                    aSuggestion[0] = Integer.toString(suggestionIndex);
                    aSuggestion[1] = resources.getString(section.getItemRes(j));
                    mSearchCursor.addRow(aSuggestion);
                    suggestionPositions.add(new Pair<>(section.getGroupId(j), -1));
                    suggestionIndex++;
                }
            } else {
                // Otherwise add an entry for each item whose name contains
                // the search string
                for (int j = 0; j < section.getItems().length; j++) {
                    final String itemText = resources.getString(section.getItemRes(j));
                    if (AppUtils.removeDiacritics(itemText).contains(normalizedQueryText)) {
                        aSuggestion[2] = titleText;
                        aSuggestion[0] = Integer.toString(suggestionIndex);
                        aSuggestion[1] = itemText;
                        mSearchCursor.addRow(aSuggestion);
                        suggestionPositions.add(new Pair<>(section.getGroupId(j), -1));
                        suggestionIndex++;
                    }
                }
            }
        }

        // Text matches come after all group rows, so they occupy the later positions in both the
        // cursor and suggestionPositions. searchEntries must already be built, which
        // onQueryTextChange ensures before calling this method.
        for (final SearchEntry searchEntry : searchEntries) {

            if (!searchEntry.normalizedText.contains(normalizedQueryText)) {
                continue;
            }

            aSuggestion[0] = Integer.toString(suggestionIndex);
            aSuggestion[1] = searchEntry.text;
            // The text number is shown 1-based. For example, item index 2 appears as 3 next to the
            // group title.
            aSuggestion[2] = String.format(holderString, getString(searchEntry.sectionId),
                    searchEntry.itemIndex + 1);
            mSearchCursor.addRow(aSuggestion);
            suggestionPositions.add(new Pair<>(searchEntry.itemId, searchEntry.itemIndex));
            suggestionIndex++;

        }

        return mSearchCursor;

    }

    private void onAddressResolved(@NonNull Address address) {
        // The lookup finishes asynchronously, so the fragment may no longer be attached when the
        // result arrives.
        if (hostActivity == null) {
            return;
        }

        final Resources resources = hostActivity.getResources();
        final String locality = address.getLocality();
        // Sometimes this is null.
        // Try getLocality() first and then replace with getAdminArea().
        final String chosenTownName = locality == null ? address.getAdminArea() : locality;
        final String chosenCountry = address.getCountryName();
        final String countryCode = address.getCountryCode();
        // Stores "town, country" as the chosen town name. From now on, isDefaultTown is checked
        // against this value.
        final String name = String.format(resources.getString(R.string.comma_string),
                chosenTownName, chosenCountry);

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(hostActivity);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(resources.getString(R.string.key_chosen_town_default_name), name);

        editor.putString(resources.getString(R.string.key_chosen_country_code), countryCode);

        final double[] coords = TownUtils.parseTownCoordinates(preferences.getString(
                resources.getString(R.string.key_choose_town), null));
        // With no preset for the country, only the name and country code are saved, and the
        // calculation settings stay unchanged.
        final CalcPreset newPreset = CalcPreset.findByCountry(countryCode);
        if (newPreset != null) {
            editor.putBoolean(resources.getString(R.string.key_prayer_calc_auto), true);
            int newCalcIndex = newPreset.getCalcMethod();
            int newJuristicIndex = newPreset.getJuristicMethod();
            String newManualCfg = newPreset.getManualChange();
            editor.putString(resources.getString(R.string.key_calc_method),
                    String.valueOf(newCalcIndex));
            editor.putString(resources.getString(R.string.key_juristic_method),
                    String.valueOf(newJuristicIndex));
            editor.putString(resources.getString(R.string.key_manual_change_prayer), newManualCfg);
            // Make sure prayer times for this new place can be initialized
            if (coords != null) {
                double latitude = coords[0];
                double longitude = coords[1];
                // The new settings are passed directly, because the editor has not been applied
                // yet and prefs still hold the old values.
                PrayerTimeCache.getInstance(hostActivity)
                        .getTimes(latitude, longitude, newCalcIndex,
                                newJuristicIndex, newManualCfg, true);
                // Schedule new alarm now
                AlarmReceiver alarm = new AlarmReceiver();
                // Reschedules the prayer alarms with the preset's method, juristic index and
                // manual adjustments.
                alarm.schedulePrayerAlarms(hostActivity, latitude, longitude, newCalcIndex,
                        newJuristicIndex, newManualCfg);
            }
        }
        // apply updates the in-memory preferences at once, so refreshPrayerTimes below already
        // reads the new name and methods.
        editor.apply();

        if (coords != null) {
            // Refresh the prayer times with the new town name
            refreshPrayerTimes(coords, false);
        }
    }

    /**
     * Reverse-geocodes the town's coordinates off the main thread. The fragment is held weakly, so
     * a discarded fragment is not kept alive by a pending task.
     */
    static class LocationLookupTask extends AsyncTask<Void, Void, Address> {

        private double latitude;
        private double longitude;
        private WeakReference<CategoryFragment> fragmentRef;

        LocationLookupTask(CategoryFragment fragment, double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Address doInBackground(Void... args) {
            if (fragmentRef.get() != null) {
                Geocoder geocoder = new Geocoder(fragmentRef.get().hostActivity, Locale.getDefault());
                try {
                    // At most one address is asked for, and only the first one is used.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                } catch (IOException e) {
                    // Lookup failed, the default town name stays
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // onPostExecute runs on the main thread, where onAddressResolved may update views. A
            // null address or a collected fragment leaves everything unchanged.
            if (fragmentRef.get() != null) {
                if (address != null) {
                    // Be sure to call this from main UI thread!
                    fragmentRef.get().onAddressResolved(address);
                }
            }
        }
    }

}

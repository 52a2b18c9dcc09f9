/*
 * Shows the app's settings as preference screens inside a StartupActivity and acts on every stored
 * setting that changes. One class serves every screen: the argument key chooses which preference
 * XML onCreate loads, and tapping a sub-screen entry pushes a fresh instance with that key.
 * onResume fills summaries from SharedPreferences and registers this fragment as change listener
 * until onPause; onSharedPreferenceChanged then reschedules alarms through AlarmReceiver,
 * recomputes prayer times through PrayerTimeCache and applies per-country calculation presets. A
 * town comes from GPS, a place search or a city list, and each path stores coordinates, a display
 * name and a country code under the same keys.
 */
package app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import app.quran.adapter.ShareAdapter;
import core.app.data.local.db.entity.Note;
import app.holiday.calendar.HijriHolidays;
import app.rentavia.CalcPreset;
import app.rentavia.SupplicationCategory;
import app.rentavia.ThemeDefinition;
import app.util.AppUtils;
import app.util.CaliberUpdateTask;
import app.util.ClearCacheTask;
import app.util.ClearDownloadTask;
import app.util.DateFormatUtils;
import app.util.LocationFinder;
import app.util.PrayerTimeCache;
import app.util.QuranFiles;
import app.util.ShareOption;
import app.util.TownUtils;
import app.util.WidgetUpdater;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.CityChooserActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.ImsakIftarActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.LegalInfoActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.ManualAdjustmentActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.QuranCompletionActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeAyaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeMushafActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.ThemeChooserActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.preference.NotificationPreference;
import inc.com.youbo.dailysupplicationsarabic.main.preference.TimePickerDialog;
import inc.com.youbo.dailysupplicationsarabic.main.preference.TimePickerPref;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to the shared preferences only between onResume and onPause, so writes made by this
 * class while it listens come back through onSharedPreferenceChanged; findCurrentLocation
 * unregisters around some writes for that reason. Activities started for a result report back
 * through onActivityResult, matched by request code.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Title of the loaded preference screen, read in onCreate and put on the activity in
     * onCreateView.
     */
    private CharSequence title;
    /**
     * Progress dialog shown while a location fix is pending; null when none is showing, so
     * dismissProgressDialog can be called any number of times.
     */
    private ProgressDialog pd;
    /**
     * Host activity, filled lazily by ensureActivity; nearly every method dereferences it, so it
     * must be set before onCreate resolves the theme color.
     */
    private StartupActivity activity;
    /**
     * Set only once a location search starts, so onPause checks it for null before stopping it.
     */
    private LocationFinder locationFinder = null;
    /**
     * The single receiver, made in the constructor, through which every alarm this screen controls
     * is scheduled or cancelled.
     */
    private AlarmReceiver alarmReceiver;
    /**
     * Container passed to onCreateView, kept as the anchor for the permission rationale Snackbar;
     * while it is null no rationale can be shown.
     */
    private View rootView;
    /**
     * Theme color resolved in onCreate and used as tint for icons on the home screen.
     */
    private int primaryColor;
    /**
     * True when the home layout was loaded; only then does initPreferenceValues tint icons.
     */
    private boolean homeScreen;
    /**
     * Locale number format created in onAttach; formatAdjustments and the imsak summary use it, so
     * both need the fragment attached first.
     */
    private NumberFormat numberFormat;

    public SettingsFragment() {
        alarmReceiver = new AlarmReceiver();
        // Starts false; onCreate sets it when it falls back to the home layout.
        homeScreen = false;
    }

    /**
     * Recomputes prayer times through the cache, forcing a recomputation when force is true, and
     * updates only the summary line without touching alarms; onResume calls it with false so
     * cached times are shown.
     */
    private void recalculatePrayerSummary(boolean force) {
        recalculatePrayerTimes(force, false, true);
    }

    /**
     * Reverse-geocodes stored coordinates into a "city, country" name off the UI thread, saves the
     * name and country code, then shows the name as summary. The activity is held weakly so a
     * pending lookup does not keep a closed activity alive; if it has gone, the task returns null
     * and changes nothing.
     */
    private static class GeocodeTownTask extends AsyncTask<Void, Void, String> {

        private WeakReference<FragmentActivity> acWR = null;
        private double latitude;
        private double longitude;
        private Preference preference;

        GeocodeTownTask(FragmentActivity activity, double latitude, double longitude, Preference preference) {
            setActivity(activity);
            this.latitude = latitude;
            this.longitude = longitude;
            this.preference = preference;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the activity is gone, when the geocoder finds no address or when it
            // throws IOException; onPostExecute then leaves the current summary as it is.
            String chosenTownDefaultName = null;
            FragmentActivity ac = acWR != null ? acWR.get() : null;
            if (ac != null) {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(ac, Locale.getDefault());
                try {
                    // Only one address is requested, and that first entry supplies every field
                    // below.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses.size() > 0) {
                        String city;
                        String country;
                        String countryCode;
                        city = addresses.get(0).getLocality();
                        // An address may lack a locality; the administrative area is used instead,
                        // so a point outside any town can show as "Region, Country".
                        if (city == null) {
                            city = addresses.get(0).getAdminArea();
                        }
                        country = addresses.get(0).getCountryName();
                        countryCode = addresses.get(0).getCountryCode();
                        // The comma_string format receives the city and then the country.
                        chosenTownDefaultName = String.format(ac.getResources().getString(R.string.comma_string), city, country);
                        SharedPreferences prefs = preference.getSharedPreferences();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(ac.getResources().getString(R.string.key_chosen_town_default_name),
                            chosenTownDefaultName);
                        editor.putString(ac.getResources().getString(R.string.key_chosen_country_code),
                            countryCode);
                        // commit writes synchronously, which is acceptable because doInBackground
                        // runs off the UI thread; once saved, the name is read back by
                        // updateTownSummary on later calls.
                        editor.commit();
                    }
                } catch (IOException e) {
                }
            }
            return chosenTownDefaultName;
        }

        void setActivity(FragmentActivity activity) {
            this.acWR = new WeakReference<>(activity);
            return;
        }

        @Override
        protected void onPostExecute(String name) {
            // Runs on the UI thread; a null name means no lookup result, so the default label set
            // by updateTownSummary remains.
            if (preference != null && name != null) {
                preference.setSummary(name);
            }
        }
    }

    /**
     * Shows the stored town name as summary of the town preference; nothing happens when the
     * stored value does not parse to coordinates. When the stored name is still the default
     * marker, the default label is shown and, with network available, a GeocodeTownTask fills in
     * the real name later.
     */
    private void updateTownSummary(Preference prefLocation) {
        if (prefLocation != null) {
            SharedPreferences prefs;
            String value;
            double[] coords;
            prefs = prefLocation.getSharedPreferences();
            value = prefs.getString(getResources().getString(R.string.key_choose_town), null);
            coords = TownUtils.parseCoordinates(value);
            if (coords != null) {
                // "0" is the fallback when no name was saved; findCurrentLocation writes the same
                // "0" after a GPS fix, before this method runs for the new coordinates.
                value = prefs.getString(getResources().getString(R.string.key_chosen_town_default_name), "0");
                if (!TownUtils.isDefaultTownName(value)) {
                    setSummaryOnUi(prefLocation, value);
                } else {
                    // No stored name yet: show the default and look the town up in the background
                    setSummaryOnUi(prefLocation, getResources().getString(R.string.chosen_town_default_name));
                    // Without network no lookup starts, and the default label stays until the next
                    // call finds a network.
                    if (AppUtils.isNetworkAvailable(activity)) {
                        new GeocodeTownTask(activity, coords[0], coords[1], prefLocation).execute();
                    }
                }
            }
        }
    }

    /**
     * Posts the summary change to the UI thread, because updateTownSummary is also reached from
     * the location callback, whose thread is not assumed to be the UI thread.
     */
    private void setSummaryOnUi(final Preference preference, final String name) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                preference.setSummary(name);
                return;
            }
        });
    }

    /**
     * Builds the reading-range intent in the background, since buildRangeIntent queries the
     * database, and starts it on the UI thread. A weak reference lets the fragment be collected
     * meanwhile; if it has gone, no activity starts.
     */
    private static class RangeIntentTask extends AsyncTask<Void, Void, Intent> {

        private WeakReference<SettingsFragment> fWR = null;

        RangeIntentTask(SettingsFragment settingsFragment) {
            setFragment(settingsFragment);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            SettingsFragment fragment = fWR.get();
            if (fragment == null) return null;
            // Database access happens here, off the UI thread; a null intent is never produced by
            // buildRangeIntent, so a null result only means the fragment was gone.
            return fragment.buildRangeIntent();
        }

        @Override
        protected void onPostExecute(Intent result) {
            // The fragment is looked up again because it may have been collected between the
            // background step and this UI step.
            SettingsFragment fragment = fWR.get();
            if (result != null && fragment != null) {
                fragment.activity.startActivity(result);
            }
        }

        private void setFragment(SettingsFragment fragment) {
            this.fWR = new WeakReference<>(fragment);
            return;
        }
    }

    /**
     * Takes the first unread completion note, or else the first of all notes, and turns it into a
     * launch intent. A note with both aya bounds at -1 stores mushaf pages in its surat fields and
     * opens RangeMushafActivity; any other note opens RangeAyaActivity with surat and aya bounds.
     * Both carry the note id as RANGE_PART_POS. Must run off the UI thread and expects at least
     * one stored note for the fallback.
     */
    private Intent buildRangeIntent() {
        Intent launchIntent;
        int lowAya, highAya;
        Note note;
        note = AppDatabase.getInstance(activity).quranCompletionDao().getFirstUnread();
        if (note == null) {
            note = AppDatabase.getInstance(activity).quranCompletionDao().getAll().get(0);
        }
        lowAya = note.ayaBegin;
        highAya = note.ayaEnd;
        // Without aya bounds the range is a page range of the mushaf
        if (lowAya == -1 && highAya == -1) {
            launchIntent = new Intent(activity, RangeMushafActivity.class);
            launchIntent.putExtra("RANGE_PAGE_BEGIN", note.suratBegin);
            launchIntent.putExtra("RANGE_PAGE_END", note.suratEnd);
            launchIntent.putExtra("RANGE_PART_POS", note.id);
        } else {
            launchIntent = new Intent(activity, RangeAyaActivity.class);
            launchIntent.putExtra("RANGE_AYA_BEGIN", note.ayaBegin);
            launchIntent.putExtra("RANGE_SURAT_BEGIN", note.suratBegin);
            launchIntent.putExtra("RANGE_AYA_END", note.ayaEnd);
            launchIntent.putExtra("RANGE_SURAT_END", note.suratEnd);
            launchIntent.putExtra("RANGE_PART_POS", note.id);
        }
        return launchIntent;
    }

    /**
     * Shows a progress dialog and asks a new LocationFinder for a position. On a fix it stores the
     * coordinates, resets the name and country code, refreshes prayer times and alarms, enables
     * the prayer categories and updates the town summary; without a fix it only shows a toast. UI
     * work inside the callback is posted with runOnUiThread.
     */
    private void findCurrentLocation() {
        final LocationFinder.LocationCallback locationCallback;
        final Resources resources = getResources();
        showLocationProgress();
        locationCallback = new LocationFinder.LocationCallback() {

            @Override
            public void onLocationFound(Location loc) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is closed for every outcome, fix or not.
                        dismissProgressDialog();
                    }
                });
                if (loc != null) {
                    double lat = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                    // Store the position without triggering onSharedPreferenceChanged
                    prefs.unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Reset to "0", the same value updateTownSummary falls back to when no name is
                    // stored, so the previous town's name is not shown for the new coordinates.
                    editor.putString(resources.getString(R.string.key_chosen_town_default_name),
                        Integer.toString(0));
                    editor.putString(resources.getString(R.string.key_choose_town),
                        TownUtils.formatCoordinates(lat, longitude));
                    editor.commit();
                    prefs.registerOnSharedPreferenceChangeListener(SettingsFragment.this);
                    // This write comes after the listener is registered again, so the country-code
                    // change is delivered to onSharedPreferenceChanged, whose country branch calls
                    // onCountryChanged.
                    editor.putString(resources.getString(R.string.key_chosen_country_code),
                        Integer.toString(0)).commit();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // refresh true recomputes the times and also reschedules prayer alarms
                            // for the new position.
                            refreshPrayerTimes(true);
                            return;
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPrayerCategoriesEnabled(true);
                            return;
                        }
                    });
                    // Called directly rather than posted, because updateTownSummary posts its own
                    // summary change through setSummaryOnUi.
                    updateTownSummary(findPreference(resources.getString(R.string.key_choose_town)));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToast(resources.getString(R.string.position_found), Toast.LENGTH_LONG);
                            return;
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToast(resources.getString(R.string.position_not_found), Toast.LENGTH_LONG);
                            return;
                        }
                    });
                }
                return;
            }
        };
        // A fresh finder for each search; onPause stops the most recent one.
        locationFinder = new LocationFinder(activity, 30000L);
        locationFinder.requestLocation(locationCallback);
        return;
    }

    private void dismissProgressDialog() {
        // The keep-screen-on flag set by showLocationProgress is cleared even when no dialog is
        // showing, which lets onPause call this unconditionally.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        return;
    }

    private void showLocationProgress() {
        // Keeps the screen on while searching, so the device does not sleep before a fix arrives;
        // dismissProgressDialog undoes both the flag and the dialog.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pd = new ProgressDialog(activity);
        pd.setMessage(getResources().getString(R.string.search_hint));
        pd.show();
        return;
    }

    /**
     * Sets activity lazily, because onCreate, onCreateView and onResume each need it before any
     * other use. The host must be a StartupActivity, or the cast fails.
     */
    private void ensureActivity() {
        if (activity == null) {
            if (getContext() instanceof StartupActivity) {
                activity = (StartupActivity) getContext();
            } else {
                activity = (StartupActivity) getActivity();
            }
        }
        return;
    }

    /**
     * Wraps the icon with DrawableCompat so the tint applies on older API levels too, then tints
     * it with primaryColor; preferences without an icon are left alone.
     */
    private void tintPreferenceIcon(final Preference pref) {
        Drawable icon, wrappedDrawable;
        icon = pref.getIcon();
        if (icon != null) {
            wrappedDrawable = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrappedDrawable, primaryColor);
            pref.setIcon(wrappedDrawable);
        }
    }

    /**
     * Sets what the XML does not carry: the version summary and the range of the three size seek
     * bars. Each bar's max is its size array's length minus one, so the stored int is an index
     * into that array: with five sizes the bar runs 0 to 4 in steps of 1. On the home screen it
     * then tints top-level icons and icons of each category's direct children; deeper nesting is
     * not visited.
     */
    private void initPreferenceValues() {
        final Resources resources = activity.getResources();
        Preference versionPref;
        SeekBarPreference sizeQuranPref, sizeTextPref, sizeWidgetPref;
        versionPref = this.findPreference(resources.getString(R.string.key_version_app));
        if (versionPref != null) {
            versionPref.setSummary("1.5.4");
        }
        sizeQuranPref = findPreference(resources.getString(R.string.key_quran_text_size_int));
        if (sizeQuranPref != null) {
            sizeQuranPref.setMax(getResources().getIntArray(R.array.quran_sizes_values_keys).length - 1);
            sizeQuranPref.setSeekBarIncrement(1);
        }
        sizeTextPref = findPreference(resources.getString(R.string.key_supplication_size_int));
        if (sizeTextPref != null) {
            sizeTextPref.setMax(getResources().getIntArray(R.array.text_sizes_values_keys).length - 1);
            sizeTextPref.setSeekBarIncrement(1);
        }
        sizeWidgetPref = findPreference(resources.getString(R.string.key_widget_text_size_int));
        if (sizeWidgetPref != null) {
            sizeWidgetPref.setMax(getResources().getIntArray(R.array.text_widget_sizes_values_keys).length - 1);
            sizeWidgetPref.setSeekBarIncrement(1);
        }
        if (homeScreen) {
            PreferenceScreen prefScreen;
            Preference child;
            int groupCount, elementCount;
            prefScreen = this.getPreferenceScreen();
            groupCount = prefScreen.getPreferenceCount();
            for (int x = 0; x < groupCount; ++x) {
                child = prefScreen.getPreference(x);
                if (child instanceof PreferenceCategory) {
                    PreferenceCategory category = (PreferenceCategory) child;
                    elementCount = category.getPreferenceCount();
                    for (int y = 0; y < elementCount; ++y) {
                        Preference inner = category.getPreference(y);
                        tintPreferenceIcon(inner);
                    }
                } else {
                    tintPreferenceIcon(child);
                }
            }
        }
        return;
    }

    /**
     * Shows the imsak/iftar entry only during Ramadan or on the day before it, and the Quran
     * completion entry and Quran notification badge only when Ramadan is near, all judged with the
     * stored hijri correction (default "0", parsed as int). Entries missing from the current
     * screen are skipped.
     */
    private void updatePreferenceVisibility() {
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        int correction = Integer.parseInt(prefs.getString(getString(R.string.key_hijri_correction), "0"));
        Preference imsakIftarPref = findPreference(getString(R.string.key_imsak_iftar_adjs));
        if (imsakIftarPref != null) {
            imsakIftarPref.setVisible(HijriHolidays.isRamadanMonth(correction) || HijriHolidays.isRamadanTomorrow(correction));
        }
        Preference quranCompletionPref = findPreference(getString(R.string.key_quran_completion_pref));
        if (quranCompletionPref != null) {
            quranCompletionPref.setVisible(HijriHolidays.isRamadanNear(correction));
        }
        NotificationPreference quranPref = findPreference(getString(R.string.key_quran_pref));
        if (quranPref != null) {
            quranPref.setNotificationVisible(HijriHolidays.isRamadanNear(correction));
        }
    }

    /**
     * ensureActivity must run first, since the theme lookup reads activity. The key from the
     * arguments selects one of seven sub-screen layouts; a missing or unknown key loads the home
     * layout and sets homeScreen, which later turns on icon tinting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        String key = null;
        args = this.getArguments();
        ensureActivity();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // With resolveRefs true the attribute resolves to its final color value in data, which is
        // stored as the tint.
        theme.resolveAttribute(R.attr.colorPrimaryOnClear, typedValue, true);
        primaryColor = typedValue.data;
        if (args != null) {
            key = args.getString("KEY_SETTINGS_SCREEN");
        }
        if (key != null) {
            Resources resources = getResources();
            if (TextUtils.equals(key, resources.getString(R.string.key_notifications_screen))) {
                addPreferencesFromResource(R.xml.preference_rentavia_notifications_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_pray_time_screen))) {
                addPreferencesFromResource(R.xml.preference_prayer_time_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_quran_pref))) {
                addPreferencesFromResource(R.xml.preference_quran_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_supplication_pref))) {
                addPreferencesFromResource(R.xml.preference_supplication_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_audio_pref))) {
                addPreferencesFromResource(R.xml.preference_audio_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_hijri_pref))) {
                addPreferencesFromResource(R.xml.preference_hijri_layout);
            } else if (TextUtils.equals(key, resources.getString(R.string.key_notifs_pref))) {
                addPreferencesFromResource(R.xml.preference_notifications_layout);
            } else {
                addPreferencesFromResource(R.xml.preference_home_layout);
                homeScreen = true;
            }
        } else {
            addPreferencesFromResource(R.xml.preference_home_layout);
            homeScreen = true;
        }
        PreferenceScreen prefScreen = this.getPreferenceScreen();
        // The title is kept here and set on the activity in onCreateView.
        title = prefScreen.getTitle();
    }

    /**
     * Runs before onCreate, so numberFormat exists when summaries are formatted; Places is
     * initialised here because the manual town search launches its autocomplete screen.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        numberFormat = NumberFormat.getInstance();
        Places.initialize(context.getApplicationContext(), getResources().getString(R.string.maps_api_key));
    }

    /**
     * Left empty because onCreate already adds the preferences through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * The preferences exist from onCreate, so seek bar ranges, tints and visibility are set before
     * the list view is built by the superclass.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureActivity();
        rootView = container;
        initPreferenceValues();
        updatePreferenceVisibility();
        activity.setTitle(title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hands the stored imsak/iftar adjustment string to AlarmReceiver, which schedules the alarm
     * from it.
     */
    private void scheduleImsakAlarm(String adjsString) {
        alarmReceiver.scheduleImsakAlarm(activity, adjsString);
        return;
    }

    /**
     * Dispatches on the request codes used when starting activities here: 12002 location settings,
     * 10 theme chooser, 122 city list, 5147 place search, 50000 manual adjustments, 60000
     * imsak/iftar adjustments and 11225 battery settings. 12002 is handled whatever the result
     * code; 10, 122 and 5147 need RESULT_OK, while 50000, 60000 and 11225 are read when the result
     * code is RESULT_CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Resources resources = getResources();
        if (requestCode == 12002) {
            // The user may have turned location on in settings; checkLocationSettings starts the
            // request only if it is now available.
            checkLocationSettings();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 10) {
                    // -1 when the extra is missing; an id that fromId does not map leaves the
                    // stored theme as it was, so the ids below compare equal and the screen just
                    // closes.
                    int themeKey = data.getIntExtra("THEME_PICKED", -1);
                    SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    String themesPrefsKey = resources.getString(R.string.key_themes_screen);
                    String oldThemeId = prefs.getString(themesPrefsKey, null);
                    ThemeDefinition themeValue = ThemeDefinition.fromId(themeKey);
                    if (themeValue != null) {
                        editor.putString(themesPrefsKey, resources.getString(themeValue.getPrefValueRes())).apply();
                    }
                    String themeId = prefs.getString(themesPrefsKey, null);
                    if (!TextUtils.equals(oldThemeId, themeId)) {
                        // Restart the main activity so the new theme is applied
                        Intent intent = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP with NEW_TASK drops the existing activity stack so every
                        // screen is rebuilt with the new theme; THEME_CHANGE marks this relaunch.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("THEME_CHANGE", true);
                        activity.finish();
                        startActivity(intent);
                        // Widgets are redrawn too, so they pick up the new theme.
                        WidgetUpdater.updateCompactWidget(activity);
                        WidgetUpdater.updateDailyWidget(activity);
                    } else {
                        FragmentManager manager = getFragmentManager();
                        // Theme unchanged: popping the back stack leaves this settings screen.
                        manager.popBackStack();
                    }
                } else if (requestCode == 122) {
                    // Coordinates default to 0 when the extra is absent.
                    double townLat = data.getDoubleExtra("NAME_SELECTED_CITY_LAT", 0);
                    double townLong = data.getDoubleExtra("NAME_SELECTED_CITY_LONG", 0);
                    String townName = data.getStringExtra("NAME_SELECTED_CITY_NAME");
                    String countryName = data.getStringExtra("NAME_SELECTED_COUNTRY_NAME");
                    String countryCode = data.getStringExtra("NAME_SELECTED_COUNTRY_CODE");
                    SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(resources.getString(R.string.key_choose_town),
                        TownUtils.formatCoordinates(townLat, townLong));
                    editor.putString(resources.getString(R.string.key_chosen_country_code), countryCode);
                    // Joined with a literal comma and space, unlike the comma_string format used
                    // by the geocoding paths.
                    String fullyTownName = townName + ", " + countryName;
                    editor.putString(resources.getString(R.string.key_chosen_town_default_name),
                        fullyTownName);
                    // Written synchronously before the updates below, since onCountryChanged and
                    // the prayer recomputation it triggers read these keys back.
                    editor.commit();
                    setPrayerCategoriesEnabled(true);
                    // Chooses the country's calculation preset or restores defaults, either way
                    // recomputing prayer times.
                    onCountryChanged(countryCode);
                } else if (requestCode == 5147) {
                    // Only the coordinates of the chosen place are used; name and country code
                    // come from reverse-geocoding them, as in GeocodeTownTask but on the calling
                    // thread.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    LatLng latLng = place.getLatLng();
                    if (latLng != null) {
                        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                        try {
                            List<Address> list = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                            // An empty result stores nothing, leaving the previous town in place.
                            if (list.size() > 0) {
                                String city;
                                String countryName;
                                String countryCode;
                                String fullyTownName;
                                SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                                city = list.get(0).getLocality();
                                if (city == null) {
                                    city = list.get(0).getAdminArea();
                                }
                                countryName = list.get(0).getCountryName();
                                countryCode = list.get(0).getCountryCode();
                                fullyTownName = String.format(getResources().getString(R.string.comma_string), city, countryName);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(resources.getString(R.string.key_choose_town),
                                    TownUtils.formatCoordinates(latLng.latitude, latLng.longitude));
                                editor.putString(getResources().getString(R.string.key_chosen_town_default_name),
                                    fullyTownName);
                                editor.putString(getResources().getString(R.string.key_chosen_country_code), countryCode);
                                editor.commit();
                                setPrayerCategoriesEnabled(true);
                                onCountryChanged(countryCode);
                            }
                        } catch (IOException e) {
                            // A geocoder failure keeps the previous town and only informs the
                            // user.
                            activity.showToast(resources.getString(R.string.position_not_found), Toast.LENGTH_LONG);
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == 50000) {
                    // The adjustment screen returns all values as one concatenated string; it is
                    // stored as is and prayer times and alarms are recomputed from it.
                    String adjsString = data.getStringExtra("ADJUSTMENT_STRING_CONCATENATION");
                    SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                    editor.putString(resources.getString(R.string.key_manual_change_prayer),
                        adjsString).commit();
                    refreshPrayerTimes(true);
                } else if (requestCode == 60000) {
                    // The imsak/iftar string is stored and the imsak alarm rescheduled from it;
                    // prayer times are not recomputed here.
                    String adjsString = data.getStringExtra("IMSAK_IFTAR_ADJUSTMENT_STRING_CONCATENATION");
                    SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                    editor.putString(resources.getString(R.string.key_imsak_iftar_adjs),
                        adjsString).commit();
                    scheduleImsakAlarm(adjsString);
                } else if (requestCode == 11225) {
                    // Back from battery settings; the update task runs whether or not the app was
                    // exempted.
                    new CaliberUpdateTask(activity, true).execute();
                }
            }
        }
        return;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The key decides the action; every path ends in the superclass call, which receives the
        // preference as well.
        String str = preference.getKey();
        Resources resources = getResources();
        if (TextUtils.equals(str, resources.getString(R.string.key_pray_time_screen)) || TextUtils.equals(str, resources.getString(R.string.key_notifications_screen)) || TextUtils.equals(str, resources.getString(R.string.key_quran_pref)) || TextUtils.equals(str, resources.getString(R.string.key_supplication_pref)) || TextUtils.equals(str, resources.getString(R.string.key_audio_pref)) || TextUtils.equals(str, resources.getString(R.string.key_hijri_pref)) || TextUtils.equals(str, resources.getString(R.string.key_notifs_pref))) {
            // Sub-screens are shown in a new instance of this fragment
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The new instance reads this key in onCreate to pick the sub-screen layout; the
            // back-stack entry is named after the key so Back returns to this screen.
            Fragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putString("KEY_SETTINGS_SCREEN", str);
            fragment.setArguments(args);
            // getId is the container id of this fragment, so the sub-screen takes its place in the
            // same container.
            fragmentTransaction.replace(getId(), fragment);
            fragmentTransaction.addToBackStack(str);
            if (AppUtils.isJellyBeanOrNewer()) {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            fragmentTransaction.commit();
        } else if (TextUtils.equals(str, resources.getString(R.string.key_themes_screen))) {
            // Result returns under request code 10 and is handled in onActivityResult.
            startActivityForResult(new Intent(activity, ThemeChooserActivity.class), 10);
        } else if (TextUtils.equals(str, resources.getString(R.string.key_iphone_pref))) {
            // With the flag cleared, onResume hides this entry's notification badge from then on.
            preference.getSharedPreferences().edit().putBoolean("SHOW_IPHONE_NOTIFICATION", false).apply();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.apple.com/app/id0000000000")));
        } else if (TextUtils.equals(str, resources.getString(R.string.key_legal_info_screen))) {
            startActivity(new Intent(activity, LegalInfoActivity.class));
        } else if (TextUtils.equals(str, resources.getString(R.string.key_notification_other_caliber))) {
            // Battery optimisation exemption exists from Android M on; older versions run the
            // update task directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm != null && !pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    new AlertDialog.Builder(activity).setMessage(R.string.whitelist_message).setPositiveButton(R.string.dialog_preference_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // If no activity handles the optimisation settings action,
                                // starting it throws and general settings open instead; both
                                // return under request code 11225.
                                try {
                                    startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                                        11225);
                                } catch (Exception ex) {
                                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
                                        11225);
                                }
                            }
                        }).setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining the exemption still runs the update task.
                            new CaliberUpdateTask(activity, true).execute();
                        }
                    }).show();
                } else {
                    new CaliberUpdateTask(activity, true).execute();
                }
            } else {
                new CaliberUpdateTask(activity, true).execute();
            }
        } else if (TextUtils.equals(str, resources.getString(R.string.key_clear_download))) {
            // One listener serves both buttons; which tells them apart, and only the positive
            // button starts the deletion.
            DialogInterface.OnClickListener deleteDownloadListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            new ClearDownloadTask(activity).execute();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            new AlertDialog.Builder(activity).setMessage(R.string.clear_download_sure_message).setPositiveButton(R.string.dialog_preference_ok, deleteDownloadListener).setNegativeButton(R.string.dialog_preference_cancel, deleteDownloadListener).show();
        } else if (TextUtils.equals(str, resources.getString(R.string.key_clear_cache))) {
            // Same pattern as the download dialog: only the positive button starts clearing the
            // cache.
            DialogInterface.OnClickListener deleteCacheListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            new ClearCacheTask(activity).execute();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            new AlertDialog.Builder(activity).setMessage(R.string.clear_cache_sure_message).setPositiveButton(R.string.dialog_preference_ok, deleteCacheListener).setNegativeButton(R.string.dialog_preference_cancel, deleteCacheListener).show();
        } else if (TextUtils.equals(str, resources.getString(R.string.key_share_app))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.share_app_title).setNegativeButton(resources.getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // Each option holds an icon, a label and a type code; the tapped row index selects the
            // option whose type shareAppVia receives.
            final List<ShareOption> options = new ArrayList<>();
            options.add(new ShareOption(R.drawable.ic_whatsapp, "WhatsApp", 2));
            options.add(new ShareOption(R.drawable.ic_share, resources.getString(R.string.category_others), 4));
            ShareAdapter adapter = new ShareAdapter(activity, R.layout.share_list_layout, R.id.share_text, options);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.shareAppVia(activity, options.get(which).getType());
                }
            });
            builder.create().show();
        } else if (TextUtils.equals(str, resources.getString(R.string.key_prayer_time_resume))) {
            SharedPreferences prefs = preference.getSharedPreferences();
            // Coordinates, methods and manual adjustments are read as recalculatePrayerTimes reads
            // them, with refresh false so cached times are used.
            double[] coords = TownUtils.parseCoordinates(prefs.getString(getResources().getString(R.string.key_choose_town), null));
            final int calculationMethodValue = Integer.parseInt(prefs.getString(getResources().getString(R.string.key_calc_method), "0"));
            final int juristicMethodValue = Integer.parseInt(prefs.getString(getResources().getString(R.string.key_juristic_method), "0"));
            String manualAdjs = preference.getSharedPreferences().getString(getResources().getString(R.string.key_manual_change_prayer), getResources().getString(R.string.manual_adjs_default_value));
            // Without stored coordinates the tap shows nothing.
            if (coords != null) {
                // Row 1 of the result holds the display times used below by index: 0 fajr, 1
                // shuruq, 2 duhr, 3 asr, 4 maghrib, 5 isha.
                String[] salats = PrayerTimeCache.getInstance(activity).getTimes(coords[0], coords[1], calculationMethodValue, juristicMethodValue, manualAdjs, false)[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Each line joins two "name: time" pairs through new_line_string, giving three
                // lines of two prayers each.
                StringBuilder sb = new StringBuilder(String.format(resources.getString(R.string.new_line_string),
                    String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_fajr_name), DateFormatUtils.formatTime(activity, salats[0])), String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_shuruq_name), DateFormatUtils.formatTime(activity, salats[1]))));
                sb.append(String.format(resources.getString(R.string.new_line_string),
                    String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_duhr_name), DateFormatUtils.formatTime(activity, salats[2])), String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_asr_name), DateFormatUtils.formatTime(activity, salats[3]))));
                sb.append(String.format(resources.getString(R.string.new_line_string),
                    String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_maghrib_name), DateFormatUtils.formatTime(activity, salats[4])), String.format(resources.getString(R.string.two_points_string),
                        resources.getString(R.string.prayer_isha_name), DateFormatUtils.formatTime(activity, salats[5]))));
                builder.setMessage(sb.toString());
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.show();
                // The message view exists only after show, so centering and line spacing are
                // applied here; if the dialog has no such view the message keeps its default
                // layout.
                TextView infoTV = alertDialog.findViewById(android.R.id.message);
                if (infoTV != null) {
                    infoTV.setGravity(Gravity.CENTER);
                    infoTV.setLineSpacing(2.f, 2.f);
                    infoTV.setText(sb.toString());
                    infoTV.setGravity(Gravity.CENTER_HORIZONTAL);
                    builder.setView(infoTV);
                }
            }
        } else if (TextUtils.equals(str, resources.getString(R.string.key_manual_change_prayer))) {
            Intent manualAdjustmentIntent = new Intent(activity, ManualAdjustmentActivity.class);
            // Result returns under 50000 and is stored in onActivityResult.
            startActivityForResult(manualAdjustmentIntent, 50000);
        } else if (TextUtils.equals(str, resources.getString(R.string.key_imsak_iftar_adjs))) {
            Intent imsakIftarIntent = new Intent(activity, ImsakIftarActivity.class);
            // Result returns under 60000 and is stored in onActivityResult.
            startActivityForResult(imsakIftarIntent, 60000);
        } else if (TextUtils.equals(str, resources.getString(R.string.key_choose_town))) {
            // A custom dialog offers two ways to set the town: the device position or a manual
            // search.
            AlertDialog.Builder locationAlertBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.choose_address_alert_dialog, null, false);
            Button gpsButton = dialogView.findViewById(R.id.choose_address_gps);
            final Button manuallyButton = dialogView.findViewById(R.id.choose_address_mannual);
            locationAlertBuilder.setView(dialogView);
            final AlertDialog dialog = locationAlertBuilder.create();
            final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Without a location service only the manual option is offered.
            if (locationManager == null) {
                gpsButton.setVisibility(View.GONE);
            } else {
                gpsButton.setVisibility(View.VISIBLE);
                gpsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With location turned off, the user is asked to open location settings;
                        // the return under 12002 retries through checkLocationSettings, while
                        // Cancel ends the attempt.
                        if (!AppUtils.isLocationAvailable(locationManager)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(resources.getString(R.string.gps_diabled_alert_dialog)).setCancelable(false).setPositiveButton(resources.getString(R.string.dialog_preference_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            12002);
                                    }
                                }).setNegativeButton(resources.getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            requestLocation();
                        }
                    }
                });
            }
            manuallyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The place search needs network and an API level above Jelly Bean; otherwise,
                    // or when building its intent throws, the bundled city list opens.
                    if (AppUtils.isNetworkAvailable(activity) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            // Only id, name and coordinates are requested and results are limited
                            // to cities; onActivityResult reads just the coordinates.
                            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                            Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields).setTypeFilter(TypeFilter.CITIES)
                                .build(activity);
                            startActivityForResult(intent, 5147);
                        } catch (final Exception e) {
                            startCityChooser();
                        }
                    } else {
                        startCityChooser();
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } else if (TextUtils.equals(str, resources.getString(R.string.key_quran_completion_pref))) {
            // With an existing program the user is asked whether to continue it, which opens the
            // current reading range; declining, or having no program, opens the completion screen.
            boolean hasQuranProgram = QuranFiles.hasQuranProgram(preference.getSharedPreferences());
            if (hasQuranProgram) {
                new AlertDialog.Builder(activity).setMessage(R.string.quran_completion_program_now).setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new RangeIntentTask(SettingsFragment.this).execute();
                    }
                }).setNegativeButton(R.string.dialog_preference_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Intent completionIntent = new Intent(activity, QuranCompletionActivity.class);
                        activity.startActivity(completionIntent);
                    }
                }).show();
            } else {
                Intent completionIntent = new Intent(activity, QuranCompletionActivity.class);
                activity.startActivity(completionIntent);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * SHOULD_NOT_DOWNLOAD is passed as true; the chosen city comes back under request code 122.
     */
    private void startCityChooser() {
        Intent cityChooser = new Intent(activity, CityChooserActivity.class);
        cityChooser.putExtra("SHOULD_NOT_DOWNLOAD", true);
        startActivityForResult(cityChooser, 122);
    }

    /**
     * Reached on return from location settings; if location is still unavailable nothing happens
     * and no message is shown.
     */
    private void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && AppUtils.isLocationAvailable(locationManager)) {
            requestLocation();
        }
    }

    /**
     * TimePickerPref has no built-in dialog, so its own TimePickerDialog is shown with this
     * fragment as target and the preference key as argument; other types use the default dialogs.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof TimePickerPref) {
            TimePickerDialog fragment = TimePickerDialog.newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
        return;
    }

    /**
     * Stops listening so changes made while another screen is on top are not handled here;
     * onResume re-reads the summaries afterwards. A running location search is stopped and its
     * dialog closed.
     */
    @Override
    public void onPause() {
        SharedPreferences prefs;
        prefs = getPreferenceManager().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (locationFinder != null) {
            locationFinder.stop();
        }
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestLocationPermission asks for fine then coarse, so index 0 is fine and index 1
        // coarse; either grant is enough. Once granted, the search starts only if location
        // services are on, otherwise nothing further happens.
        if (requestCode == 6666 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && AppUtils.isLocationAvailable(locationManager)) {
                findCurrentLocation();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Either fine or coarse permission is enough to search. Without both, a rationale Snackbar
     * whose OK action makes the request is shown when Android asks for a rationale; otherwise the
     * request is made directly. The answer arrives in onRequestPermissionsResult under 6666.
     */
    private void requestLocation() {
        int gpsCoarsePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int gpsFinePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (gpsCoarsePermissionCheck != PackageManager.PERMISSION_GRANTED && gpsFinePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // With no rootView neither the rationale nor the request happens on this tap.
                View view = rootView;
                if (view != null) {
                    final Snackbar snackbar = Snackbar.make(view, R.string.permission_gps_required_location, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.dialog_preference_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestLocationPermission();
                        }
                    });
                    snackbar.show();
                }
            } else {
                requestLocationPermission();
            }
        } else {
            findCurrentLocation();
        }
    }

    private void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 6666);
    }

    /**
     * Formats each number with the locale format and separates them with the comma resource; for
     * [1, 0, -2] it yields "1", comma, "0", comma, "-2". An empty list gives an empty string.
     */
    private String formatAdjustments(List<Integer> adjustments) {
        Resources resources = getResources();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adjustments.size(); i++) {
            sb.append(numberFormat.format(adjustments.get(i)));
            if (i < adjustments.size() - 1) {
                sb.append(resources.getString(R.string.comma));
            }
        }
        return sb.toString();
    }

    private void updateTimePickerSummary(TimePickerPref timeAlarmPicker) {
        final String hour = timeAlarmPicker.getHour();
        final String minute = timeAlarmPicker.getMinute();
        // Hour and minute are joined as "hour:minute" text and formatted by DateFormatUtils for
        // display.
        final String displayTimeText = DateFormatUtils.formatTime(activity, hour + ":" + minute);
        timeAlarmPicker.setSummary(displayTimeText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity may still be unset if the fragment was restored, so it is ensured before the
        // action bar is changed.
        ensureActivity();
        float elevation = getResources().getDimension(R.dimen.action_bar_elevation);
        setActionBarElevation(activity, elevation);
        PreferenceScreen prefScreen;
        SharedPreferences prefs;
        Map<String, ?> prefsMap;
        prefScreen = this.getPreferenceScreen();
        prefs = prefScreen.getSharedPreferences();
        double[] coords = TownUtils.parseCoordinates(prefs.getString(getResources().getString(R.string.key_choose_town), null));
        // dataSet is false when no town coordinates are stored; updatePreferenceSummary then
        // disables the prayer categories.
        boolean dataSet = coords != null;
        prefsMap = prefs.getAll();
        // Every stored key is visited, not only this screen's; updatePreferenceSummary skips keys
        // without a preference here. Preferences never written have no entry and keep their XML
        // summary.
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            updatePreferenceSummary(entry.getKey(), dataSet);
        }
        // Only the prayer-time screen has this entry; cached times are shown and alarms are left
        // untouched.
        if (findPreference(getResources().getString(R.string.key_prayer_time_resume)) != null) {
            recalculatePrayerSummary(false);
        }
        NotificationPreference nIphonePref;
        nIphonePref = findPreference(getString(R.string.key_iphone_pref));
        if (nIphonePref != null) {
            nIphonePref.setNotificationVisible(prefs.getBoolean("SHOW_IPHONE_NOTIFICATION", true));
        }
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Registered last, so the summary work above does not pass through the listener; from here
        // until onPause every change is handled.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * All three preferences must be on the current screen, since each is dereferenced; locked true
     * disables them and false enables them.
     */
    private void setCalcFieldsLocked(boolean locked) {
        Resources r = getResources();
        Preference prefCalc = findPreference(r.getString(R.string.key_calc_method));
        Preference prefJuristic = findPreference(r.getString(R.string.key_juristic_method));
        Preference prefManualAdjs = findPreference(r.getString(R.string.key_manual_change_prayer));
        // With automatic calculation the manual fields are locked
        if (locked) {
            prefCalc.setEnabled(false);
            prefJuristic.setEnabled(false);
            prefManualAdjs.setEnabled(false);
        } else {
            prefCalc.setEnabled(true);
            prefJuristic.setEnabled(true);
            prefManualAdjs.setEnabled(true);
        }
    }

    /**
     * The two category keys are looked up literally; a screen lacking either one skips it.
     */
    private void setPrayerCategoriesEnabled(boolean enabled) {
        Preference category;
        category = findPreference("prayers_category");
        Preference advancedCategory = findPreference("advanced_category");
        if (category != null) {
            if (enabled) {
                if (!category.isEnabled()) {
                    category.setEnabled(true);
                }
            } else {
                category.setEnabled(false);
            }
        }
        if (advancedCategory != null) {
            advancedCategory.setEnabled(enabled);
        }
    }

    /**
     * Defaults are restored only when a country code is stored.
     */
    private void resetToDefaultCalcIfCountrySet(SharedPreferences prefs) {
        Resources resources = getResources();
        String country = prefs.getString(resources.getString(R.string.key_chosen_country_code), "0");
        boolean countryAlreadyChosen = !TownUtils.isCountryUnset(country);
        if (countryAlreadyChosen) {
            resetToDefaultCalc(prefs);
        }
    }

    /**
     * The switch is usable and on only when the country is set and CalcPreset has a preset for it;
     * otherwise it is turned off and disabled. setChecked on a persistent switch also stores the
     * value, which onCountryChanged reads back.
     */
    private void updateSwitchForCountry(SwitchPreference autoCalcSwitch, String country) {
        if (TownUtils.isCountryUnset(country) || CalcPreset.forCountry(country) == null) {
            autoCalcSwitch.setChecked(false);
            autoCalcSwitch.setEnabled(false);
        } else {
            autoCalcSwitch.setEnabled(true);
            autoCalcSwitch.setChecked(true);
        }
    }

    /**
     * Both the activity and its support action bar may be absent; the elevation is then left as it
     * is.
     */
    private void setActionBarElevation(StartupActivity fragmentActivity, float newElevation) {
        if (fragmentActivity != null && fragmentActivity.getSupportActionBar() != null) {
            fragmentActivity.getSupportActionBar().setElevation(newElevation);
        }
    }

    /**
     * Sets the preset's calculation and juristic methods through the list preferences, which store
     * the values, then stores its manual adjustments string and refreshes prayer times and alarms.
     * The three preferences must be on the current screen.
     */
    private void applyCalcPreset(CalcPreset preset, SharedPreferences prefs) {
        Resources resources = getResources();
        ListPreference prefCalc = findPreference(resources.getString(R.string.key_calc_method));
        ListPreference prefJuristic = findPreference(resources.getString(R.string.key_juristic_method));
        Preference prefManualAdjs = findPreference(resources.getString(R.string.key_manual_change_prayer));
        prefCalc.setValue(String.valueOf(preset.getCalcMethod()));
        prefJuristic.setValue(String.valueOf(preset.getJuristicMethod()));
        prefs.edit().putString(resources.getString(R.string.key_manual_change_prayer),
            preset.getManualAdjustments()).commit();
        // The summary is rebuilt here because the adjustments string is written directly rather
        // than through a preference.
        prefManualAdjs.setSummary(formatAdjustments(AppUtils.parseColonIntList(preset.getManualAdjustments())));
        refreshPrayerTimes(true);
    }

    private void scheduleNotification(SupplicationCategory supplicationCategory) {
        // false is passed as the third argument for a regular daily schedule of this category's
        // alarm.
        alarmReceiver.scheduleDailyAlarm(activity,
            supplicationCategory,
            false
        );
        return;
    }

    private void cancelNotification(SupplicationCategory supplicationCategory) {
        alarmReceiver.cancelDailyAlarm(activity, supplicationCategory);
        return;
    }

    /**
     * Sets the automatic calculation switch for a new country and chooses matching settings. A
     * country with a preset enables, checks and stores the switch, so the preset is applied; a set
     * country without preset leaves the switch off and disabled, so wasDisabled is true and
     * defaults are restored; an unset country restores defaults directly. Nothing happens when the
     * switch is not on this screen.
     */
    private void onCountryChanged(String country) {
        final Resources resources = getResources();
        final SwitchPreference autoCalcSwitch;
        autoCalcSwitch = findPreference(resources.getString(R.string.key_prayer_calc_auto));
        if (autoCalcSwitch != null) {
            // Cleared first so updateSwitchForCountry decides the state from off.
            autoCalcSwitch.setChecked(false);
            updateSwitchForCountry(autoCalcSwitch, country);
            final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            if (!TownUtils.isCountryUnset(country)) {
                CalcPreset preset = CalcPreset.forCountry(country);
                // Read after updateSwitchForCountry, so both values reflect the state just chosen
                // for this country.
                boolean wasDisabled = !autoCalcSwitch.isEnabled();
                boolean autoEnabled = prefs.getBoolean(resources.getString(R.string.key_prayer_calc_auto), false);
                if (preset != null && autoEnabled) {
                    applyCalcPreset(preset, prefs);
                } else if (wasDisabled) {
                    resetToDefaultCalcIfCountrySet(prefs);
                }
            } else {
                resetToDefaultCalc(prefs);
            }
        }
    }

    /**
     * Sets calculation and juristic methods to "0", stores the default manual adjustments and
     * recomputes times and alarms; all three preferences must be on the current screen.
     */
    private void resetToDefaultCalc(SharedPreferences prefs) {
        Resources resources = getResources();
        ListPreference prefCalc = findPreference(resources.getString(R.string.key_calc_method));
        ListPreference prefJuristic = findPreference(resources.getString(R.string.key_juristic_method));
        Preference prefManualAdjs = findPreference(resources.getString(R.string.key_manual_change_prayer));
        String defaultManualAdjs = resources.getString(R.string.manual_adjs_default_value);
        prefCalc.setValue(String.valueOf(0));
        prefJuristic.setValue(String.valueOf(0));
        prefs.edit().putString(resources.getString(R.string.key_manual_change_prayer), defaultManualAdjs).commit();
        prefManualAdjs.setSummary(formatAdjustments(AppUtils.parseColonIntList(defaultManualAdjs)));
        refreshPrayerTimes(true);
    }

    private void setPrayerTimesSummary(Preference pref, String[] salats) {
        pref.setSummary(TownUtils.formatPrayerSummary(activity, salats, getResources()));
    }

    /**
     * Shared core of the recalculation helpers: reads town, methods (default "0") and adjustments
     * from the default preferences, gets times from PrayerTimeCache, recomputing when refresh is
     * true, then optionally shows row 1 as summary and reschedules prayer alarms. Without stored
     * coordinates it does nothing.
     */
    private void recalculatePrayerTimes(boolean refresh, boolean alarm, boolean summary) {
        SharedPreferences prefs;
        Resources resources;
        double[] coords;
        String[][] times;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        resources = getResources();
        coords = TownUtils.parseCoordinates(prefs.getString(resources.getString(R.string.key_choose_town), null));
        if (coords != null) {
            int calculationMethodValue = Integer.parseInt(prefs.getString(resources.getString(R.string.key_calc_method), "0"));
            int juristicMethodValue = Integer.parseInt(prefs.getString(resources.getString(R.string.key_juristic_method), "0"));
            String manualAdjs = prefs.getString(resources.getString(R.string.key_manual_change_prayer), resources.getString(R.string.manual_adjs_default_value));
            times = PrayerTimeCache.getInstance(activity).getTimes(coords[0], coords[1], calculationMethodValue, juristicMethodValue, manualAdjs, refresh);
            if (summary) {
                Preference prayerTimePref;
                prayerTimePref = findPreference(resources.getString(R.string.key_prayer_time_resume));
                setPrayerTimesSummaryIfPresent(prayerTimePref, times[1]);
            }
            if (alarm) {
                refreshAlarms();
            }
        }
        return;
    }

    private void refreshPrayerTimes(boolean refresh) {
        // Used after any change to the inputs of the calculation, so both the summary and the
        // alarms follow it.
        recalculatePrayerTimes(refresh, true, true);
        return;
    }

    private void refreshAlarms() {
        rescheduleAlarms();
        return;
    }

    /**
     * Schedules the default prayer alarms for the stored coordinates; skipped when no town is
     * stored.
     */
    private void rescheduleAlarms() {
        SharedPreferences prefs;
        double[] coords;
        prefs = getPreferenceManager().getSharedPreferences();
        coords = TownUtils.parseCoordinates(prefs.getString(getResources().getString(R.string.key_choose_town), null));
        if (coords != null) {
            // activity is filled lazily, so it is ensured before AlarmReceiver receives it.
            if (activity == null) {
                ensureActivity();
            }
            alarmReceiver.scheduleDefaultPrayerAlarms(activity, coords[0], coords[1]);
        }
        return;
    }

    /**
     * The prayer-time entry exists only on its own screen, so a missing preference is skipped.
     */
    private void setPrayerTimesSummaryIfPresent(Preference pref, String[] times) {
        if (pref != null) {
            setPrayerTimesSummary(pref, times);
        }
        return;
    }

    /**
     * Dispatches first on the type of the preference bound to the key on this screen, then on the
     * key. Keys with no preference here, or whose preference has another type, fall through to the
     * final checks for town, country code and widget text size.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref;
        Resources resources = activity.getResources();
        pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // Every list change refreshes its summary to the label of the new value.
            setListSummary(listPref);
            // Calculation and juristic method changes go to the last branch of this group; the
            // hijri correction and the daily count each have their own handling, and other lists
            // only get the summary.
            if (!TextUtils.equals(key, resources.getString(R.string.key_calc_method)) && !TextUtils.equals(key, resources.getString(R.string.key_juristic_method))) {
                if (TextUtils.equals(key, resources.getString(R.string.key_hijri_correction))) {
                    // Event alarms depend on the hijri date, so they are rescheduled when event
                    // notifications are on (default true).
                    boolean enabled = sharedPreferences.getBoolean(resources.getString(R.string.key_notification_events_checkbox), true);
                    if (enabled) {
                        alarmReceiver.scheduleHijriAlarms(activity);
                    }
                    boolean quranNotify = sharedPreferences.getBoolean(getString(R.string.key_quran_completion_notify), false);
                    if (quranNotify && QuranFiles.hasQuranProgram(sharedPreferences)) {
                        int hijriCorrection = Integer.parseInt(sharedPreferences.getString(key, "0"));
                        // The program's end is checked against today shifted by the new
                        // correction; month alarms are scheduled only for a program still running.
                        boolean expired = QuranFiles.isProgramExpired(activity, sharedPreferences,
                            HijriHolidays.hijriDaysFromToday(hijriCorrection).toLocalDate());
                        if (!expired) {
                            alarmReceiver.scheduleMonthAlarms(activity);
                        }
                    }
                    // The proposal alarm is rescheduled on every correction change, whatever the
                    // other settings.
                    alarmReceiver.scheduleProposalAlarm(activity);
                } else if (TextUtils.equals(key, resources.getString(R.string.key_notification_other_numbers))) {
                    // The count defaults to "3" and is parsed as int.
                    String occurrences = sharedPreferences.getString(key, "3");
                    int times = Integer.parseInt(occurrences);
                    // Without overlay permission on M and later nothing is scheduled; the reminder
                    // switch is turned off instead, and if it was on, that change comes back
                    // through the switch branch below and cancels the reminders.
                    boolean needsOverlayPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
                    if (needsOverlayPermission) {
                        SwitchPreference pref2 = findPreference(resources.getString(R.string.key_notification_other_checkbox));
                        if (pref2 != null) {
                            pref2.setChecked(false);
                        }
                    } else {
                        alarmReceiver.scheduleDailyTimes(activity, times);
                    }
                }
            } else if (pref.isEnabled()) {
                // While automatic calculation has disabled the field the change is not acted on
                // here; applyCalcPreset refreshes times itself.
                refreshPrayerTimes(true);
            }
        } else if (pref instanceof TimePickerPref) {
            TimePickerPref timePickerPref = (TimePickerPref) pref;
            // The summary shows the new time and the alarm of the category owning this hour key is
            // rescheduled.
            updateTimePickerSummary(timePickerPref);
            SupplicationCategory category = SupplicationCategory.findByHourKey(0, key, resources);
            scheduleNotification(category);
        } else if (pref instanceof SwitchPreference) {
            // The thank switch controls the random-day alarm and the salat switch the Friday
            // alarm; each is scheduled or cancelled to match the new value.
            if (TextUtils.equals(key, resources.getString(R.string.key_notification_thank_checkbox))) {
                boolean thankEnabled = sharedPreferences.getBoolean(key, true);
                if (thankEnabled) {
                    enableThankAlarms();
                } else {
                    disableThankAlarms();
                }
            } else if (TextUtils.equals(key, resources.getString(R.string.key_notification_salat_checkbox))) {
                boolean salatEnabled = sharedPreferences.getBoolean(key, true);
                if (salatEnabled) {
                    enableSalatAlarms();
                } else {
                    disableSalatAlarms();
                }
            } else if (TextUtils.equals(key, resources.getString(R.string.key_notification_other_checkbox))) {
                boolean enablingNotification = sharedPreferences.getBoolean(key, false);
                // Drawing over other apps needs an extra permission from Android M on
                boolean needsOverlayPermission = enablingNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
                // The switch is turned back off and overlay settings are offered; the rest then
                // runs as if switching off, so existing reminders are cancelled.
                if (needsOverlayPermission) {
                    ((SwitchPreference) pref).setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(resources.getString(R.string.request_overlay_text));
                    builder.setNegativeButton(resources.getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(resources.getString(R.string.drawer_item_parameters), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }
                    });
                    builder.show();
                    enablingNotification = false;
                }
                // Enabling schedules as many daily reminders as the stored count (default "3").
                if (enablingNotification) {
                    String occurrences = sharedPreferences.getString(resources.getString(R.string.key_notification_other_numbers), "3");
                    int times = Integer.parseInt(occurrences);
                    alarmReceiver.scheduleDailyTimes(activity, times);
                } else {
                    alarmReceiver.cancelDailyTimes(activity);
                }
            } else if (TextUtils.equals(key, resources.getString(R.string.key_notification_events_checkbox))) {
                // Event notifications default to on; the hijri alarms follow the new value.
                boolean showEvents = sharedPreferences.getBoolean(key, true);
                if (showEvents) {
                    alarmReceiver.scheduleHijriAlarms(activity);
                } else {
                    alarmReceiver.cancelHijriAlarms(activity);
                }
            } else if (TextUtils.equals(key, resources.getString(R.string.key_prayer_calc_auto))) {
                boolean autoEnabled = sharedPreferences.getBoolean(key, false);
                // Auto on disables the manual calculation fields and off enables them.
                setCalcFieldsLocked(autoEnabled);
                String country = sharedPreferences.getString(resources.getString(R.string.key_chosen_country_code), "0");
                boolean countryAlreadyChosen = !TownUtils.isCountryUnset(country);
                // With no stored country, or no preset for it, only the lock changes.
                if (countryAlreadyChosen) {
                    CalcPreset preset = CalcPreset.forCountry(country);
                    if (autoEnabled && preset != null) {
                        applyCalcPreset(preset, sharedPreferences);
                    }
                }
            }
            // This runs for every switch, including the ones handled above. findBySwitchKey yields
            // null for switches that are not tied to a supplication category, and then nothing
            // more happens.
            SupplicationCategory category = SupplicationCategory.findBySwitchKey(0, key, resources);
            if(category != null) {
                boolean checkBox = sharedPreferences.getBoolean(key, true);
                if (checkBox) {
                    scheduleNotification(category);
                } else {
                    cancelNotification(category);
                }
            }
        } else if (pref instanceof CheckBoxPreference) {
            if (TextUtils.equals(key, resources.getString(R.string.key_exact_time))) {
                boolean activated = sharedPreferences.getBoolean(key, false);
                // On Lollipop and later, enabling asks for confirmation; alarms are rescheduled
                // only on OK, and Cancel unchecks the box, which calls this listener again with
                // false.
                if (activated) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(activity).setMessage(R.string.exact_notif_message).setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                rescheduleAlarms();
                            }
                        }).setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ((CheckBoxPreference) pref).setChecked(false);
                            }
                        }).show();
                        // Returns so rescheduling waits for the dialog answer.
                        return;
                    }
                    rescheduleAlarms();
                } else {
                    // Turning exact timing off reschedules the alarms right away.
                    rescheduleAlarms();
                }
            }
        } else if (TextUtils.equals(key, resources.getString(R.string.key_choose_town))) {
            // A town written while listening gets its summary updated and a full prayer refresh
            // with alarms.
            updateTownSummary(pref);
            refreshPrayerTimes(true);
        } else if (TextUtils.equals(key, resources.getString(R.string.key_chosen_country_code))) {
            String country = sharedPreferences.getString(key, "0");
            // The country code defaults to "0" when missing and is handed to onCountryChanged as
            // stored.
            onCountryChanged(country);
        } else if (TextUtils.equals(key, resources.getString(R.string.key_widget_text_size_int))) {
            // The daily widget is redrawn so it uses the new text size.
            WidgetUpdater.updateDailyWidget(activity);
        }
        return;
    }

    /**
     * Sets the summary for one stored key if its preference is on this screen. onResume calls it
     * for each stored key; when no town is stored, each such call also disables the prayer
     * categories.
     */
    private void updatePreferenceSummary(String key, boolean dataSet) {
        Resources resources;
        Preference pref;
        pref = findPreference(key);
        if (pref == null) {
            return;
        }
        resources = getResources();
        if (!dataSet) {
            setPrayerCategoriesEnabled(false);
        }
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            setListSummary(listPref);
        } else if (TextUtils.equals(key, resources.getString(R.string.key_choose_town))) {
            updateTownSummary(pref);
        } else if (TextUtils.equals(key, resources.getString(R.string.key_manual_change_prayer))) {
            String adjsString = getPreferenceManager().getSharedPreferences().getString(key, getString(R.string.manual_adjs_default_value));
            List<Integer> adjustments;
            if (TextUtils.isEmpty(adjsString)) {
                // An empty stored string shows six zeros, "0,0,0,0,0,0" with the comma resource as
                // separator.
                adjustments = new ArrayList<>(Collections.nCopies(6, 0));
            } else {
                adjustments = AppUtils.parseColonIntList(adjsString);
            }
            pref.setSummary(formatAdjustments(adjustments));
        } else if (TextUtils.equals(key, resources.getString(R.string.key_imsak_iftar_adjs))) {
            String adjsString = getPreferenceManager().getSharedPreferences().getString(key, getString(R.string.imsak_iftar_adjs_default_value));
            // Only the first value of the underscore-separated list appears in the summary.
            List<Integer> adjs = AppUtils.parseUnderscoreIntList(adjsString);
            pref.setSummary(String.format(getString(R.string.imsak_iftar_summary), numberFormat.format(adjs.get(0))));
        } else if (dataSet && TextUtils.equals(key, resources.getString(R.string.key_prayer_calc_auto))) {
            SwitchPreference autoCalcSwitch = (SwitchPreference) pref;
            String country = getPreferenceManager().getSharedPreferences().getString(getResources().getString(R.string.key_chosen_country_code), "0");
            setSwitchEnabledForCountry(autoCalcSwitch, country);
            setCalcFieldsLocked(autoCalcSwitch.isChecked());
        }
        return;
    }

    private void disableThankAlarms() {
        // Cancels the random-day alarm that enableThankAlarms schedules.
        alarmReceiver.cancelRandomDayAlarm(activity);
    }

    private void disableSalatAlarms() {
        // Cancels the weekly alarm; enableSalatAlarms schedules it through scheduleFridayAlarm.
        alarmReceiver.cancelWeeklyAlarm(activity);
    }

    private void enableThankAlarms() {
        boolean justOnce;
        justOnce = false;
        // justOnce is false on each call from this screen.
        alarmReceiver.scheduleRandomDayAlarm(activity, justOnce);
    }

    private void enableSalatAlarms() {
        boolean justOnce;
        justOnce = false;
        alarmReceiver.scheduleFridayAlarm(activity, justOnce);
    }

    /**
     * Unlike updateSwitchForCountry this only sets the enabled state and leaves the checked value,
     * so onResume does not overwrite the stored choice.
     */
    private void setSwitchEnabledForCountry(SwitchPreference autoCalcSwitch, String country) {
        boolean countryAlreadyChosen = !TownUtils.isCountryUnset(country);
        if (countryAlreadyChosen) {
            CalcPreset preset = CalcPreset.forCountry(country);
            boolean calculationAlreadyExists = preset != null;
            autoCalcSwitch.setEnabled(calculationAlreadyExists);
        } else {
            autoCalcSwitch.setEnabled(false);
        }
    }

    private void setListSummary(ListPreference listPref) {
        // getEntry gives the label of the stored value, or null when it matches no entry, which
        // clears the summary.
        listPref.setSummary(listPref.getEntry());
    }
}

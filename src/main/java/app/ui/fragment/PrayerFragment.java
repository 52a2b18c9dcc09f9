/*
 * Each resume reads the stored town and calculation preferences, fetches today's times from
 * PrayerTimeCache and fills the rows built in onCreateView. The next prayer is drawn bold in the
 * accent colour. Tapping a row opens a single-choice dialog. The pick is stored under that
 * prayer's activation key, the prayer gets a new notification channel, and the default prayer
 * alarms are scheduled again. nameTexts and timeTexts are indexed by prayer number on both paths.
 */
package app.ui.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.holiday.calendar.HijriHolidays;
import app.util.AppUtils;
import app.util.DateFormatUtils;
import app.util.Navigator;
import app.util.NotificationChannels;
import app.util.NotificationConstants;
import app.util.PrayerTimeCache;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Today's six prayer times for the stored town (drawer 4), the next prayer marked, and the link to
 * the prayer-time settings. Without a town only the warning and the settings link show.
 */
public class PrayerFragment extends HostedFragment {

    private View warningView;
    private View timesView;
    private TextView locationText;
    private TextView dateText;
    /**
     * There is one entry per prayer name, in the order of getPrayerNames. Both showPrayerTimes and
     * choosePrayerNotification index into these arrays.
     */
    private TextView[] nameTexts;
    private TextView[] timeTexts;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prayer, container, false);
        refreshHost();

        warningView = root.findViewById(R.id.prayer_warning);
        timesView = root.findViewById(R.id.prayer_times);
        locationText = root.findViewById(R.id.prayer_location_text);
        dateText = root.findViewById(R.id.prayer_date_text);

        // Rows follow the table order: fajr, shuruq, duhr, asr, maghrib, isha.
        List<String> names = AppUtils.getPrayerNames(getResources());
        LinearLayout list = root.findViewById(R.id.prayer_times_list);
        nameTexts = new TextView[names.size()];
        timeTexts = new TextView[names.size()];
        for (int i = 0; i < names.size(); i++) {
            View row = inflater.inflate(R.layout.prayer_time_item, list, false);
            nameTexts[i] = row.findViewById(R.id.prayer_item_name);
            timeTexts[i] = row.findViewById(R.id.prayer_item_time);
            nameTexts[i].setText(names.get(i));
            // This is a final copy of the loop index, so the anonymous listener can capture it.
            final int prayer = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePrayerNotification(prayer);
                }
            });
            list.addView(row);
        }

        // The header image and the warning button share this listener, and both open the
        // prayer-time settings screen.
        View.OnClickListener settingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSettings(hostActivity, getString(R.string.key_pray_time_screen));
            }
        };
        root.findViewById(R.id.prayer_settings_image).setOnClickListener(settingsListener);
        root.findViewById(R.id.button_settings_warning).setOnClickListener(settingsListener);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getStringArray(R.array.drawer_list_items)[4]);
            ((MainActivity) hostActivity).showDrawerIndicator();
            // The times are rebuilt on every resume, so changed settings and a new day show
            // without recreating the view.
            showPrayerTimes();
        }
    }

    private void showPrayerTimes() {
        final Resources resources = getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        final double[] coordinates = TownUtils.parseCoordinates(
                prefs.getString(resources.getString(R.string.key_choose_town), null));
        // When parseCoordinates gives null, only the warning is shown and nothing else is
        // computed.
        warningView.setVisibility(coordinates == null ? View.VISIBLE : View.GONE);
        timesView.setVisibility(coordinates == null ? View.GONE : View.VISIBLE);
        if (coordinates == null) {
            return;
        }

        // Same preferences and defaults as the home screen's prayer card.
        final int calcIndex = Integer.parseInt(prefs.getString(resources.getString(R.string.key_calc_method), "0"));
        final int juristicIndex = Integer.parseInt(prefs.getString(resources.getString(R.string.key_juristic_method), "0"));
        final String manualCfg = prefs.getString(resources.getString(R.string.key_manual_change_prayer),
                resources.getString(R.string.manual_adjs_default_value));
        final String town = prefs.getString(resources.getString(R.string.key_chosen_town_default_name), "0");
        final int hijriCorrection = Integer.parseInt(prefs.getString(resources.getString(R.string.key_hijri_correction), "0"));

        // A default town name shows as an empty label.
        locationText.setText(TownUtils.isDefaultTown(town) ? "" : town);
        dateText.setText(HijriHolidays.formatHijriDate(HijriHolidays.hijriDaysFromToday(hijriCorrection),
                HijriHolidays.monthNameList(resources)) + " - " + DateFormatUtils.formatDate(new Date()));

        PrayerTimeCache cache = PrayerTimeCache.getInstance(hostActivity);
        // Row 1 of the returned table is the one shown here. Its six strings line up with the rows
        // by index.
        final String[] times = cache.getTimes(coordinates[0], coordinates[1], calcIndex, juristicIndex, manualCfg, false)[1];
        final PrayerTimeCache.PrayerSchedule schedule = cache.getSchedule(Calendar.getInstance(), coordinates[0],
                coordinates[1], calcIndex, juristicIndex, manualCfg);
        // As on the home screen: after isha the next prayer is tomorrow's fajr.
        final int next = schedule.fromToday ? 0 : schedule.nextIndex;

        // The accent colour is resolved from the activity theme on each call, and typedValue.data
        // holds the colour value.
        TypedValue typedValue = new TypedValue();
        hostActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int accentColor = typedValue.data;
        // Rows that are not next take locationText's colour, so they match the header text.
        final int textColor = locationText.getCurrentTextColor();
        for (int i = 0; i < timeTexts.length; i++) {
            timeTexts[i].setText(DateFormatUtils.formatTime(hostActivity, times[i]));
            boolean isNext = i == next;
            // Typeface and colour are set on every row, not only the next one. Rows keep their
            // look across resumes, so the row that was next before must be reset.
            nameTexts[i].setTypeface(null, isNext ? Typeface.BOLD : Typeface.NORMAL);
            timeTexts[i].setTypeface(null, isNext ? Typeface.BOLD : Typeface.NORMAL);
            nameTexts[i].setTextColor(isNext ? accentColor : textColor);
            timeTexts[i].setTextColor(isNext ? accentColor : textColor);
        }
    }

    /**
     * A row's notification mode, an index into prayer_notifications_keys as AlarmReceiver and
     * SchedulerJobService read it. A new mode gets the prayer a new channel and re-arms the alarms.
     */
    private void choosePrayerNotification(final int prayer) {
        final Resources resources = getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        // When nothing is stored yet, resolveNotificationIndex supplies the initial choice from
        // the no-notification and default indices.
        int current = prefs.getInt(NotificationConstants.ACTIVATION_KEYS[prayer], TownUtils.resolveNotificationIndex(prayer,
                resources.getInteger(R.integer.no_notification_index), resources.getInteger(R.integer.default_notification_index)));
        new AlertDialog.Builder(hostActivity)
                .setTitle(nameTexts[prayer].getText())
                .setSingleChoiceItems(R.array.prayer_notifications_keys, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice list has no confirm button, so a pick closes the dialog
                        // at once.
                        dialog.dismiss();
                        // apply writes to disk in the background, but prefs already holds the new
                        // value for the channel and alarm calls that follow.
                        prefs.edit().putInt(NotificationConstants.ACTIVATION_KEYS[prayer], which).apply();
                        NotificationChannels.rotatePrayerChannel(prefs, prayer,
                                (NotificationManager) hostActivity.getSystemService(Context.NOTIFICATION_SERVICE));
                        double[] coordinates = TownUtils.parseCoordinates(prefs.getString(resources.getString(R.string.key_choose_town), null));
                        new AlarmReceiver().scheduleDefaultPrayerAlarms(hostActivity, coordinates[0], coordinates[1]);
                    }
                })
                .show();
    }
}

/*
 * Builds the prayer-time home screen widget. onUpdate reads the theme colors and Hijri month names
 * once, then updateWidget fills one RemoteViews per widget id and pushes it to the
 * AppWidgetManager. When showPrayerTimes is true, the title shows the Hijri date shifted by the
 * stored correction. The body then shows either a "no prayer" panel or a list whose rows come from
 * VerticalListWidgetService, using the prayer times put in the service intent. When the flag is
 * false, a disabled panel is shown and every tap opens MainActivity.
 */
package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import app.util.FeatureFlags;
import app.util.PrayerTimeCache;
import app.util.TownUtils;
import app.util.WidgetUpdater;
import app.holiday.calendar.HijriHolidays;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.List;

/**
 * A Prayer time widget provider
 */
public class PrayerAppWidget extends AppWidgetProvider
{
    /**
     * Evaluated once when the class is initialised, as the inverse of FeatureFlags.isEnabled(), so
     * every later update in this process uses that same value.
     */
    public static final boolean showPrayerTimes = !FeatureFlags.isEnabled();

    private static void updateWidget(Context context,
                              AppWidgetManager appWidgetManager,
                              int appWidgetId,
                              WidgetUpdater.ThemeColors themeColors,
                              List<String> monthsList)
    {
        // The theme colors are set before the branch, so the enabled and disabled layouts both get
        // the same background, header, footer and message colors.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.prayer_app_widget);
        views.setInt(R.id.widget_prayer_container, "setBackgroundColor", themeColors.backgroundColor);
        views.setInt(R.id.widget_header, "setBackgroundColor", themeColors.primaryColor);
        views.setInt(R.id.widget_footer, "setBackgroundColor", themeColors.primaryColor);
        views.setTextColor(R.id.widget_prayer_not_set, themeColors.textColor);
        views.setTextColor(R.id.prayer_widget_not_available, themeColors.textColor);
        if (showPrayerTimes)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The correction is stored as a string and parsed here; with no stored value the
            // default "0" is what reaches hijriDaysFromToday.
            String offset = sharedPreferences.getString(context.getString(R.string.key_hijri_correction), "0");
            org.joda.time.DateTime hd = HijriHolidays.hijriDaysFromToday(Integer.parseInt(offset));
            String hijriDate = HijriHolidays.formatHijriDate(hd, monthsList);
            views.setTextViewText(R.id.widget_title, hijriDate);

            // Using appWidgetId as the request code gives each widget its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of keeping stale
            // ones.
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            activityIntent.putExtra("PRAYER_FROM_NOTIF", true);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The same PendingIntent is attached to the title, content and footer, so a tap
            // anywhere on them opens MainActivity with the PRAYER_FROM_NOTIF flag.
            views.setOnClickPendingIntent(R.id.widget_title, pi);
            views.setOnClickPendingIntent(R.id.widget_content, pi);
            views.setOnClickPendingIntent(R.id.widget_footer, pi);

            // The default "0" is handed to TownUtils.isEmpty like any stored name; when it reports
            // empty, the footer keeps the text from the layout.
            String town = sharedPreferences.getString(context.getString(R.string.key_chosen_town_default_name), "0");
            if (!TownUtils.isEmpty(town))
            {
                views.setTextViewText(R.id.widget_footer_text, town);
            }

            // A null preference is passed straight to parseCoordinates; a null result means no
            // usable town, which selects the "no prayer" panel below.
            double[] lat_lng = TownUtils.parseCoordinates(sharedPreferences.getString(context.getString(R.string.key_choose_town), null));
            if (lat_lng == null)
            {
                views.setViewVisibility(R.id.widget_content_disabled, View.GONE);
                views.setViewVisibility(R.id.widget_content_if_no_prayer, View.VISIBLE);
                views.setViewVisibility(R.id.widget_content_if_prayer, View.GONE);
            } else
            {
                // This intent is what VerticalListWidgetService receives in onGetViewFactory, so
                // its extras become the list factory's initial prayer times and text color.
                Intent intent = new Intent(context, VerticalListWidgetService.class);
                // Add the app widget ID to the intent extras.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                int calcMethod = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.key_calc_method), "0"));
                int jurMethod = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.key_juristic_method), "0"));
                String manualChange = sharedPreferences.getString(context.getString(R.string.key_manual_change_prayer),
                        context.getString(R.string.manual_adjs_default_value));
                // getTimes returns an array of string arrays; element 1 is sent to the list
                // factory, which reads its entries 0 to 5 as Fajr through Isha.
                String[] rentavia = PrayerTimeCache.getInstance(context).getTimes(lat_lng[0], lat_lng[1], calcMethod, jurMethod, manualChange, false)[1];
                intent.putExtra("WIDGET_PRAYERS", rentavia);
                intent.putExtra("PRIMARY_TEXT_COLOR", themeColors.textColor);

                // Intent equality ignores extras, so the intent's own URI is set as its data to
                // keep intents for different widget ids or times from being treated as the same
                // adapter.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

                views.setInt(R.id.listview, "setBackgroundColor", themeColors.backgroundColor);
                views.setRemoteAdapter(R.id.listview, intent);

                // This makes the system call onDataSetChanged on the list factory, which reloads
                // the times from the stored settings.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listview);

                // Exactly one of the three content panels is left visible in each branch; here it
                // is the prayer list.
                views.setViewVisibility(R.id.widget_content_disabled, View.GONE);
                views.setViewVisibility(R.id.widget_content_if_no_prayer, View.GONE);
                views.setViewVisibility(R.id.widget_content_if_prayer, View.VISIBLE);
            }
        } else
        {
            // In the disabled mode, the title falls back to the app name and no date, town or list
            // is shown.
            views.setTextViewText(R.id.widget_title, context.getString(R.string.app_name));
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_title, pi);
            views.setOnClickPendingIntent(R.id.widget_content, pi);
            views.setOnClickPendingIntent(R.id.widget_footer, pi);
            views.setViewVisibility(R.id.widget_content_disabled, View.VISIBLE);
            views.setViewVisibility(R.id.widget_content_if_no_prayer, View.GONE);
            views.setViewVisibility(R.id.widget_content_if_prayer, View.GONE);
        }
        // A full update replaces whatever views the widget showed before, including the visibility
        // choices made above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context)
    {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context)
    {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // The colors and month names are read once and shared by every widget id in this batch.
        WidgetUpdater.ThemeColors themeColors = WidgetUpdater.getThemeColors(context);
        List<String> monthsList = HijriHolidays.monthNameList(context.getResources());

        for (int appWidgetId : appWidgetIds)
        {
            updateWidget(context, appWidgetManager, appWidgetId, themeColors, monthsList);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}

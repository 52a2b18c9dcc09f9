/*
 * Builds widget color settings from the saved theme preference and pushes update broadcasts to the
 * home-screen widgets. getThemeColors resolves the stored theme name through ThemeDefinition,
 * while updateDailyWidget and updateCompactWidget both go through sendWidgetUpdate, which targets
 * every placed instance of one widget class.
 */
package app.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.rentavia.ThemeDefinition;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.widget.DailyAppWidget;
import inc.com.youbo.dailysupplicationsarabic.main.widget.PrayerAppWidget;

public class WidgetUpdater {

    /**
     * Mutable holder filled by getThemeColors, where accentColor is always set equal to
     * primaryColor.
     */
    public static class ThemeColors {
        public boolean useDarkTheme = false;
        public int primaryColor, accentColor, textColor, backgroundColor;
    }

    public static ThemeColors getThemeColors(Context context) {
        ThemeColors colors = new ThemeColors();
        Resources res = context.getResources();

        colors.useDarkTheme = false;
        colors.textColor = Color.BLACK;
        colors.backgroundColor = Color.WHITE;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = preferences.getString(res.getString(R.string.key_themes_screen), null);

        // A missing or empty theme name is replaced by the default and saved back, so reading
        // colors also writes the preference on first use.
        if (TextUtils.isEmpty(themeName)) {
            themeName = res.getString(R.string.value_default_theme);
            preferences.edit().putString(res.getString(R.string.key_themes_screen), themeName).apply();
        }
        ThemeDefinition definition = ThemeDefinition.fromName(themeName, res);
        // When fromName returns null, the fixed primaryColorGY color is used instead.
        if (definition != null) {
            colors.primaryColor = ContextCompat.getColor(context, definition.getPrimaryColorRes());
            colors.accentColor = colors.primaryColor;
        } else {
            colors.primaryColor = ContextCompat.getColor(context, R.color.primaryColorGY);
            colors.accentColor = colors.primaryColor;
        }

        return colors;
    }

    public static void updateDailyWidget(Context context) {
        sendWidgetUpdate(context, DailyAppWidget.class);
    }

    public static void updateCompactWidget(Context context) {
        // The compact widget is refreshed only while the static PrayerAppWidget.showPrayerTimes
        // flag is true.
        if(PrayerAppWidget.showPrayerTimes) sendWidgetUpdate(context, PrayerAppWidget.class);
    }

    private static void sendWidgetUpdate(Context context, Class widgetClass) {
        // The intent names the widget class directly and carries all of that class's instance ids,
        // so one broadcast refreshes every instance of it.
        Intent widgetUpdate = new Intent(context, widgetClass);
        widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, widgetClass));
        widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(widgetUpdate);
    }
}

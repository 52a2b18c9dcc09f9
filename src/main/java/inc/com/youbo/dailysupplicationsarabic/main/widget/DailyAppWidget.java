package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.util.WidgetUpdater;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SettingsActivity;

/**
 * A single supplication widget
 * this widget also flips cards.
 */
public class DailyAppWidget extends AppWidgetProvider
{
    /**
     * Builds the full widget layout; the settings and next-card buttons get PendingIntents keyed
     * by appWidgetId, so each widget instance keeps its own.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateWidget(Context context,
                              AppWidgetManager appWidgetManager,
                              int appWidgetId,
                              WidgetUpdater.ThemeColors themeColors,
                              SupplicationPeriod supplicationPeriod,
                              int textSize)
    {

        // Set up the intent that starts the ViewFlipperWidgetService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, ViewFlipperWidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //Add all the appropriate colors
        intent.putExtra("PRIMARY_COLOR", themeColors.primaryColor);
        intent.putExtra("TEXT_PRIMARY_COLOR", themeColors.textColor);
        intent.putExtra("PRIMARY_COLOR_CLEAR", themeColors.accentColor);
        intent.putExtra("APPROPRIATE_RANGE", supplicationPeriod.getId());
        intent.putExtra("TEXT_SIZE", textSize);
        // Here we define a Data Scheme, this is important as this lets the
        // system differentiate between supplication widgets
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));


        // Get the layout for the App Widget and attach an on-click listener
        // to the button
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.daily_app_widget);
        // Theme colours are applied on every update, so a theme change shows after the next
        // onUpdate.
        views.setInt(R.id.daily_widget_container, "setBackgroundColor", themeColors.backgroundColor);
        views.setInt(R.id.title_container, "setBackgroundColor", themeColors.primaryColor);
        views.setTextViewText(R.id.widget_title, context
                .getResources().getString(supplicationPeriod.getTitleResId()));

        // RemoteViews Service needed to provide adapter for the flipper
        views.setRemoteAdapter(R.id.adapter_flipper, intent);
        // The empty view is displayed when the collection has no items.
        // It should be a sibling of the collection view.
        views.setEmptyView(R.id.adapter_flipper, R.id.appwidget_empty_view);

        // NEXT is not a standard AppWidget action; onReceive handles it and super.onReceive
        // ignores it.
        Intent nextIntent = new Intent(context, DailyAppWidget.class);
        nextIntent.setAction("inc.com.youbo.dailysupplicationsarabic.action.NEXT");
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Here, we do something tricky, we define a PendingIntent to send out an intent
        // with the next action and the widget id for
        // which widget to update. This will go back into the onReceive
        // method of the DailyAppWidget so showNext() can be called
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // In the dark theme the dark arrow icon is used.
        views.setImageViewResource(R.id.widget_btn_next, themeColors.useDarkTheme ? R.drawable.ic_navigate_next_dark : R.drawable.ic_navigate_next);
        views.setOnClickPendingIntent(R.id.widget_btn_next, pendingIntent);

        //open widget settings on click
        Intent settingsIntent = new Intent(context, SettingsActivity.class);
        // appWidgetId is also the request code below, so each widget gets its own settings
        // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
        // id.
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.putExtra("FRAGMENT_KEY", context.getResources().getString(R.string.key_supplication_pref));
        settingsIntent.putExtra("FRAGMENT_POSITION", 29);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setOnClickPendingIntent(R.id.widget_settings, PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Missing extra yields INVALID_APPWIDGET_ID; only the NEXT branch uses this value.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        String action = intent.getAction();

        // The RemoteViews sent here carries only the showNext action on the flipper.
        if ("inc.com.youbo.dailysupplicationsarabic.action.NEXT".equals(action))
        {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.daily_app_widget);
            rv.showNext(R.id.adapter_flipper);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
        }
        // Always delegated so the standard update, enable, disable and delete broadcasts still
        // reach onUpdate and the other callbacks.
        super.onReceive(context, intent);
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

        // Theme, period and text size are computed once and shared by every widget in this update.
        // The period is chosen now, so cards switch period only on the next update.
        WidgetUpdater.ThemeColors themeColors = WidgetUpdater.getThemeColors(context);
        SupplicationPeriod supplicationPeriod = SupplicationPeriod.currentPeriod();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        // Stored value is an index into the sizes array; default 0 picks the first entry. A stored
        // index outside the array's length would throw here.
        int textSizeIndex = sharedPreferences.getInt(resources.getString(R.string.key_widget_text_size_int), 0);
        int textSize = resources.getIntArray(R.array.text_widget_sizes_values_keys)[textSizeIndex];

        for (int appWidgetId : appWidgetIds)
        {
            updateWidget(context, appWidgetManager, appWidgetId, themeColors, supplicationPeriod, textSize);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}

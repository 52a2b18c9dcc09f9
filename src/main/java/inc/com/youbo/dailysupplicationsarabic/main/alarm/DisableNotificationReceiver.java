/*
 * Handles one of two actions, chosen by boolean extras. The supplication flag is checked first, so
 * an intent carrying both only disables the daily supplication reminder. Each branch cancels the
 * shown notification by the id the intent carries, sets the matching preference key to false and
 * calls a new AlarmReceiver to cancel the scheduled alarms.
 */
package inc.com.youbo.dailysupplicationsarabic.main.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.rentavia.SupplicationCategory;
import app.rentavia.core.data.model.group.DefaultGroup;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * The "disable" action of the daily supplication and Quran completion notifications: removes the
 * notification, switches its reminder off and cancels its alarms.
 */
public class DisableNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Created here only so its cancel methods can be called.
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        if (intent.getBooleanExtra("DISABLE_SUPPLICATION_NOTIF", false)) {
            // The notification is cancelled before the category lookup, so it goes away even when
            // the category is unknown.
            notificationManager.cancel(intent.getIntExtra("DAILY_SUPP_NOTIF_ID", -1));
            // An unknown item id yields null, and then the preference and alarm changes are
            // skipped.
            SupplicationCategory category = SupplicationCategory.fromItemId(intent.getIntExtra("DAILY_SUPP_ID", -1));
            if (category != null) {
                // The preference key comes from the category's first item. The cast throws if that
                // item is not a DefaultGroup.
                prefs.edit().putBoolean(context.getString(((DefaultGroup) category.getItem(0)).getNotificationKeyRes()), false).apply();
                alarmReceiver.cancelDailyAlarm(context, category);
            }
        } else if (intent.getBooleanExtra("DISABLE_COMPLETION_NOTIF", false)) {
            notificationManager.cancel(intent.getIntExtra("COMPLETION_NOTIF_ID", -9999));
            prefs.edit().putBoolean(context.getString(R.string.key_quran_completion_notify), false).apply();
            alarmReceiver.cancelMonthAlarms(context);
        }
    }
}

/*
 * Handles the neutral button that leads from the notification dialog toward battery settings. On
 * Android M and later, if the app is still subject to battery optimizations, it asks the user to
 * exempt the app and opens the optimization settings, or general settings if that intent throws;
 * declining goes through CancelListener. In every other case it starts the reminder task directly.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

/**
 * Battery optimization Listener
 */
final class BatteryOptimizationListener implements DialogInterface.OnClickListener {

	/**
	 * Package-private so CancelListener can pass the same activity and editor on to the reminder
	 * task.
	 */
	final MainActivity activity;
	final SharedPreferences.Editor editor;

	BatteryOptimizationListener(MainActivity a, SharedPreferences.Editor e) {
		activity = a;
		editor = e;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The notification dialog is closed first so the whitelist prompt is not stacked on top of
		// it.
		dialog.dismiss();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A null PowerManager is handled like an app already exempt, so the reminder task
			// starts without any prompt.
			if (pm != null && !pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
				//show user dialog
				new AlertDialog.Builder(activity)
						.setMessage(R.string.whitelist_message)
						.setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Request code 1254 identifies this request in the activity's
									// result callback when the settings screen closes.
									activity.startActivityForResult(
											new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 1254);
								} catch (Exception e) {
									// If this doesn't work, send them to the general Settings
									activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1254);
								}
							}
						})
						.setNegativeButton(R.string.dialog_preference_cancel, new CancelListener(BatteryOptimizationListener.this))
						.show();
			} else {
				ReminderDialogs.startReminderTask(activity, editor);
			}
		} else {
			ReminderDialogs.startReminderTask(activity, editor);
		}
	}
}

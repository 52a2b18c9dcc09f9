/*
 * Decides on each call of checkReminders whether to ask the user to rate the app or to warn that
 * notifications may not work, keeping all its state in the default SharedPreferences. The rate
 * prompt depends on a launch counter and a first-launch time; the notification prompt depends on
 * battery-optimization status and on stored activation and notification dates, where X means never
 * set and D means disabled. Both dialogs are handed to MainActivity.showNotificationDialog. The
 * notification dialog's neutral button runs BatteryOptimizationListener, which either opens
 * settings or calls startReminderTask, as CancelListener also does.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReminderDialogs {

	/**
	 * Runs a new CaliberUpdateTask for the activity with the flag true.
	 */
	static void startReminderTask(MainActivity activity, SharedPreferences.Editor editor) {
		new CaliberUpdateTask(activity, true).execute();
	}

	/**
	 * Not cancelable, so the user must pick one of the three buttons. Rating or refusing sets
	 * dontshowagain, which stops checkReminders from counting launches or offering this dialog
	 * again.
	 */
	private static void showRateDialog(MainActivity activity, SharedPreferences.Editor editor) {
		final Resources r = activity.getResources();
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(false);

		dialog.setTitle(String.format(r.getString(R.string.alert_dialog_rate_title),
				r.getString(R.string.app_name)));
		dialog.setMessage(r.getString(R.string.alert_dialog_rate_message));

		dialog.setPositiveButton(R.string.alert_dialog_rate_now,
								 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtils.openAppPage(activity);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.apply();
				}

				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(R.string.alert_dialog_rate_no,
								 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.apply();
				}
				dialog.dismiss();
			}
		});

		dialog.setNeutralButton(R.string.alert_dialog_rate_remind,
								new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (editor != null) {
					// Resetting date_firstlaunch to 0 makes the next checkReminders store the
					// current time, so the prompt returns about 8 days later; launch_count is kept
					// and is already 5 or more.
					editor.putLong("date_firstlaunch", 0);
					editor.apply();
				}
			}
		});

		activity.showNotificationDialog(dialog.create());
	}

	/**
	 * Offers OK to close, a neutral button that moves on to battery settings, and a negative
	 * button that sets notif_dontshowagain so checkReminders returns early from then on.
	 */
	private static void showNotificationDialog(MainActivity activity, SharedPreferences.Editor editor) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(false);

		dialog.setTitle(R.string.category_notifications);
		dialog.setMessage(R.string.notification_may_not_work);

		dialog.setPositiveButton(R.string.dialog_preference_ok,
								 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.setNeutralButton(R.string.notifications_caliber_title,
								new BatteryOptimizationListener(activity, editor));

		dialog.setNegativeButton(R.string.dont_remind_dialog,
								 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (editor != null) {
					editor.putBoolean("notif_dontshowagain", true).apply();
				}
			}
		});

		activity.showNotificationDialog(dialog.create());
	}
	
	public static void checkReminders(MainActivity activity) {
		//init shared preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor editor = prefs.edit();
		final Resources r = activity.getResources();

		// Read before it is written below, so on the very first run this stays null and the
		// date-based notification checks further down do not pass.
		final String date_notif_dialog = prefs.getString("PREF_DATE_NOTIF_DIALOG", null);
		// put the date for intro dialog, if necessary
		if (date_notif_dialog == null) {
			editor.putString("PREF_DATE_NOTIF_DIALOG", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).apply();
		}

		// should we show the rate dialog?
		boolean show_rate = false;
		if (!prefs.getBoolean("dontshowagain", false)) {
			// get number of launches
			long launch_count = prefs.getLong("launch_count", 0);
			// avoid overflowing, just in case
			if (launch_count == Long.MAX_VALUE) {
				launch_count = 0;
			}

			// increment
			launch_count++;
			editor.putLong("launch_count", launch_count);

			// get the date at which the first launch happened
			long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
			// set a first launch date if none is set
			if (date_firstlaunch == 0) {
				date_firstlaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstlaunch);
			}

			// show the rate dialog if x number of launches were happened and at least y days have passed since first launch
			if (launch_count >= 5 && System.currentTimeMillis() >= date_firstlaunch + TimeUnit.DAYS.toMillis(8)) {
				show_rate = true;
				showRateDialog(activity, editor);
			}
			// Saves the counter and any new first-launch time together, whether or not the dialog
			// was shown.
			editor.apply();
		}

		// don't show the notification dialog in various conditions
		if (prefs.getBoolean("SHOULD_SHOW_INIT_DIALOG", true)
				|| prefs.getBoolean("notif_dontshowagain", false)) {
			return;
		} else {
			final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// battery optimizations are on: show the notification dialog
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm != null &&
				!pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
				// This path shows the notification dialog without waiting on any stored date and
				// without consulting show_rate.
				showNotificationDialog(activity, editor);
				return;
			}
		}

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final long now = Calendar.getInstance().getTimeInMillis();

		// check for no show really soon
		boolean elapsed_time_ok = false;
		if (date_notif_dialog != null) {
			long date_notif_dialog_millis;
			try {
				// A malformed date counts as now, so the 5-day gap fails until the stored value
				// changes.
				date_notif_dialog_millis = sdf.parse(date_notif_dialog).getTime();
			} catch (ParseException e) {
				date_notif_dialog_millis = now;
			}
			// no earlier than 5 days after the stored date
			elapsed_time_ok = (now - date_notif_dialog_millis) >= TimeUnit.DAYS.toMillis(5);
		}

		// Keeps the notification dialog from being added after a rate dialog shown during this
		// call.
		if (!elapsed_time_ok || prefs.getBoolean("notif_dontshowagain", false) || show_rate) {
			return;
		}

		// check for reboot too soon
		if (SystemClock.elapsedRealtime() < TimeUnit.DAYS.toMillis(5)) return;

		// EXACT daily & prayer reminders checks
		// don't show again within 5 days
		boolean daily_exact = false, prayer_exact = false;

		// daily exact check
		String date_last_daily = prefs.getString(r.getString(R.string.key_date_last_daily_activation), "X");
		// Morning notifications count as on when the key was never stored.
		boolean daily_notif_on = prefs.getBoolean(r.getString(R.string.key_notification_morning_checkbox), true);
		// X shows at once, D leaves daily_exact false, and any other value must parse to a date at
		// least 3 days old.
		if (!"X".equals(date_last_daily)) {
			if (!"D".equals(date_last_daily)) { // not disabled
				long date_last_daily_millis;
				try {
					date_last_daily_millis = sdf.parse(date_last_daily).getTime();
				} catch (ParseException e) {
					date_last_daily_millis = now; // show no dialog until next check
				}
				daily_exact = now - date_last_daily_millis >= TimeUnit.DAYS.toMillis(3); // 3 days
			}
		} else {
			daily_exact = true; // show immediately
		}
		if (daily_exact) {
			String date_last_daily_notif = prefs.getString(r.getString(R.string.key_date_last_daily_notif), "X");
			// Second stage: with notifications on and not marked D, the last notification must be
			// unset (X) or at least 5 days old. For X the parse fails and falls back to now, but
			// the equality test still yields true.
			if (daily_notif_on && !"D".equals(date_last_daily_notif)) { // turned on and not disabled
				long date_last_daily_notif_millis;
				try {
					date_last_daily_notif_millis = sdf.parse(date_last_daily_notif).getTime();
				} catch (ParseException e) {
					date_last_daily_notif_millis = now; // show no dialog until next check
				}
				daily_exact = "X".equals(date_last_daily_notif) || (now - date_last_daily_notif_millis) >= TimeUnit.DAYS.toMillis(5);
			} else {
				daily_exact = false;
			}
		}
		if (daily_exact) {
			showNotificationDialog(activity, editor);
		}
		// prayer exact check
		if (!show_rate && !daily_exact) {
			// Reached only when neither the rate dialog nor the daily check showed a dialog in
			// this call; the same X, D and 3-day rules apply to the prayer activation date.
			String date_last_prayer = prefs.getString(r.getString(R.string.key_date_last_prayer_activation), "X");
			if (!"X".equals(date_last_prayer)) {
				if (!"D".equals(date_last_prayer)) {
					long date_last_prayer_millis;
					try {
						date_last_prayer_millis = sdf.parse(date_last_prayer).getTime();
					} catch (ParseException e) {
						date_last_prayer_millis = now; // show no dialog until next check
					}
					prayer_exact = now - date_last_prayer_millis >= TimeUnit.DAYS.toMillis(3); // 3 days
				}
			} else {
				prayer_exact = true; // show immediately
			}
			if (prayer_exact) {
				String date_last_prayer_notif = prefs.getString(r.getString(R.string.key_date_last_prayer_notif), "X");
				final int d_i = r.getInteger(R.integer.default_notification_index);
				final int n_i = r.getInteger(R.integer.no_notification_index);
				int notification_index = prefs.getInt(NotificationConstants.ACTIVATION_KEYS[3], d_i);
				// Prayer notifications count as on only when TownUtils finds the stored town and
				// the stored index differs from the no-notification index; the index defaults to
				// the default-notification index.
				boolean prayer_notif_on = TownUtils.findTown(prefs.getString(r.getString(R.string.key_choose_town), null)) != null && notification_index != n_i;
				if (prayer_notif_on && !"D".equals(date_last_prayer_notif)) {
					long date_last_prayer_notif_millis;
					try {
						date_last_prayer_notif_millis = sdf.parse(date_last_prayer_notif).getTime();
					} catch (ParseException e) {
						date_last_prayer_notif_millis = now; // show no dialog until next check
					}
					prayer_exact = "X".equals(date_last_prayer_notif) || (now - date_last_prayer_notif_millis) >= TimeUnit.DAYS.toMillis(5);
				} else {
					prayer_exact = false;
				}
			}
			if (prayer_exact) {
				showNotificationDialog(activity, editor);
			}
		}
	}
}

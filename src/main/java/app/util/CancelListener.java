/*
 * Negative-button handler for the whitelist prompt: cancels the prompt, then starts the reminder
 * task with the wrapped listener's activity and editor.
 */
package app.util;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	private final BatteryOptimizationListener outer;

	CancelListener(BatteryOptimizationListener outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// Start the Reminder Task anyway
		ReminderDialogs.startReminderTask(outer.activity, outer.editor);
	}
}

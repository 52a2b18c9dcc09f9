/*
 * Represents a reminder at a fixed hour and minute with a title, a formatted time summary and a
 * request code, shown as a list row. toString and parse convert it to and from five
 * newline-separated fields, turning a null title or summary into an empty field and back again.
 */
package app.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Calendar;

public class ReminderTime implements ListItem {

	private final int hour;
	private final int minute;
	private final int requestCode;
	private final String title;
	private final String summary;
	private boolean enabled = true;

	public ReminderTime(Context context, String title, int hour, int minute, int requestCode) {
		this.hour = hour;
		this.minute = minute;
		this.requestCode = requestCode;
		this.title = title;
		// The summary is formatted once here, so it does not follow later changes to the time
		// format.
		this.summary = DateFormatUtils.formatTime(context, hour, minute);
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public CharSequence getSubtitle() {
		return summary;
	}

	public int getHour() {
		return hour;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getMinute() {
		return minute;
	}
	
	/**
	 * Two reminders are equal when hour and minute match, ignoring title, summary and request
	 * code; a Calendar also compares equal when its HOUR_OF_DAY and MINUTE match.
	 */
	@Override
	public boolean equals(Object o) {
		int hour, min;
		if (o instanceof ReminderTime) {
			ReminderTime rt = (ReminderTime) o;
			hour = rt.getHour();
			min = rt.getMinute();
		} else if (o instanceof Calendar) {
			Calendar c = (Calendar) o;
			hour = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);
		} else {
			return false;
		}
		return hour == this.hour && min == this.minute;
	}

	/**
	 * Keeps the current date and the current seconds and milliseconds; only the hour and minute
	 * fields are replaced.
	 */
	public Calendar toCalendar() {
		final Calendar generated = Calendar.getInstance();
		generated.set(Calendar.HOUR_OF_DAY, hour);
		generated.set(Calendar.MINUTE, minute);
		return generated;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Example: title T, summary S, hour 7, minute 30 and request code 12 give those five values
	 * joined by newlines, in that order.
	 */
	@Override
	public String toString() {
		return nullToEmpty(title) + "\n"
				+ nullToEmpty(summary) + "\n"
				+ hour + "\n"
				+ minute + "\n"
				+ requestCode;
	}

	@Nullable
	private static String emptyToNull(String string) {
		return "".equals(string) ? null : string;
	}

	@Nullable
	public static ReminderTime parse(String string) {
		// A title or summary that contains a newline yields more than five parts, so parse returns
		// null for it.
		final String[] items = string.split("\n");
		if (items.length != 5) return null;

		int hour, minute, requestCode;
		try {
			hour = Integer.parseInt(items[2]);
			minute = Integer.parseInt(items[3]);
			requestCode = Integer.parseInt(items[4]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}

		return new ReminderTime(emptyToNull(items[0]), emptyToNull(items[1]),
				hour, minute, requestCode);
	}

	/**
	 * Used by parse: takes the stored summary as is instead of formatting it from a Context.
	 */
	private ReminderTime(String title, String summary, int hour, int minute, int requestCode) {
		this.title = title;
		this.summary = summary;
		this.hour = hour;
		this.minute = minute;
		this.requestCode = requestCode;
	}

	private static String nullToEmpty(String string) {
		return string == null ? "" : string;
	}
}

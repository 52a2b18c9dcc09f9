/*
 * Turns "HH:mm" strings or hour/minute pairs into time text through Android's DateUtils, and
 * day/month/year values or Date objects into "dd MMM yyyy" text. The string overload of formatTime
 * splits the text with getHour and getMinute, and every time path ends in formatDateRange.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import app.locale.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Takes the part before the first colon, so "07:30" gives 7, while "07" makes getMinute throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public static String formatTime(Context context, String time) {
        return formatTime(context, getHour(time), getMinute(time));
    }

    public static String formatTime(Context context, int hour, int minute) {
        Locale locale = LocaleHelper.getLocale("ar");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        StringBuilder sb = new StringBuilder(50);
        Formatter formatter = new Formatter(sb, locale);
        return formatDateRange(context, formatter, time.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    private static String formatDateRange(Context context, Formatter formatter, long time, int flags) {
        // Passing the same millis as start and end renders a single moment rather than a range.
        return DateUtils.formatDateRange(context, formatter, time, time, flags).toString();
    }

    public static String formatDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Month is zero-based as in Calendar.MONTH, so 0 is January.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        return formatDate(calendar.getTime());
    }

    public static String formatDate(Date date) {
        // Both branches format with an Arabic-language locale: the default one when it is already
        // Arabic, otherwise ar-MA.
        if (Locale.getDefault().getLanguage().equals("ar"))
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        Locale locale = new Locale("ar", "MA");
        return new SimpleDateFormat("dd MMM yyyy", locale).format(date);
    }
}

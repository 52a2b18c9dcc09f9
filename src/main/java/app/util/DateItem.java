/*
 * Holds one titled calendar date with a category and a time value, exposes it as a list row
 * through ListItem, and round-trips through a newline-separated text form. toString writes title,
 * year, month, day, category and time in that order, and parse reads the same six fields back,
 * returning null instead of throwing on malformed text.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateItem implements ListItem {

    private final String title;
    private final int day, month, year;
    private final int category;
    private final long time;

    public DateItem(String title, int day, int month, int year, int category, long time) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.category = category;
        this.title = title;
        this.time = time;
    }

    public DateItem(String title, Calendar calendar, int category, long time) {
        this(title, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), category, time);
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Calendar toCalendar() {
        // A day of -1 marks an item with no date, for which no Calendar is built; month is
        // zero-based, as taken from Calendar.MONTH.
        if (day == -1) return null;
        return new GregorianCalendar(year, month, day);
    }

    public int getDay() {
        return day;
    }

    public int getCategory() {
        return category;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @NonNull
    @Override
    public String toString() {
        String separator = "\n";
        // The title must not contain a newline, or parse splits it into more than six fields and
        // returns null.
        return title + separator + year + separator + month
                + separator + day + separator + category + separator + (int) time;
    }

    public static DateItem parse(String string) {
        String[] array = string.split("\n");
        if (array.length != 6) return null;
        String title = array[0];
        int day, month, year, category, time;

        try{
            year = Integer.parseInt(array[1]);
            month = Integer.parseInt(array[2]);
            day = Integer.parseInt(array[3]);
            category = Integer.parseInt(array[4]);
            // Time is read back as an int, matching the int cast applied when it is written.
            time = Integer.parseInt(array[5]);
        }catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return new DateItem(title, day, month, year, category, time);
    }

}

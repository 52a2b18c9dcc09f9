/*
 * Holds one holiday entry: a name string resource id, its date, an optional kind, a day offset and
 * an important flag. A constructor sets all of them once, and getters read them.
 */
package app.holiday.calendar;

import org.joda.time.LocalDate;

public class Holiday {
    enum HolidayKind {
        FAST
    }

    private int nameResId;
    private LocalDate date;
    private HolidayKind kind;
    /**
     * Set to -1 by the four-argument constructor; the fasting entries from HijriHolidays use 1 to
     * 3.
     */
    private int dayOffset;
    private boolean important = false;


    Holiday(int nameResId, LocalDate date, HolidayKind kind, int dayOffset, boolean important) {
        this.nameResId = nameResId;
        this.date = date;
        this.kind = kind;
        this.dayOffset = dayOffset;
        this.important = important;
    }

    public LocalDate getDate() {
        return date;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public int getNameResId() {
        return nameResId;
    }

    public boolean isFasting() {
        // Any non-null kind counts as fasting, and FAST is the only kind.
        return kind != null;
    }


    Holiday(int nameResId, LocalDate date, HolidayKind kind, boolean important) {
        this.nameResId = nameResId;
        this.date = date;
        this.kind = kind;
        this.dayOffset = -1;
        this.important = important;
    }

    public boolean isImportant() {
        return important;
    }
}

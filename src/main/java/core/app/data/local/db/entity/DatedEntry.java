/*
 * Room entity for one progress day. The date string is the non-null primary key, so each day has
 * at most one row. Several fields differ from their column names: fastStatus is fasted, dhuhr is
 * duhr, and the three supplication fields are morning, evening and night.
 */
package core.app.data.local.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One day of the progress calendar (table progress), keyed by its yyyy-MM-dd date.
 */
@Entity(tableName = "progress")
public class DatedEntry {
    @PrimaryKey
    @NonNull
    public String date;
    @ColumnInfo(name = "fasted")
    public int fastStatus;
    public int fajr;
    @ColumnInfo(name = "duhr")
    public int dhuhr;
    public int asr;
    public int maghrib;
    public int isha;
    @ColumnInfo(name = "morning")
    public int morningRentavia;
    @ColumnInfo(name = "evening")
    public int eveningRentavia;
    @ColumnInfo(name = "night")
    public int sleepRentavia;
}

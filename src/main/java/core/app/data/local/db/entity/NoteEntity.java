/*
 * Room entity for a note; id is generated on insert when null. The reminder keeps int date and
 * hour columns beside their string values. Some fields carry names that differ from their columns:
 * enabled is is_activated and recitationMode is custom_field. A new object starts with
 * supplication and surat at -1 and type at 7, so a fresh note is of the plain type.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note with its reminder (table notes). When isBuiltIn is 1, title and content hold
 * string-resource names. type: 5 = supplication link, 6 = surat link, 7 = plain.
 */
@Entity(tableName = "notes")
public class NoteEntity {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    public String title;
    public String content;
    @ColumnInfo(name = "is_built_in")
    public int isBuiltIn;
    @ColumnInfo(name = "is_activated")
    public int enabled;
    @ColumnInfo(name = "reminder_date")
    public int reminderDate;
    @ColumnInfo(name = "reminder_hour")
    public int reminderHour;
    @ColumnInfo(name = "reminder_hour_value")
    public String reminderHourValue;
    @ColumnInfo(name = "reminder_date_value")
    public String reminderDateValue;
    @ColumnInfo(name = "custom_field")
    public int recitationMode;
    // The initialisers mirror the column defaults, which an entity insert never reaches.
    public int supplication = -1;
    public int surat = -1;
    public int type = 7;
}

/*
 * Room entity for the alarms table. id is generated on insert when it is null, and idAlarm, type
 * and day_of_week are nullable Integer columns.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One scheduled alarm (table alarms); the row id is the alarm's request code.
 */
@Entity(tableName = "alarms")
public class Alarm {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    @ColumnInfo(name = "id_alarm")
    public Integer idAlarm;
    public Integer type;
    @ColumnInfo(name = "day_of_week")
    public Integer dayOfWeek;
}

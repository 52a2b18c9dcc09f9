/*
 * Room data access for the alarms table. saveAlarm looks for a row matching alarm id, type and day
 * of week, and inserts one only when none exists, so repeated saves return the same row id.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import core.app.data.local.db.entity.Alarm;

import java.util.List;

@Dao
public abstract class AlarmDao {

    @Query("SELECT * FROM alarms WHERE id_alarm = :alarmID AND type = :type AND day_of_week = :dayOfWeek LIMIT 1")
    public abstract Alarm findAlarm(final int alarmID, final int type, final int dayOfWeek);
    /**
     * Removes every row with this id_alarm, whatever its type or day of week.
     */
    @Query("DELETE FROM alarms WHERE id_alarm = :alarmID")
    public abstract void deleteAlarm(final int alarmID);
    @Query("SELECT * FROM alarms WHERE type = :type")
    public abstract List<Alarm> getAlarmsByType(final int type);
    public List<Alarm> getAlarmsByTypeOffset(final int type) {
        // Filters on id_alarm, not on type: type 3 returns the alarms whose id_alarm is 203.
        return this.getAlarmsById(type + 200);
    }
    @Query("SELECT * FROM alarms WHERE id_alarm = :alarmID")
    abstract List<Alarm> getAlarmsById(final int alarmID);

    @Insert
    abstract long insertAlarm(Alarm alarm);

    public long saveAlarm(final int id, final int type, final int dayOfWeek)
    {
        Alarm alarm = this.findAlarm(id, type, dayOfWeek);

        if (alarm == null)
        {
            alarm = new Alarm();
            alarm.type = type;
            alarm.idAlarm = id;
            alarm.dayOfWeek = dayOfWeek;
            return this.insertAlarm(alarm);
        }

        // An existing match returns its stored id, so saveAlarm never adds a second row for the
        // same triple.
        return alarm.id;
    }
}

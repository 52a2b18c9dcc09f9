package core.app.data.local.db.entity;

import androidx.room.Entity;

/**
 * Table tajweed, filled by the Quran data import; no field of it is read.
 */
@Entity(tableName = "tajweed")
public class Alarm2 {
}

package core.app.data.local.db.entity;

import androidx.room.Entity;

/**
 * Table hizbs, filled by the Quran data import; no field of it is read.
 */
@Entity(tableName = "hizbs")
public class Juz {
}

package core.app.data.local.db.entity;

import androidx.room.Entity;

/**
 * Table surats, filled by the Quran data import; no field of it is read.
 */
@Entity(tableName = "surats")
public class Tajweed {
}

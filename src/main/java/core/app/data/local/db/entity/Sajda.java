package core.app.data.local.db.entity;

import androidx.room.Entity;

/**
 * Table manzils, filled by the Quran data import; no field of it is read.
 */
@Entity(tableName = "manzils")
public class Sajda {
}

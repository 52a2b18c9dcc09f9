package core.app.data.local.db.entity;

import androidx.room.Entity;

/**
 * Table sajdas, filled by the Quran data import; no field of it is read.
 */
@Entity(tableName = "sajdas")
public class Manzil {
}

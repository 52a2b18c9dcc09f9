/*
 * Room entity keyed by surat number and aya together, so each position appears once. juz gives the
 * juz for that position, and is_new is an int column.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The juz an aya position of a surat starts in (table surats_juz).
 */
@Entity(tableName = "surats_juz", primaryKeys = {"surat_number", "aya"})
public class SuratJuz {
    @ColumnInfo(name = "surat_number")
    public int suratNumber;
    @ColumnInfo(name = "aya")
    public int ayaNumber;
    @ColumnInfo(name = "juz")
    public int juzNumber;
    @ColumnInfo(name = "is_new")
    public int isNew;
}

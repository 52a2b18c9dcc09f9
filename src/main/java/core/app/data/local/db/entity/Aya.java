/*
 * Room entity mapping one verse row. text is stored in column aya and ayaNumber in aya_number.
 * favorite is a primitive int, so it is never null.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One verse (table ayas_ar).
 */
@Entity(tableName = "ayas_ar")
public class Aya {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    @ColumnInfo(name = "surat_number")
    public Integer suratNumber;
    @ColumnInfo(name = "aya")
    public String text;
    @ColumnInfo(name = "aya_number")
    public Integer ayaNumber;
    public int favorite;
    public String note;
}

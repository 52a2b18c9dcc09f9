/*
 * Room entity for quarter rows. Only the start position is read from the table, and the @Ignore
 * end fields stay 0 after a query until the caller sets them.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The start of a quarter hizb (table quarter). endSurat and endAya are worked out by the caller
 * and not stored.
 */
@Entity(tableName = "quarter")
public class Aya2 {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    @ColumnInfo(name = "surat_number")
    public Integer suratNumber;
    @ColumnInfo(name = "aya")
    public Integer ayaNumber;
    @Ignore
    public int endSurat;
    @Ignore
    public int endAya;
}

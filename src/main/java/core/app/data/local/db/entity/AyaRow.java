/*
 * Room entity whose juz field is the primary key column id, so inserting with juz null lets Room
 * assign the number.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The start of a juz (table juz); the row id is the juz number.
 */
@Entity(tableName = "juz")
public class AyaRow {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public Integer juz;
    @ColumnInfo(name = "surat_number")
    public Integer surat;
    public Integer aya;
}

/*
 * Room entity keyed by an id that is not generated, so each plan part is inserted with its id set.
 * All columns are nullable Integer. A new object starts with isRead 0 and isRamadan 1, and its
 * range fields stay null until they are set.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One part of the Quran completion plan (table quran_completion). When ayaBegin and ayaEnd are -1,
 * suratBegin and suratEnd hold mushaf pages.
 */
@Entity(tableName = "quran_completion")
public class Note {
    @PrimaryKey
    public Integer id;
    @ColumnInfo(name = "surat_begin")
    public Integer suratBegin;
    @ColumnInfo(name = "surat_end")
    public Integer suratEnd;
    @ColumnInfo(name = "aya_begin")
    public Integer ayaBegin;
    @ColumnInfo(name = "aya_end")
    public Integer ayaEnd;
    // The initialisers mirror the column defaults, which an entity insert never reaches.
    @ColumnInfo(name = "is_read")
    public Integer isRead = 0;
    @ColumnInfo(name = "is_ramadan")
    public Integer isRamadan = 1;
}

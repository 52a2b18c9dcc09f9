/*
 * Room entity for a user supplication. All counts are nullable Integer, lastUpdateDate is kept as
 * a string, and audio and note are optional text columns. id is generated on insert when null.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A supplication written by the user (table custom_rentavia): counter is the remaining count,
 * refCounter the target count.
 */
@Entity(tableName = "custom_rentavia")
public class CustomSupplication {
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    public Integer favorite;
    public String text;
    public Integer counter;
    @ColumnInfo(name = "ref_counter")
    public Integer refCounter;
    @ColumnInfo(name = "last_update_date")
    public String lastUpdateDate;
    public String audio;
    public String note;
}

/*
 * Room entity keyed by a non-generated id, so each group row must be inserted with its id already
 * set.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row per supplication group (table supplication_type); id is the group id.
 */
@Entity(tableName = "supplication_type")
public class CustomSupplication2 {
    @PrimaryKey
    public Integer id;
    @ColumnInfo(name = "default_supplication")
    public Integer defaultSupplication;
}

/*
 * Room entity with the composite key id plus type, so the same id can occur once in each group.
 * Counts and flags are primitive ints, so only lastUpdateDate and note can hold null.
 */
package core.app.data.local.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * One supplication of a group (table supplication): id is its order in the group, type the group
 * id, number the remaining count and refNumber the target count.
 */
@Entity(tableName = "supplication", primaryKeys = {"id", "type"})
public class Supplication {
    public int id;
    public int type;
    public int number;
    @ColumnInfo(name = "ref_number")
    public int refNumber;
    public int favorite;
    public String note;
    @ColumnInfo(name = "last_update_date")
    public String lastUpdateDate;
}

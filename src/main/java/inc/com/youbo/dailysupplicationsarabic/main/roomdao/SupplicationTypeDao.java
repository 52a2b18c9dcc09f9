/*
 * Declares the one Room write for supplication_type rows. Room generates the implementation, and
 * each call stores one CustomSupplication2.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import core.app.data.local.db.entity.CustomSupplication2;

@Dao
public abstract class SupplicationTypeDao {

    /**
     * REPLACE, so seeding the same group id again does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(CustomSupplication2 supplicationType);
}

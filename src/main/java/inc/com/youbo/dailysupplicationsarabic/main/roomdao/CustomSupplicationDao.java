/*
 * Room data access for custom supplications in the custom_rentavia table, including a daily
 * counter per row. Counter writes stamp last_update_date with today's date.
 * resetCountersIfOutdated compares that stamp with today's local date and, if any counted row is
 * stale, restores counters from ref_counter.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import core.app.data.local.db.entity.CustomSupplication;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Dao
public abstract class CustomSupplicationDao {

    /**
     * Room re-runs this query and emits a new list whenever the table changes.
     */
    @Query("SELECT * FROM custom_rentavia ORDER BY id")
    public abstract LiveData<List<CustomSupplication>> getAllRentavia();

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void update(CustomSupplication customSupplication);

    /**
     * With REPLACE, a row with the same primary key is deleted and the new one written; the
     * returned value is its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(CustomSupplication customSupplication);

    @Delete
    public abstract void delete(CustomSupplication customSupplication);

    @Query("UPDATE custom_rentavia SET counter = :counter, last_update_date = :date WHERE id = :id")
    public abstract void updateCounterOnDate(int id, int counter, String date);

    public void updateCounter(int id, int counter) {
        updateCounterOnDate(id, counter, AppUtils.getTodayDate());
    }

    /**
     * Only rows with ref_counter above zero change; for example, counter 3 with ref_counter 10
     * becomes 10.
     */
    @Query("UPDATE custom_rentavia SET counter = ref_counter, last_update_date = :date WHERE ref_counter > 0")
    abstract void resetCountersOnDate(String date);

    public void resetCounters() {
        resetCountersOnDate(AppUtils.getTodayMidnightDate());
    }

    public void resetCountersIfOutdated() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US); //local time
        Date date = new Date();
        String todayDate = dateFormat.format(date);
        // If even one row is stale, every row with ref_counter above zero is reset, not only the
        // stale ones.
        int count = countOutdated(todayDate);
        if (count > 0) {
            resetCounters();
        }
    }

    // This method count outdated custom supp to be reset
    @Query("SELECT COUNT(*) FROM custom_rentavia WHERE date(last_update_date) < date(:now) AND ref_counter > 0")
    abstract int countOutdated(String now);
}

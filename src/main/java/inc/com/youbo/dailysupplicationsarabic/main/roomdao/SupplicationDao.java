/*
 * Room data access for the supplication table, where each row is keyed by id and type and its
 * number counts down from ref_number. The concrete methods add dates from AppUtils to the
 * generated queries, so progress can be counted per day and restarted each day.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.util.AppUtils;

import core.app.data.local.db.entity.Supplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Dao
public abstract class SupplicationDao {

    @Query("SELECT * FROM supplication WHERE favorite = 1 ORDER BY type")
    public abstract LiveData<List<Supplication>> getFavorites();

    @Query("SELECT * FROM supplication WHERE type = :type")
    public abstract LiveData<List<Supplication>> getByType(int type);

    @Query("SELECT * FROM supplication WHERE id = :id AND type = :type LIMIT 1")
    public abstract Supplication getByIdAndType(int id, int type);

    @Query("UPDATE supplication SET note = :note WHERE id = :id AND type = :type")
    public abstract void updateNote(int id, int type, String note);

    @Query("UPDATE supplication SET favorite = :favorite WHERE id = :id AND type = :type")
    public abstract void setFavorite(int id, int type, long favorite);

    /**
     * The parameter order is id, number, type, date, which differs from the other updates, so
     * callers go through updateNumberToday.
     */
    @Query("UPDATE supplication SET number = :number, last_update_date = :date WHERE id = :id AND type = :type")
    abstract void updateNumberAndDate(int id, long number, int type, String date);

    /**
     * Only rows with ref_number above 0 are refilled and re-dated; rows with ref_number 0 keep
     * their number and date.
     */
    @Query("UPDATE supplication SET number = ref_number, last_update_date = :updateDate WHERE ref_number > 0 AND type = :type")
    abstract void resetNumbersForType(int type, String updateDate);

    /**
     * With IGNORE, a colliding insert is dropped silently, so upsert looks the row up first.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insert(Supplication supp);

    @Query("SELECT COUNT(id) FROM supplication WHERE type = :type")
    public abstract int countByType(int type);

    // Returns how many rentavia for a given type were completed (number = 0)
    // on a specific date.
    @Query("SELECT count(id) FROM supplication WHERE date(last_update_date) = date(:date) AND ref_number > 0 AND number = 0 AND type = :type")
    public abstract int countCompletedOnDate(int type, String date);

    /**
     * The row is matched by the entity's primary key.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract void update(Supplication supp);

    /**
     * This returns null when the type has no rows.
     */
    @Query("SELECT * FROM supplication WHERE type = :type ORDER BY RANDOM() LIMIT 1")
    public abstract Supplication getRandomByType(int type);

    /**
     * Sets both refNumber and number to ref_number, so an existing row's progress starts over. The
     * date goes to last_update_date; the note is kept.
     */
    public void upsert(int id, int type, int ref_number, String date) {
        // The lookup decides between inserting a new row and rewriting the existing one.
        Supplication supplication = getByIdAndType(id, type);
        if (supplication ==null) {
            // A new row gets only these fields, so note and favorite keep the Supplication
            // defaults.
            Supplication insert_suppl = new Supplication();
            insert_suppl.id = id;
            insert_suppl.type = type;
            insert_suppl.refNumber = ref_number;
            insert_suppl.number = ref_number;
            insert_suppl.lastUpdateDate = date;
            insert(insert_suppl); // insert using onConflict ignore
        } else {
            // Changing the loaded entity keeps its other columns, such as note and favorite, when
            // it is written back.
            supplication.refNumber = ref_number;
            supplication.number = ref_number;
            supplication.lastUpdateDate = date;
            update(supplication); // update using onConflict ignore
        }
    }

    public void updateNumberToday(int id, int type, long number) {
        // The today stamp is what countCompletedOnDate matches, so a row counted down to 0 here
        // counts as completed today.
        updateNumberAndDate(id, number, type, AppUtils.getTodayDate());
    }
    public void resetNumbersForTypeToday(int type) {
        resetNumbersForType(type, AppUtils.getTodayMidnightDate());
    }

    /**
     * date() drops the time, so only the day is compared: a row updated yesterday at 23:59 is
     * outdated.
     */
    @Query("SELECT COUNT(*) FROM supplication WHERE date(last_update_date) < date(:now) AND ref_number > 0")
    abstract int countOutdated(String now);
    public void resetNumbersIfNewDay() {
        // Locale.US keeps the digits ASCII, so the string parses in SQLite date().
        String now = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(new Date());
        // One outdated row resets every row with ref_number above 0, including rows touched today.
        // Re-dating them to today's midnight makes countOutdated return 0 until the next day.
        if (countOutdated(now) > 0) {
            resetAllNumbers(AppUtils.getTodayMidnightDate());
        }
    }

    @Query("UPDATE supplication SET number = ref_number, last_update_date = :date WHERE ref_number > 0")
    abstract void resetAllNumbers(String date);

}

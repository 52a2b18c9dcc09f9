/*
 * Defines the Room queries on progress, one row per day keyed by a yyyy-MM-dd string, plus
 * concrete methods that combine them. insertRecord creates the day's row if needed and then sets
 * one of its three group counts. saveEntry and saveEntryFlag stamp the entity with the formatted
 * date and replace the whole row.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import core.app.data.local.db.entity.DatedEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Dao
public abstract class EntryDao {

    @Query("SELECT * FROM progress ORDER BY date")
    public abstract LiveData<List<DatedEntry>> getEntries();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEntry(DatedEntry entry);

    @Query("INSERT OR IGNORE INTO progress (date) VALUES (:date)")
    abstract void insertDate(String date);

    /**
     * Type 1 (morning), 2 (evening) and 3 (night) set that day's column; other types change nothing.
     */
    @Query("UPDATE progress SET morning = CASE WHEN :type = 1 THEN :count ELSE morning END, evening = CASE WHEN :type = 2 THEN :count ELSE evening END, night = CASE WHEN :type = 3 THEN :count ELSE night END WHERE date = :date")
    abstract void updateCount(int count, int type, String date);

    /**
     * Stores how many supplications of a group were completed on a yyyy-MM-dd date.
     */
    public void insertRecord(int count, int type, String date) {
        // Order matters: insertDate first makes sure a row for the date exists, because the UPDATE
        // alone changes nothing when it does not. The two calls run as separate transactions.
        insertDate(date);
        updateCount(count, type, date);
    }

    /**
     * Stores the entry, with the values the caller has set on it, as the row of that day; entryId
     * (the ticked prayer) is already in the entry.
     */
    public void saveEntry(int entryId, Date date, DatedEntry entry) {
        // REPLACE overwrites every column of that day's row with the entity's values, so counts
        // stored earlier by insertRecord are lost unless the entity carries them.
        insertEntry(dated(entry, date));
    }

    /**
     * As saveEntry; checked is already in the entry.
     */
    public void saveEntryFlag(boolean checked, Date date, DatedEntry entry) {
        insertEntry(dated(entry, date));
    }

    private static DatedEntry dated(DatedEntry entry, Date date) {
        // Locale.US keeps the digits ASCII, so SQLite date() can parse the key.
        entry.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        return entry;
    }
}

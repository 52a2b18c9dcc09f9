/*
 * Room data access for the quran_completion table, which holds Note rows. Calling getFirstUnread
 * and then markRead on its id walks the entries in ascending id order, one at a time.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import core.app.data.local.db.entity.Note;

import java.util.List;

@Dao
public interface QuranCompletionDao {
    /**
     * REPLACE overwrites an existing row that has the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Note note);
    @Query("DELETE FROM quran_completion")
    void deleteAll();

    /**
     * Room returns null here when every row is read or the table is empty.
     */
    @Query("SELECT * FROM quran_completion WHERE is_read = '0' ORDER BY id ASC LIMIT 1")
    Note getFirstUnread(); // get the unread completion with the lowest id

    @Query("UPDATE quran_completion SET is_read = '1' WHERE id = :id")
    void markRead(int id);

    @Query("SELECT * FROM quran_completion ORDER BY id ASC")
    List<Note> getAll();
}

/*
 * Room data access for the notes table: insert, update, delete, lookup by id, a live list ordered
 * by id and a row count.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import core.app.data.local.db.entity.NoteEntity;

import java.util.List;

@Dao
public abstract class NoteDao {

    /**
     * REPLACE overwrites any note with the same primary key; the returned long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertNote(NoteEntity noteEntity);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateNote(NoteEntity noteEntity);

    @Delete
    public abstract void deleteNote(NoteEntity noteEntity);

    /**
     * Returns null when no note has this id.
     */
    @Query("SELECT * FROM notes WHERE id = :id LIMIT 1")
    public abstract NoteEntity getNoteById(int id);

    @Query("SELECT * FROM notes ORDER BY id")
    public abstract LiveData<List<NoteEntity>> getAllNotes();

    @Query("SELECT COUNT(id) FROM notes")
    public abstract int countNotes();
}

/*
 * Maps NoteEntity objects to rows of the `notes` table and back for a Room database. The
 * constructor builds three statement adapters (insert, delete and update). Insert and update share
 * bindNote, so the 13 column positions are kept in one place, and each write method wraps one
 * adapter call in its own transaction. Reads acquire a pooled RoomSQLiteQuery and turn each row
 * into an entity with the shared cursor converter. getNoteById and countNotes run once and release
 * the query, while getAllNotes keeps its query alive for a LiveData that re-queries whenever the
 * table changes.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for `notes`. Each write runs in its own transaction.
 */
public final class NoteDao_Impl extends NoteDao {
  /**
   * Every adapter and query in this class compiles against this database, and every transaction
   * begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * The three adapters are built once in the constructor and reuse their compiled statements
   * across calls.
   */
  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a note whose id already exists replaces the old row instead of
    // failing, so insertNote also acts as an upsert.
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, so SQLite generates the id.
        return "INSERT OR REPLACE INTO `notes` (`id`,`title`,`content`,`is_built_in`,`is_activated`,`reminder_date`,`reminder_hour`,`reminder_hour_value`,`reminder_date_value`,`custom_field`,`supplication`,`surat`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        bindNote(stmt, value);
      }
    };
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // The id is the only placeholder. A note with a null id binds NULL, and `id = NULL`
        // matches no row, so nothing is deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // The SET list writes every column, id included, from the entity. OR REPLACE lets SQLite drop
    // a conflicting row instead of failing the update.
    this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `notes` SET `id` = ?,`title` = ?,`content` = ?,`is_built_in` = ?,`is_activated` = ?,`reminder_date` = ?,`reminder_hour` = ?,`reminder_hour_value` = ?,`reminder_date_value` = ?,`custom_field` = ?,`supplication` = ?,`surat` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        bindNote(stmt, value);
        // Position 14 is the WHERE key.
        if (value.id == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.id);
        }
      }
    };
  }

  // Binds the 13 columns at positions 1 to 13, in the column order of the statements above.
  private static void bindNote(SupportSQLiteStatement stmt, NoteEntity value) {
    if (value.id == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.id);
    }
    if (value.title == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.title);
    }
    if (value.content == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.content);
    }
    // These fields are bound with bindLong and no null check, unlike the string columns around
    // them.
    stmt.bindLong(4, value.isBuiltIn);
    // The enabled field is stored in the `is_activated` column.
    stmt.bindLong(5, value.enabled);
    stmt.bindLong(6, value.reminderDate);
    stmt.bindLong(7, value.reminderHour);
    if (value.reminderHourValue == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.reminderHourValue);
    }
    if (value.reminderDateValue == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.reminderDateValue);
    }
    // recitationMode is stored in the column named `custom_field`, and the cursor converter reads
    // it back from that same column.
    stmt.bindLong(10, value.recitationMode);
    stmt.bindLong(11, value.supplication);
    stmt.bindLong(12, value.surat);
    stmt.bindLong(13, value.type);
  }

  // Reads the current row. The column indexes are looked up by name, so a missing column throws.
  private static NoteEntity __entityCursorConverter_NoteEntity(Cursor _cursor) {
    // id is the only integer column checked with isNull, so it is the only integer field that can
    // come back null. getString returns null for NULL text.
    final NoteEntity _item = new NoteEntity();
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    if (_cursor.isNull(_cursorIndexOfId)) {
      _item.id = null;
    } else {
      _item.id = _cursor.getInt(_cursorIndexOfId);
    }
    _item.title = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title"));
    _item.content = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "content"));
    _item.isBuiltIn = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_built_in"));
    _item.enabled = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_activated"));
    _item.reminderDate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date"));
    _item.reminderHour = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_hour"));
    _item.reminderHourValue = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_hour_value"));
    _item.reminderDateValue = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_value"));
    _item.recitationMode = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "custom_field"));
    _item.supplication = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "supplication"));
    _item.surat = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "surat"));
    _item.type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type"));
    return _item;
  }

  @Override
  public long insertNote(NoteEntity noteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns SQLite's rowid for the written row. When the id was null, this
      // is the id SQLite chose, and it is returned only after the transaction is marked
      // successful.
      long _result = __insertionAdapterOfNoteEntity.insertAndReturnId(noteEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNote(NoteEntity noteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update matches rows by the id bound at position 14. A note with no matching row
      // changes nothing and raises no error.
      __updateAdapterOfNoteEntity.handle(noteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNote(NoteEntity noteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row is matched by id alone, and the entity's other fields play no part.
      __deletionAdapterOfNoteEntity.handle(noteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NoteEntity getNoteById(int id) {
    // LIMIT 1 together with moveToFirst yields the matching note, or null when no row has that id.
    final String _sql = "SELECT * FROM notes WHERE id = ? LIMIT 1";
    // A pooled query sized for one argument is taken here, and the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final NoteEntity _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_NoteEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<NoteEntity>> getAllNotes() {
    final String _sql = "SELECT * FROM notes ORDER BY id";
    // This query is not released in this method, because the LiveData reuses it on every re-run.
    // Only finalize below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs call() whenever `notes` is invalidated, reusing the same pooled query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"notes"}, false, new Callable<List<NoteEntity>>() {
      @Override
      public List<NoteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each run builds a new list, so observers receive a fresh object per change. An empty
          // table gives an empty list.
          final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_NoteEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query once the callable is garbage collected, which ties the query's
      // lifetime to the LiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countNotes() {
    // COUNT(id) counts rows whose id is not NULL. An aggregate always yields one row, so the 0
    // fallback covers only an empty cursor.
    final String _sql = "SELECT COUNT(id) FROM notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

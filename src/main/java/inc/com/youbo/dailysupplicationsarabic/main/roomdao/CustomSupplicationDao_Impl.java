/*
 * Stores user-defined supplications in custom_rentavia. Whole entities are inserted, updated and
 * deleted through Room adapters built once in the constructor. Two counter writes set counter and
 * last_update_date directly through shared statements, which are acquired, bound, run and released
 * on each call. Every write runs in its own transaction. getAllRentavia exposes the table as
 * LiveData that refreshes after these writes, while countOutdated and resetCountersOnDate both act
 * only on rows with ref_counter > 0, one comparing last_update_date and the other stamping it.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.CustomSupplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for `custom_rentavia`. Each write runs in its own transaction, and
 * an exception rolls it back through endTransaction in finally.
 */
public final class CustomSupplicationDao_Impl extends CustomSupplicationDao {
  /**
   * Single database behind every adapter and statement; the LiveData query and its invalidation
   * tracker also come from it.
   */
  private final RoomDatabase __db;

  /**
   * Room compiles the SQL from createQuery on first use and reuses the compiled statement
   * afterward.
   */
  private final EntityInsertionAdapter<CustomSupplication> __insertionAdapterOfCustomSupplication;

  private final EntityDeletionOrUpdateAdapter<CustomSupplication> __deletionAdapterOfCustomSupplication;

  private final EntityDeletionOrUpdateAdapter<CustomSupplication> __updateAdapterOfCustomSupplication;

  /**
   * A shared statement keeps one compiled statement. acquire hands it out when it is free, and a
   * caller arriving while it is in use gets a freshly compiled one instead.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetCountersOnDate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCounterOnDate;

  public CustomSupplicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomSupplication = new EntityInsertionAdapter<CustomSupplication>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes an existing row whose key clashes and inserts the new one. insert
        // returns the rowid of the new row.
        return "INSERT OR REPLACE INTO `custom_rentavia` (`id`,`favorite`,`text`,`counter`,`ref_counter`,`last_update_date`,`audio`,`note`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSupplication value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }

        if (value.favorite == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.favorite);
        }

        // Text columns bind SQL NULL for null fields. The eight positions must match the column
        // list above.
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }

        if (value.counter == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.counter);
        }

        if (value.refCounter == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.refCounter);
        }

        if (value.lastUpdateDate == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lastUpdateDate);
        }

        if (value.audio == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.audio);
        }

        if (value.note == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.note);
        }
      }
    };
    // Only id is bound, so the other fields of the entity passed to delete play no part.
    this.__deletionAdapterOfCustomSupplication = new EntityDeletionOrUpdateAdapter<CustomSupplication>(__db) {
      @Override
      public String createQuery() {
        // A row is matched by `id` only. A null id binds `id = NULL`, which matches no row.
        return "DELETE FROM `custom_rentavia` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSupplication value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfCustomSupplication = new EntityDeletionOrUpdateAdapter<CustomSupplication>(__db) {
      @Override
      public String createQuery() {
        // `id` is bound twice, at position 1 in SET and at position 9 in WHERE. Using the same
        // value keeps the key unchanged. OR REPLACE removes any other row that a uniqueness
        // conflict would hit.
        return "UPDATE OR REPLACE `custom_rentavia` SET `id` = ?,`favorite` = ?,`text` = ?,`counter` = ?,`ref_counter` = ?,`last_update_date` = ?,`audio` = ?,`note` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSupplication value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }

        if (value.favorite == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.favorite);
        }

        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }

        if (value.counter == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.counter);
        }

        if (value.refCounter == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.refCounter);
        }

        if (value.lastUpdateDate == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lastUpdateDate);
        }

        if (value.audio == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.audio);
        }

        if (value.note == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.note);
        }

        // Position 9 is the WHERE key. A null id makes the update change no rows.
        if (value.id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.id);
        }
      }
    };
    // Created but never kept or used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM custom_rentavia WHERE id = ?";
      }
    };
    this.__preparedStmtOfResetCountersOnDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE custom_rentavia SET counter = ref_counter, last_update_date = ? WHERE ref_counter > 0";
      }
    };
    this.__preparedStmtOfUpdateCounterOnDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE custom_rentavia SET counter = ?, last_update_date = ? WHERE id = ?";
      }
    };
  }

  @Override
  public void delete(CustomSupplication customSupplication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row deletes nothing and raises no error.
      __deletionAdapterOfCustomSupplication.handle(customSupplication);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CustomSupplication customSupplication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, which update discards, so an unknown id changes
      // nothing and reports nothing.
      __updateAdapterOfCustomSupplication.handle(customSupplication);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(CustomSupplication customSupplication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because a clashing id replaces the old row whole, an entity with an existing id loses
      // every old column value that it leaves null, rather than merging with it.
      long _result = __insertionAdapterOfCustomSupplication.insertAndReturnId(customSupplication);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void resetCountersOnDate(String date) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired here and released in finally, so it can be reused by the
    // next call.
    SupportSQLiteStatement _stmt = __preparedStmtOfResetCountersOnDate.acquire();
    int _argIndex = 1;
    // A null date sets last_update_date to NULL for every reset row. Those rows are then never
    // counted by countOutdated.
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the changed row count, which is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetCountersOnDate.release(_stmt);
    }
  }

  @Override
  public void updateCounterOnDate(int id, int counter, String date) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCounterOnDate.acquire();
    int _argIndex = 1;
    // The placeholders run counter, date, id. The id is bound last even though it is the first
    // argument.
    _stmt.bindLong(_argIndex, counter);
    _argIndex = 2;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    // Binding happens before beginTransaction, and release in finally runs even when the update
    // throws, so the shared statement is never left marked as in use.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCounterOnDate.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CustomSupplication>> getAllRentavia() {
    final String _sql = "SELECT * FROM custom_rentavia ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs call() whenever `custom_rentavia` is invalidated. The same pooled
    // query serves every refresh, so it is not released after each run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"custom_rentavia"}, false, new Callable<List<CustomSupplication>>() {
      @Override
      public List<CustomSupplication> call() throws Exception {
        // Column indices are looked up once per run, before the loop, rather than for every row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
          final int _cursorIndexOfRefCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_counter");
          final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_date");
          final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<CustomSupplication> _result = new ArrayList<CustomSupplication>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CustomSupplication _item;
            _item = new CustomSupplication();
            // Nullable integer columns are checked with isNull, so NULL stays null in the entity
            // instead of becoming 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getInt(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _item.favorite = null;
            } else {
              _item.favorite = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // getString returns null for a NULL column, so no isNull check is needed here.
            _item.text = _cursor.getString(_cursorIndexOfText);
            if (_cursor.isNull(_cursorIndexOfCounter)) {
              _item.counter = null;
            } else {
              _item.counter = _cursor.getInt(_cursorIndexOfCounter);
            }
            if (_cursor.isNull(_cursorIndexOfRefCounter)) {
              _item.refCounter = null;
            } else {
              _item.refCounter = _cursor.getInt(_cursorIndexOfRefCounter);
            }
            _item.lastUpdateDate = _cursor.getString(_cursorIndexOfLastUpdateDate);
            _item.audio = _cursor.getString(_cursorIndexOfAudio);
            _item.note = _cursor.getString(_cursorIndexOfNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage-collected, because every
      // LiveData refresh reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  int countOutdated(String now) {
    // date() reduces both sides to a day, so a time part in either value does not matter, and a
    // row counts only if its day is strictly earlier than the day of now. An unparsable
    // last_update_date or a null now makes date() NULL, and the comparison is then not true.
    // Example: a row stamped the day before now counts, while one stamped on the same day does
    // not.
    final String _sql = "SELECT COUNT(*) FROM custom_rentavia WHERE date(last_update_date) < date(?) AND ref_counter > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (now == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, now);
    }
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction, like the other reads; the query is released in finally once
    // the single value has been read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row. The 0 branch only guards an empty cursor.
      if(_cursor.moveToFirst()) {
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

/*
 * Stores supplication rows keyed by the pair of id and type. Each row has a current count
 * `number`, a reference count `ref_number`, a favorite flag, a note and a last-update date string.
 * Writes go through an insertion adapter, an update adapter, or one of five shared statements that
 * are bound per call and run by executeUpdate inside a transaction. Reads share three helpers:
 * createListLiveData for lists that re-run when the table changes, querySingle for one row or
 * null, and queryCount for a single integer. The reset statements copy ref_number back into
 * number, and the date queries compare values through SQLite's date() function.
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

import core.app.data.local.db.entity.Supplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for `supplication`. Each write runs in its own transaction.
 */
public final class SupplicationDao_Impl extends SupplicationDao {
  /**
   * Every adapter, shared statement, query and transaction in this class runs against this
   * database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Supplication> __insertionAdapterOfSupplication;

  private final EntityDeletionOrUpdateAdapter<Supplication> __updateAdapterOfSupplication;

  /**
   * Each shared statement is compiled once and reused. A caller acquires it, binds its arguments,
   * then passes it to executeUpdate, which releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNote;

  private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNumberAndDate;

  private final SharedSQLiteStatement __preparedStmtOfResetNumbersForType;

  private final SharedSQLiteStatement __preparedStmtOfResetAllNumbers;

  public SupplicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSupplication = new EntityInsertionAdapter<Supplication>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row whose (id, type) key already exists.
        return "INSERT OR IGNORE INTO `supplication` (`id`,`type`,`number`,`ref_number`,`favorite`,`note`,`last_update_date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Supplication value) {
        bindSupplication(stmt, value);
      }
    };
    this.__updateAdapterOfSupplication = new EntityDeletionOrUpdateAdapter<Supplication>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches the original (id, type) pair, while SET may write a new pair.
        // OR IGNORE leaves the row unchanged if the new values would break a constraint.
        return "UPDATE OR IGNORE `supplication` SET `id` = ?,`type` = ?,`number` = ?,`ref_number` = ?,`favorite` = ?,`note` = ?,`last_update_date` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Supplication value) {
        bindSupplication(stmt, value);
        // Positions 8 and 9 are the WHERE key.
        stmt.bindLong(8, value.id);
        stmt.bindLong(9, value.type);
      }
    };
    this.__preparedStmtOfUpdateNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE supplication SET note = ? WHERE id = ? AND type = ?";
      }
    };
    this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE supplication SET favorite = ? WHERE id = ? AND type = ?";
      }
    };
    this.__preparedStmtOfUpdateNumberAndDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE supplication SET number = ?, last_update_date = ? WHERE id = ? AND type = ?";
      }
    };
    this.__preparedStmtOfResetNumbersForType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with ref_number above 0 are reset, so rows without a reference count keep
        // their number. For example, a row with ref_number 33 and number 0 goes back to 33 and
        // gets the new date.
        return "UPDATE supplication SET number = ref_number, last_update_date = ? WHERE ref_number > 0 AND type = ?";
      }
    };
    this.__preparedStmtOfResetAllNumbers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Performs the same reset as the per-type statement, but across every type.
        return "UPDATE supplication SET number = ref_number, last_update_date = ? WHERE ref_number > 0";
      }
    };
  }

  // Binds the 7 columns at positions 1 to 7, in the column order of the statements above.
  private static void bindSupplication(SupportSQLiteStatement stmt, Supplication value) {
    // id, type, number, refNumber and favorite are bound with no null branch, so only note and
    // lastUpdateDate can store NULL.
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.type);
    stmt.bindLong(3, value.number);
    stmt.bindLong(4, value.refNumber);
    stmt.bindLong(5, value.favorite);
    if (value.note == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.note);
    }
    if (value.lastUpdateDate == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.lastUpdateDate);
    }
  }

  /**
   * Binds a null string as SQL NULL and otherwise binds the text. This serves the nullable note
   * and date arguments of the shared statements.
   */
  private static void bindStringOrNull(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Reads the current row. The column indexes are looked up by name, so a missing column throws.
  private static Supplication __entityCursorConverter_Supplication(Cursor _cursor) {
    // There are no isNull checks here. Integer columns are read directly with getInt, while
    // getString yields null for a NULL note or date.
    final Supplication _item = new Supplication();
    _item.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
    _item.type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type"));
    _item.number = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "number"));
    _item.refNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ref_number"));
    _item.favorite = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "favorite"));
    _item.note = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "note"));
    _item.lastUpdateDate = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_date"));
    return _item;
  }

  /**
   * The returned LiveData takes over the query it is given. The query is released not here but in
   * finalize, once the callable is garbage collected.
   */
  private LiveData<List<Supplication>> createListLiveData(final RoomSQLiteQuery _statement) {
    // The LiveData re-runs call() whenever `supplication` is invalidated, reusing the same pooled
    // query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"supplication"}, false, new Callable<List<Supplication>>() {
      @Override
      public List<Supplication> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each run rebuilds the list from scratch, and an empty result gives an empty list.
          final List<Supplication> _result = new ArrayList<Supplication>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Supplication(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Takes over the query and releases it in finally. Returns the first row as a Supplication, or
   * null when no row matches.
   */
  private Supplication querySingle(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Supplication _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Supplication(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads column 0 of the first row. An aggregate always yields one row, so the 0 fallback covers
   * only an empty cursor. The query is released as in querySingle.
   */
  private int queryCount(final RoomSQLiteQuery _statement) {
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

  // Runs a shared statement whose arguments are already bound, then releases it.
  private void executeUpdate(SharedSQLiteStatement _shared, SupportSQLiteStatement _stmt) {
    // The release runs after endTransaction in the finally block, so the statement returns whether
    // the update commits or throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Supplication>> getFavorites() {
    // favorite = 1 matches only rows whose flag is exactly 1. setFavorite can store any long, so
    // other non-zero values are not listed.
    final String _sql = "SELECT * FROM supplication WHERE favorite = 1 ORDER BY type";
    return createListLiveData(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public LiveData<List<Supplication>> getByType(int type) {
    final String _sql = "SELECT * FROM supplication WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    return createListLiveData(_statement);
  }

  @Override
  public Supplication getByIdAndType(int id, int type) {
    final String _sql = "SELECT * FROM supplication WHERE id = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, id);
    _statement.bindLong(2, type);
    // An (id, type) pair identifies one row, so LIMIT 1 returns at most that row.
    return querySingle(_statement);
  }

  @Override
  public void updateNote(int id, int type, String note) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNote.acquire();
    // The note is bound at position 1, ahead of the key, following the statement's SET-then-WHERE
    // order.
    bindStringOrNull(_stmt, 1, note);
    _stmt.bindLong(2, id);
    _stmt.bindLong(3, type);
    executeUpdate(__preparedStmtOfUpdateNote, _stmt);
  }

  @Override
  public void setFavorite(int id, int type, long favorite) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
    _stmt.bindLong(1, favorite);
    _stmt.bindLong(2, id);
    _stmt.bindLong(3, type);
    executeUpdate(__preparedStmtOfSetFavorite, _stmt);
  }

  @Override
  void updateNumberAndDate(int id, long number, int type, String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNumberAndDate.acquire();
    // The placeholders run number, date, id, type.
    _stmt.bindLong(1, number);
    // The date is stored exactly as given. countCompletedOnDate and countOutdated later pass it
    // through date(), so it only counts there if SQLite's date() can read it.
    bindStringOrNull(_stmt, 2, date);
    _stmt.bindLong(3, id);
    _stmt.bindLong(4, type);
    executeUpdate(__preparedStmtOfUpdateNumberAndDate, _stmt);
  }

  @Override
  void resetNumbersForType(int type, String updateDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetNumbersForType.acquire();
    // The date is bound at position 1 and the type at position 2, following the SET-then-WHERE
    // order of the reset statement.
    bindStringOrNull(_stmt, 1, updateDate);
    _stmt.bindLong(2, type);
    executeUpdate(__preparedStmtOfResetNumbersForType, _stmt);
  }

  @Override
  void insert(Supplication supp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR IGNORE means inserting an existing (id, type) does nothing and raises no error, so the
      // same row can be inserted repeatedly.
      __insertionAdapterOfSupplication.insert(supp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countByType(int type) {
    final String _sql = "SELECT COUNT(id) FROM supplication WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    return queryCount(_statement);
  }

  @Override
  public int countCompletedOnDate(int type, String date) {
    // A row counts as completed on a date when it has a reference count, its number has reached 0,
    // and its last update falls on that calendar day. date() strips any time part on both sides.
    final String _sql = "SELECT count(id) FROM supplication WHERE date(last_update_date) = date(?) AND ref_number > 0 AND number = 0 AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null date binds NULL, and date(NULL) is NULL, so the comparison matches no row and the
    // count is 0.
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    _statement.bindLong(2, type);
    return queryCount(_statement);
  }

  @Override
  void update(Supplication supp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds every column and then matches the row by the id and type bound at
      // positions 8 and 9.
      __updateAdapterOfSupplication.handle(supp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Supplication getRandomByType(int type) {
    // ORDER BY RANDOM() orders all rows of the type randomly before LIMIT 1, so each call may
    // return a different row. The result is null when the type has no rows.
    final String _sql = "SELECT * FROM supplication WHERE type = ? ORDER BY RANDOM() LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    return querySingle(_statement);
  }

  @Override
  int countOutdated(String now) {
    // Counts rows with a reference count whose last-update day is before the given day. A NULL
    // last_update_date makes date() return NULL, so that row is not counted.
    final String _sql = "SELECT COUNT(*) FROM supplication WHERE date(last_update_date) < date(?) AND ref_number > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (now == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, now);
    }
    return queryCount(_statement);
  }

  @Override
  void resetAllNumbers(String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllNumbers.acquire();
    // The single placeholder is the new date, and no type filter is bound because every type is
    // reset.
    bindStringOrNull(_stmt, 1, date);
    executeUpdate(__preparedStmtOfResetAllNumbers, _stmt);
  }
}

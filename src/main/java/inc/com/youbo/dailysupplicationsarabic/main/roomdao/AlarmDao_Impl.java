/*
 * Implements AlarmDao over the alarms table, whose columns are id, id_alarm, type and day_of_week.
 * The constructor builds an insertion adapter and a shared delete statement that later calls
 * reuse. insertAlarm and deleteAlarm wrap these in a transaction. Each query acquires a pooled
 * RoomSQLiteQuery, binds its arguments, copies the cursor into Alarm objects field by field, and
 * always closes the cursor and releases the query. The deletes and lookups by alarm id filter on
 * the id_alarm column, not on the primary key id.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the `alarms` table. Each method calls assertNotSuspendingTransaction
 * first, because Room rejects these blocking calls inside a suspending transaction. Every write
 * runs in its own transaction.
 */
public final class AlarmDao_Impl extends AlarmDao {
  /**
   * The database every statement runs against; it also provides the transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * A reusable insert built from the createQuery below. insertAndReturnId returns the row id of
   * the new row.
   */
  private final EntityInsertionAdapter<Alarm> insertionAdapter;

  /**
   * Built once and reused. deleteAlarm acquires it and must release it after each use.
   */
  private final SharedSQLiteStatement deleteByAlarmIdStatement;

  public AlarmDao_Impl(RoomDatabase database) {
    this.__db = database;
    this.insertionAdapter = new EntityInsertionAdapter<Alarm>(database) {
      @Override
      public String createQuery() {
        // OR ABORT means an `id` that already exists makes the insert throw instead of replacing
        // the row. insertAlarm then ends the transaction without marking it successful, so nothing
        // is written.
        return "INSERT OR ABORT INTO `alarms` (`id`,`id_alarm`,`type`,`day_of_week`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // The fields are boxed, so null is bound as SQL NULL rather than unboxed. Bind positions 1
        // to 4 must follow the column order in createQuery.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          // The boxed Integer is unboxed and widened to long for binding.
          stmt.bindLong(1, value.id);
        }

        if (value.idAlarm == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.idAlarm);
        }

        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.type);
        }

        if (value.dayOfWeek == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.dayOfWeek);
        }
      }
    };
    // Created but never kept or used
    new EntityDeletionOrUpdateAdapter<Alarm>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `alarms` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM alarms WHERE id = ?";
      }
    };
    // This statement matches on `id_alarm`, not on the row `id`. One deleteAlarm call therefore
    // removes every row sharing that alarm id, for example rows that differ only in type or
    // day_of_week.
    this.deleteByAlarmIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM alarms WHERE id_alarm = ?";
      }
    };
  }

  @Override
  long insertAlarm(Alarm alarm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted row.
      long _result = insertionAdapter.insertAndReturnId(alarm);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // On the exception path setTransactionSuccessful is never reached, so ending the transaction
      // here rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public List<Alarm> getAlarmsByType(int type) {
    final String _sql = "SELECT * FROM alarms WHERE type = ?";
    // acquire takes the SQL and its argument count, here 1. The pooled query is reused by later
    // callers, so it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // Reads run outside a transaction. getColumnIndexOrThrow fails fast if the table lacks any
    // mapped column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop, not once per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "id_alarm");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
      // The list is sized from the row count. No matching rows gives an empty list, never null.
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      // For example, two rows with type 3 give a list of two Alarm objects. There is no ORDER BY,
      // so the order is whatever SQLite returns.
      while (_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        // A NULL column stays null on the entity instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfIdAlarm)) {
          _item.idAlarm = null;
        } else {
          _item.idAlarm = _cursor.getInt(_cursorIndexOfIdAlarm);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfDayOfWeek)) {
          _item.dayOfWeek = null;
        } else {
          _item.dayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The pooled query is released only after the cursor is closed. It must not be used after
      // release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  List<Alarm> getAlarmsById(int alarmID) {
    // This filters on `id_alarm`, so despite the method name it can return several rows.
    final String _sql = "SELECT * FROM alarms WHERE id_alarm = ?";
    // Same acquire, bind and release pattern as getAlarmsByType, with one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alarmID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "id_alarm");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
      // For example, alarm id 5 stored for three days of the week gives three rows here. An
      // unknown id gives an empty list.
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfIdAlarm)) {
          _item.idAlarm = null;
        } else {
          _item.idAlarm = _cursor.getInt(_cursorIndexOfIdAlarm);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfDayOfWeek)) {
          _item.dayOfWeek = null;
        } else {
          _item.dayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAlarm(int alarmID) {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is reused across calls. Each call overwrites the binding, and
    // the statement must be released in finally so the next caller can acquire it.
    final SupportSQLiteStatement _stmt = deleteByAlarmIdStatement.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction begins; only executeUpdateDelete touches the table.
    _stmt.bindLong(_argIndex, alarmID);
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used, so deleting an alarm id that has no rows finishes
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the same finally block, so it happens even if the
      // delete throws.
      deleteByAlarmIdStatement.release(_stmt);
    }
  }

  @Override
  public Alarm findAlarm(int alarmID, int type, int dayOfWeek) {
    // All three keys must match. If more than one row does, LIMIT 1 returns only the first.
    final String _sql = "SELECT * FROM alarms WHERE id_alarm = ? AND type = ? AND day_of_week = ? LIMIT 1";
    // Three arguments, bound in the order their placeholders appear.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // For example, findAlarm(5, 1, 2) matches only a row with id_alarm 5, type 1 and day_of_week
    // 2.
    _statement.bindLong(_argIndex, alarmID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, dayOfWeek);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "id_alarm");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
      final Alarm _result;
      // An empty cursor makes findAlarm return null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        // Only the first row is read, with the same null-preserving mapping as the list queries.
        _result = new Alarm();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfIdAlarm)) {
          _result.idAlarm = null;
        } else {
          _result.idAlarm = _cursor.getInt(_cursorIndexOfIdAlarm);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfDayOfWeek)) {
          _result.dayOfWeek = null;
        } else {
          _result.dayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

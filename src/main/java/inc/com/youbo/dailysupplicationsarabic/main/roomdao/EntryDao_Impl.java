/*
 * Room implementation of EntryDao's progress queries. A whole-row insert goes through an adapter
 * that binds the date and nine integer columns. insertDate and updateCount each acquire a shared
 * statement, bind it, run it in their own transaction and release it in finally. getEntries
 * returns LiveData that runs its query again whenever any of these writes changes progress.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.DatedEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for `progress`. Each write runs in its own transaction.
 */
public final class EntryDao_Impl extends EntryDao {
  private final RoomDatabase __db;

  /**
   * Binds the date key plus nine integer columns; the bind positions must match the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter<DatedEntry> __insertionAdapterOfDatedEntry;

  private final SharedSQLiteStatement __preparedStmtOfInsertDate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

  public EntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatedEntry = new EntityInsertionAdapter<DatedEntry>(__db) {
      @Override
      public String createQuery() {
        // Field and column names differ: fastStatus goes to fasted and dhuhr to duhr, while
        // morningRentavia, eveningRentavia and sleepRentavia go to morning, evening and night.
        return "INSERT OR REPLACE INTO `progress` (`date`,`fasted`,`fajr`,`duhr`,`asr`,`maghrib`,`isha`,`morning`,`evening`,`night`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DatedEntry value) {
        if (value.date == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.date);
        }
        // Unlike date, the nine counts are bound with no null check.
        stmt.bindLong(2, value.fastStatus);
        stmt.bindLong(3, value.fajr);
        stmt.bindLong(4, value.dhuhr);
        stmt.bindLong(5, value.asr);
        stmt.bindLong(6, value.maghrib);
        stmt.bindLong(7, value.isha);
        stmt.bindLong(8, value.morningRentavia);
        stmt.bindLong(9, value.eveningRentavia);
        stmt.bindLong(10, value.sleepRentavia);
      }
    };
    this.__preparedStmtOfInsertDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing row for the date untouched and skips the insert instead of
        // failing; a new row gets only its date from this statement.
        return "INSERT OR IGNORE INTO progress (date) VALUES (?)";
      }
    };
    this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Each CASE either writes the count or writes the column back to itself. Example: type 2
        // with count 7 sets evening to 7 and keeps morning and night, while type 4 matches no CASE
        // and changes no value.
        return "UPDATE progress SET morning = CASE WHEN ? = 1 THEN ? ELSE morning END, evening = CASE WHEN ? = 2 THEN ? ELSE evening END, night = CASE WHEN ? = 3 THEN ? ELSE night END WHERE date = ?";
      }
    };
  }

  @Override
  public LiveData<List<DatedEntry>> getEntries() {
    final String _sql = "SELECT * FROM progress ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs call() whenever `progress` is invalidated, reusing the same pooled
    // query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"progress"}, false, new Callable<List<DatedEntry>>() {
      @Override
      public List<DatedEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfFasted = CursorUtil.getColumnIndexOrThrow(_cursor, "fasted");
          final int _cursorIndexOfFajr = CursorUtil.getColumnIndexOrThrow(_cursor, "fajr");
          final int _cursorIndexOfDuhr = CursorUtil.getColumnIndexOrThrow(_cursor, "duhr");
          final int _cursorIndexOfAsr = CursorUtil.getColumnIndexOrThrow(_cursor, "asr");
          final int _cursorIndexOfMaghrib = CursorUtil.getColumnIndexOrThrow(_cursor, "maghrib");
          final int _cursorIndexOfIsha = CursorUtil.getColumnIndexOrThrow(_cursor, "isha");
          final int _cursorIndexOfMorning = CursorUtil.getColumnIndexOrThrow(_cursor, "morning");
          final int _cursorIndexOfEvening = CursorUtil.getColumnIndexOrThrow(_cursor, "evening");
          final int _cursorIndexOfNight = CursorUtil.getColumnIndexOrThrow(_cursor, "night");
          final List<DatedEntry> _result = new ArrayList<DatedEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatedEntry _item = new DatedEntry();
            _item.date = _cursor.getString(_cursorIndexOfDate);
            // The column-to-field mapping mirrors the insert adapter's.
            _item.fastStatus = _cursor.getInt(_cursorIndexOfFasted);
            _item.fajr = _cursor.getInt(_cursorIndexOfFajr);
            _item.dhuhr = _cursor.getInt(_cursorIndexOfDuhr);
            _item.asr = _cursor.getInt(_cursorIndexOfAsr);
            _item.maghrib = _cursor.getInt(_cursorIndexOfMaghrib);
            _item.isha = _cursor.getInt(_cursorIndexOfIsha);
            _item.morningRentavia = _cursor.getInt(_cursorIndexOfMorning);
            _item.eveningRentavia = _cursor.getInt(_cursorIndexOfEvening);
            _item.sleepRentavia = _cursor.getInt(_cursorIndexOfNight);
            _result.add(_item);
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

  @Override
  void insertEntry(DatedEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The rowid is discarded, and a clash with an existing row replaces that row whole.
      __insertionAdapterOfDatedEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertDate(String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertDate.acquire();
    if (date == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, date);
    }
    __db.beginTransaction();
    try {
      // executeInsert returns the new rowid, or -1 when the row was ignored; the value is not
      // used.
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInsertDate.release(_stmt);
    }
  }

  @Override
  void updateCount(int count, int type, String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCount.acquire();
    // The placeholders run (type, count) three times, then date.
    for (int _argIndex = 1; _argIndex <= 5; _argIndex += 2) {
      _stmt.bindLong(_argIndex, type);
      _stmt.bindLong(_argIndex + 1, count);
    }
    // A null date binds NULL at position 7, and date = NULL is never true, so nothing is updated.
    if (date == null) {
      _stmt.bindNull(7);
    } else {
      _stmt.bindString(7, date);
    }
    __db.beginTransaction();
    try {
      // The number of changed rows, 0 when the date has no row, is not reported back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCount.release(_stmt);
    }
  }
}

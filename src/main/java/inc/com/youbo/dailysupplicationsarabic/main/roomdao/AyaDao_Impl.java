/*
 * Reads Quran verse data from five tables through Room and writes back a single verse's row.
 * Static converters turn the current cursor row into an entity. The private query helpers run a
 * pooled RoomSQLiteQuery, collect every row through one converter, then close the cursor and
 * release the query. The public methods only build SQL, bind arguments and pick a helper. The two
 * LiveData methods instead keep their query alive and run it again whenever their table changes,
 * and every list keeps the order given by the SQL ORDER BY.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.Aya2;
import core.app.data.local.db.entity.AyaRow;
import core.app.data.local.db.entity.SuratJuz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for the Quran tables `ayas_ar`, `juz`, `surats_juz`, `quarter` and
 * `surats`. Reads run outside a transaction; the one write runs in its own.
 */
public final class AyaDao_Impl extends AyaDao {
  /**
   * Shared by all methods: the queries, the transactions and the invalidation tracker behind the
   * LiveData reads all come from this one database.
   */
  private final RoomDatabase __db;

  /**
   * Compiled UPDATE for one Aya; handle binds the entity, runs the statement and returns how many
   * rows changed.
   */
  private final EntityDeletionOrUpdateAdapter<Aya> __updateAdapterOfAya;

  public AyaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfAya = new EntityDeletionOrUpdateAdapter<Aya>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw, so updateAya's
        // transaction ends without being marked successful and rolls back. A null id binds id =
        // NULL in the WHERE, which matches no row.
        return "UPDATE OR ABORT `ayas_ar` SET `id` = ?,`surat_number` = ?,`aya` = ?,`aya_number` = ?,`favorite` = ?,`note` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Aya value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          // Positions 1 to 6 must stay in the order of the SET list above, or values land in the
          // wrong columns.
          stmt.bindLong(1, value.id);
        }
        if (value.suratNumber == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.suratNumber);
        }
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.ayaNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.ayaNumber);
        }
        // favorite is bound with no null check, unlike the other columns, so every update writes
        // it.
        stmt.bindLong(5, value.favorite);
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        // Position 7 is the WHERE key.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.id);
        }
      }
    };
  }

  /**
   * Looks the column up by name on each call and returns null for SQL NULL, so nullable integer
   * columns keep NULL apart from 0. A column missing from the result makes getColumnIndexOrThrow
   * throw IllegalArgumentException.
   */
  private static Integer getIntegerOrNull(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // Reads the current row of ayas_ar. A NULL favorite reads as 0.
  private static Aya __entityCursorConverter_Aya(Cursor _cursor) {
    final Aya _item = new Aya();
    _item.id = getIntegerOrNull(_cursor, "id");
    _item.suratNumber = getIntegerOrNull(_cursor, "surat_number");
    // The entity's text comes from the column named aya, while ayaNumber comes from aya_number;
    // getString gives null for NULL.
    _item.text = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "aya"));
    _item.ayaNumber = getIntegerOrNull(_cursor, "aya_number");
    _item.favorite = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "favorite"));
    _item.note = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "note"));
    return _item;
  }

  // Reads the current row of juz; the row id is the juz number.
  private static AyaRow __entityCursorConverter_AyaRow(Cursor _cursor) {
    final AyaRow _item = new AyaRow();
    _item.juz = getIntegerOrNull(_cursor, "id");
    _item.surat = getIntegerOrNull(_cursor, "surat_number");
    // getJuzStarts and getJuzLive both use this converter, so every juz query must return the id,
    // surat_number and aya columns, or the lookup throws.
    _item.aya = getIntegerOrNull(_cursor, "aya");
    return _item;
  }

  /**
   * Reads a surats_juz row with getInt for all four columns, so a NULL in any of them arrives as
   * 0, not null, the same way favorite does in the Aya converter.
   */
  private static SuratJuz __entityCursorConverter_SuratJuz(Cursor _cursor) {
    final SuratJuz _item = new SuratJuz();
    _item.suratNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "surat_number"));
    _item.ayaNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "aya"));
    _item.juzNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "juz"));
    _item.isNew = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_new"));
    return _item;
  }

  /**
   * Reads a quarter row; the table's aya column fills ayaNumber, and all three fields keep NULL as
   * null.
   */
  private static Aya2 __entityCursorConverter_Aya2(Cursor _cursor) {
    final Aya2 _item = new Aya2();
    _item.id = getIntegerOrNull(_cursor, "id");
    _item.suratNumber = getIntegerOrNull(_cursor, "surat_number");
    _item.ayaNumber = getIntegerOrNull(_cursor, "aya");
    return _item;
  }

  /**
   * Shared body of the list reads on ayas_ar. It runs the query once without copying the cursor
   * (false) and without a cancellation signal (null), and sizes the list to the row count. In
   * finally it both closes the cursor and returns the query to Room's pool, so the statement
   * passed in must not be used afterward. An empty result gives an empty list, never null.
   */
  private List<Aya> queryAyas(RoomSQLiteQuery _statement) {
    // Throws if the call is made inside a suspending Room transaction, where this blocking read is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Aya> _result = new ArrayList<Aya>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Aya(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same run, collect, close and release steps as queryAyas, producing AyaRow entities from juz
   * queries.
   */
  private List<AyaRow> queryAyaRows(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AyaRow> _result = new ArrayList<AyaRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_AyaRow(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same steps as queryAyas, for surats_juz rows.
   */
  private List<SuratJuz> querySuratJuz(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SuratJuz> _result = new ArrayList<SuratJuz>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_SuratJuz(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Aya>> getFavoriteOrNotedAyasLive() {
    // A row is included if it is a favorite, has a note, or both; only a NULL note is left out.
    final String _sql = "SELECT * FROM ayas_ar WHERE favorite = 1 OR note IS NOT NULL ORDER BY id";
    // No bind slots are needed, and the acquired query is handed to the LiveData, which owns it
    // from here on.
    return createAyaListLiveData(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public LiveData<List<Aya>> getSuratAyasLive(int surat) {
    final String _sql = "SELECT * FROM ayas_ar WHERE surat_number = ? ORDER BY aya_number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The surat number is bound once here and stays bound for every refresh of this LiveData.
    _statement.bindLong(1, surat);
    return createAyaListLiveData(_statement);
  }

  // The LiveData re-runs call() whenever `ayas_ar` is invalidated, reusing the same pooled query.
  private LiveData<List<Aya>> createAyaListLiveData(final RoomSQLiteQuery _statement) {
    // false runs each refresh outside a transaction. Unlike queryAyas, call() closes only the
    // cursor and keeps the query, and finalize() releases it once the callable is collected.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ayas_ar"}, false, new Callable<List<Aya>>() {
      @Override
      public List<Aya> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Aya> _result = new ArrayList<Aya>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Aya(_cursor));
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
  public LiveData<List<AyaRow>> getJuzLive() {
    final String _sql = "SELECT * FROM juz ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same pattern as createAyaListLiveData, but only changes to juz trigger a refresh.
    return __db.getInvalidationTracker().createLiveData(new String[]{"juz"}, false, new Callable<List<AyaRow>>() {
      @Override
      public List<AyaRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AyaRow> _result = new ArrayList<AyaRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_AyaRow(_cursor));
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
  public void updateAya(Aya aya) {
    // If handle throws, endTransaction in finally rolls back, because setTransactionSuccessful was
    // never reached. The count of changed rows is dropped, so updating an id that has no row
    // passes silently.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAya.handle(aya);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Aya getAya(int id) {
    final String _sql = "SELECT * FROM ayas_ar WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<Aya> _rows = queryAyas(_statement);
    // LIMIT 1 keeps the list to at most one row; no match returns null rather than throwing.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public List<Aya> getAllAyas() {
    return queryAyas(RoomSQLiteQuery.acquire("SELECT * FROM ayas_ar ORDER BY id", 0));
  }

  @Override
  public List<Aya> getFavoriteAyas() {
    return queryAyas(RoomSQLiteQuery.acquire("SELECT * FROM ayas_ar WHERE favorite = 1 ORDER BY id", 0));
  }

  @Override
  public List<Aya> getNoteAyas() {
    return queryAyas(RoomSQLiteQuery.acquire("SELECT * FROM ayas_ar WHERE note IS NOT NULL ORDER BY id", 0));
  }

  @Override
  public List<Aya> getAyas(int surat, int begin, int end) {
    // -1 means no bound for begin or end, so each bound is bound twice: once for the -1 test and
    // once for the comparison. Example: getAyas(2, 5, -1) binds 2, 5, 5, -1, -1 and returns verses
    // 5 onward of surat 2, while getAyas(2, -1, -1) returns the whole surat. A begin greater than
    // end gives an empty list.
    final String _sql = "SELECT * FROM ayas_ar WHERE surat_number = ? AND (? = -1 OR aya_number >= ?) AND (? = -1 OR aya_number <= ?) ORDER BY aya_number";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    _statement.bindLong(1, surat);
    _statement.bindLong(2, begin);
    _statement.bindLong(3, begin);
    _statement.bindLong(4, end);
    _statement.bindLong(5, end);
    return queryAyas(_statement);
  }

  @Override
  public List<AyaRow> getJuzStarts() {
    return queryAyaRows(RoomSQLiteQuery.acquire("SELECT * FROM juz ORDER BY id", 0));
  }

  @Override
  public List<AyaRow> getJuzStarts(Integer[] surats) {
    // One placeholder per surat number.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // For surats {2, 3} this builds IN (?,?) and binds 2 then 3. An empty array gives IN (), which
    // SQLite accepts and which matches no row. A null element binds NULL, which no IN test
    // matches, and a null array throws at surats.length.
    _stringBuilder.append("SELECT * FROM juz WHERE surat_number IN (");
    final int _inputSize = surats.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY id");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (Integer _item : surats) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    return queryAyaRows(_statement);
  }

  @Override
  public List<SuratJuz> getSuratJuzStarts(int surat) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM surats_juz WHERE surat_number = ? ORDER BY aya", 1);
    _statement.bindLong(1, surat);
    return querySuratJuz(_statement);
  }

  @Override
  public List<SuratJuz> getSuratJuzList() {
    // Sorted by surat first and by aya within each surat, giving one ordered sequence over the
    // whole table.
    return querySuratJuz(RoomSQLiteQuery.acquire("SELECT * FROM surats_juz ORDER BY surat_number, aya", 0));
  }

  @Override
  public List<Aya2> getAllQuarters() {
    // Written inline, but it follows the same run, collect, close and release steps as queryAyas.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM quarter ORDER BY id", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Aya2> _result = new ArrayList<Aya2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Aya2(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getSuratAyaCounts() {
    // Only aya_count is selected, so the cursor has a single column and index 0 is read directly;
    // the list holds one entry per surats row, in id order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT aya_count FROM surats ORDER BY id", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL count stays null in the list.
        _result.add(_cursor.isNull(0) ? null : _cursor.getInt(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores and reads Note rows in the `quran_completion` table. Each row holds a surat and aya range
 * plus read and Ramadan flags, all as nullable integers. The constructor builds one insertion
 * adapter and two shared statements that every call reuses. insert, markRead and deleteAll each
 * wrap one execution in a transaction, while getFirstUnread and getAll run a pooled query and copy
 * each row into a new Note. Reads follow id order, so the first unread row is the lowest id whose
 * is_read is '0', and markRead sets a single row to '1'. Every public method blocks the calling
 * thread.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of QuranCompletionDao. Each write runs in its own transaction, and reads
 * return new Note objects built from the cursor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuranCompletionDao_Impl implements QuranCompletionDao {
    // The adapter, both shared statements and every query use this database, and all transactions
    // begin and end on it.
    private final RoomDatabase database;

    // Binds Note fields to the seven placeholders by position. The column list in createQuery and
    // the bind indexes 1 to 7 must stay in the same order.
    private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

    // Holds the compiled markRead update. Its single placeholder is the row id, which is bound
    // again after each acquire.
    private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

    // Holds the parameterless DELETE used by deleteAll.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

    // Statements are built once here and reused. A SharedSQLiteStatement hands out one compiled
    // statement, which must be released after each use.
    public QuranCompletionDao_Impl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                // The columns are listed explicitly, so the bind positions below follow this list,
                // not the table's declared column order.
                return "INSERT OR REPLACE INTO `quran_completion` (`id`,`surat_begin`,`surat_end`,`aya_begin`,`aya_end`,`is_read`,`is_ramadan`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @Nullable final Note value) {
                // A null field binds SQL NULL rather than 0, so an unset value reads back as null.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.suratBegin == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.suratBegin);
                }
                if (value.suratEnd == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.suratEnd);
                }
                if (value.ayaBegin == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.ayaBegin);
                }
                if (value.ayaEnd == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.ayaEnd);
                }
                if (value.isRead == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.isRead);
                }
                if (value.isRamadan == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.isRamadan);
                }
            }
        };
        // markRead writes the quoted literal '1' and getFirstUnread tests for the quoted literal
        // '0', so a change to how is_read is written must be matched in both queries.
        this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE quran_completion SET is_read = '1' WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row is removed but the table itself remains.
                return "DELETE FROM quran_completion";
            }
        };
    }

    @Override
    public void insert(final Note note) {
        // This is a blocking call. It asserts that the caller is not inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // INSERT OR REPLACE: a row with the same id is replaced by this one.
            __insertionAdapterOfNote.insert(note);
            database.setTransactionSuccessful();
        } finally {
            // The commit happens only if setTransactionSuccessful ran. An exception from the
            // insert rolls the transaction back.
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // Acquire the statement before beginTransaction and release it in finally, so it goes back
        // even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, and this method discards it.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteAll_1.release(_stmt);
        }
    }

    @Override
    public Note getFirstUnread() {
        // ORDER BY id ASC with LIMIT 1 picks the unread row with the smallest id, so repeated
        // markRead calls move through unread rows in id order.
        final String _sql = "SELECT * FROM quran_completion WHERE is_read = '0' ORDER BY id ASC LIMIT 1";
        // The query has no bind arguments, so it is acquired with 0 parameters.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // The false flag asks DBUtil for no copied cursor, and the null argument passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, so the mapping does not depend on the
            // table's column order. A missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSuratBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "surat_begin");
            final int _cursorIndexOfSuratEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "surat_end");
            final int _cursorIndexOfAyaBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "aya_begin");
            final int _cursorIndexOfAyaEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "aya_end");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
            final int _cursorIndexOfIsRamadan = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ramadan");
            final Note _result;
            // When no unread row exists, this returns null rather than an empty Note, so callers
            // must check for null.
            if (_cursor.moveToFirst()) {
                _result = new Note();
                // Each column is checked with isNull before getInt, so a NULL becomes a null field
                // rather than a number. This matches the insert adapter, which writes NULL for
                // null fields.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfSuratBegin)) {
                    _result.suratBegin = null;
                } else {
                    _result.suratBegin = _cursor.getInt(_cursorIndexOfSuratBegin);
                }
                if (_cursor.isNull(_cursorIndexOfSuratEnd)) {
                    _result.suratEnd = null;
                } else {
                    _result.suratEnd = _cursor.getInt(_cursorIndexOfSuratEnd);
                }
                if (_cursor.isNull(_cursorIndexOfAyaBegin)) {
                    _result.ayaBegin = null;
                } else {
                    _result.ayaBegin = _cursor.getInt(_cursorIndexOfAyaBegin);
                }
                if (_cursor.isNull(_cursorIndexOfAyaEnd)) {
                    _result.ayaEnd = null;
                } else {
                    _result.ayaEnd = _cursor.getInt(_cursorIndexOfAyaEnd);
                }
                if (_cursor.isNull(_cursorIndexOfIsRead)) {
                    _result.isRead = null;
                } else {
                    _result.isRead = _cursor.getInt(_cursorIndexOfIsRead);
                }
                if (_cursor.isNull(_cursorIndexOfIsRamadan)) {
                    _result.isRamadan = null;
                } else {
                    _result.isRamadan = _cursor.getInt(_cursorIndexOfIsRamadan);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released on every path, including
            // exceptions.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void markRead(final int id) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and the id is bound before the transaction begins. The finally
        // block hands the statement back through release.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead_1.acquire();
        // SQLite parameters are 1-based, and index 1 is the id placeholder.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            // An id that matches no row updates nothing and raises no error. Marking a row that is
            // already read writes '1' again with no visible change.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfMarkRead_1.release(_stmt);
        }
    }

    @Override
    public List<Note> getAll() {
        final String _sql = "SELECT * FROM quran_completion ORDER BY id ASC";
        // No argument is bound. As in getFirstUnread, column indexes are looked up once before the
        // row loop rather than for each row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSuratBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "surat_begin");
            final int _cursorIndexOfSuratEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "surat_end");
            final int _cursorIndexOfAyaBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "aya_begin");
            final int _cursorIndexOfAyaEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "aya_end");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
            final int _cursorIndexOfIsRamadan = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ramadan");
            // The list is pre-sized to the row count. An empty table gives an empty list, never
            // null.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (_cursor.moveToNext()) {
                final Note _item;
                _item = new Note();
                // Each row is copied with the same null-preserving checks as getFirstUnread, so a
                // column added to the table must be added to both blocks.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfSuratBegin)) {
                    _item.suratBegin = null;
                } else {
                    _item.suratBegin = _cursor.getInt(_cursorIndexOfSuratBegin);
                }
                if (_cursor.isNull(_cursorIndexOfSuratEnd)) {
                    _item.suratEnd = null;
                } else {
                    _item.suratEnd = _cursor.getInt(_cursorIndexOfSuratEnd);
                }
                if (_cursor.isNull(_cursorIndexOfAyaBegin)) {
                    _item.ayaBegin = null;
                } else {
                    _item.ayaBegin = _cursor.getInt(_cursorIndexOfAyaBegin);
                }
                if (_cursor.isNull(_cursorIndexOfAyaEnd)) {
                    _item.ayaEnd = null;
                } else {
                    _item.ayaEnd = _cursor.getInt(_cursorIndexOfAyaEnd);
                }
                if (_cursor.isNull(_cursorIndexOfIsRead)) {
                    _item.isRead = null;
                } else {
                    _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
                }
                if (_cursor.isNull(_cursorIndexOfIsRamadan)) {
                    _item.isRamadan = null;
                } else {
                    _item.isRamadan = _cursor.getInt(_cursorIndexOfIsRamadan);
                }
                // Every row gets its own Note, so the returned objects share no state with each
                // other or with the cursor.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so the pooled query goes back
            // only after its cursor is finished.
            _cursor.close();
            _statement.release();
        }
    }
}

/*
 * Checks the Room DAOs against an in-memory AppDatabase under Robolectric. setUp builds a new
 * empty database before each test and tearDown closes it, so no rows carry over from one test to
 * the next. The tests call DAO methods in sequence and check what they leave behind. To age a row,
 * some of them rewrite last_update_date with raw SQL through the open helper, which lets them show
 * that the daily reset methods act only on rows stamped before today. queryInt reads a single
 * value straight from a table where no DAO getter is used.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import androidx.room.Room;

import app.util.AppUtils;

import core.app.data.local.db.entity.CustomSupplication;
import core.app.data.local.db.entity.Note;
import core.app.data.local.db.entity.NoteEntity;
import core.app.data.local.db.entity.Supplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Rebuilt by setUp for every test and closed by tearDown; only usable between the two.
     */
    private AppDatabase db;

    @Before
    public void setUp() {
        // The in-memory data is gone once the database closes. allowMainThreadQueries lets the DAO
        // calls run directly on the test thread, which Room otherwise rejects.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns column 0 of the first row. The result of moveToFirst is not checked, so the query
     * must yield at least one row.
     */
    private int queryInt(String sql) {
        Cursor cursor = db.query(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void supplicationCountersResetOnlyOnANewDay() {
        SupplicationDao dao = db.supplicationDao();
        // The third argument sets both the reference count and the live count, as the upsert test
        // shows with 7, so here both start at 3 on an old date.
        dao.upsert(0, 1, 3, "2000-01-01");
        // Lowers the live count to 1.
        dao.updateNumberToday(0, 1, 1);

        // The count stays 1, so updateNumberToday must have stamped the row with today; otherwise
        // this reset would already have restored 3.
        dao.resetNumbersIfNewDay();
        assertEquals(1, dao.getByIdAndType(0, 1).number);

        // Rewrites the date behind the DAO's back so that the row now looks like it was written on
        // a past day. The next reset copies the reference count 3 back into number and stamps
        // today's midnight date.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE supplication SET last_update_date = '2000-01-01'");
        dao.resetNumbersIfNewDay();
        Supplication row = dao.getByIdAndType(0, 1);
        assertEquals(3, row.number);
        assertEquals(AppUtils.getTodayMidnightDate(), row.lastUpdateDate);
    }

    @Test
    public void upsertKeepsNoteAndFavorite() {
        SupplicationDao dao = db.supplicationDao();
        // Sets up a row and then gives it a note and the favorite flag through their own update
        // methods.
        dao.upsert(4, 2, 3, "2000-01-01");
        dao.updateNote(4, 2, "my note");
        dao.setFavorite(4, 2, 1);

        // A second upsert on the same (4, 2) key must update the counts and the date while keeping
        // the note and the favorite flag, so it cannot behave as a plain delete-and-insert.
        dao.upsert(4, 2, 7, "2000-01-01");

        Supplication row = dao.getByIdAndType(4, 2);
        assertEquals("my note", row.note);
        assertEquals(1, row.favorite);
        assertEquals(7, row.refNumber);
        assertEquals(7, row.number);
        assertEquals("2000-01-01", row.lastUpdateDate);
    }

    @Test
    public void customSupplicationCountersResetWhenOutdated() {
        CustomSupplicationDao dao = db.customSupplicationDao();
        CustomSupplication custom = new CustomSupplication();
        custom.text = "text";
        custom.refCounter = 10;
        custom.counter = 10;
        // insert returns the new row id as a long, and the cast assumes it fits in an int.
        int id = (int) dao.insert(custom);
        // Lowers the live counter from 10 to 4. The reference stays at 10.
        dao.updateCounter(id, 4);

        dao.resetCountersIfOutdated();
        // Custom rows are read with raw SQL from custom_rentavia, because no getter is used for
        // them here.
        assertEquals(4, queryInt("SELECT counter FROM custom_rentavia WHERE id = " + id));

        // Same aging step as in the supplication test: every row gets a past date, so the next
        // reset restores the counter to its reference of 10.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE custom_rentavia SET last_update_date = '2000-01-01'");
        dao.resetCountersIfOutdated();
        assertEquals(10, queryInt("SELECT counter FROM custom_rentavia WHERE id = " + id));
    }

    @Test
    public void noteRoundTripsThroughNoteDao() {
        NoteDao dao = db.noteDao();
        NoteEntity note = new NoteEntity();
        note.title = "title";
        note.content = "content";
        note.isBuiltIn = 1;
        note.enabled = 1;
        note.reminderDate = 2;
        note.reminderHour = 3;
        note.reminderHourValue = "07:30";
        note.reminderDateValue = "2024-05-01";
        note.recitationMode = 1;
        note.surat = 18;
        // Every field except id, supplication and type is set before the insert, so the read-back
        // can check each of them.
        int id = (int) dao.insertNote(note);

        NoteEntity read = dao.getNoteById(id);
        assertEquals(Integer.valueOf(id), read.id);
        assertEquals("title", read.title);
        assertEquals("content", read.content);
        assertEquals(1, read.isBuiltIn);
        assertEquals(1, read.enabled);
        assertEquals(2, read.reminderDate);
        assertEquals(3, read.reminderHour);
        assertEquals("07:30", read.reminderHourValue);
        assertEquals("2024-05-01", read.reminderDateValue);
        assertEquals(1, read.recitationMode);
        // supplication and type were never set, yet they come back as -1 and 7, so the defaults
        // for unset columns are pinned here too.
        assertEquals(-1, read.supplication);
        assertEquals(18, read.surat);
        assertEquals(7, read.type);
        assertEquals(1, dao.countNotes());

        read.enabled = 0;
        dao.updateNote(read);
        assertEquals(0, dao.getNoteById(id).enabled);
        dao.deleteNote(read);
        assertNull(dao.getNoteById(id));
    }

    @Test
    public void saveAlarmTwiceGivesOneRow() {
        AlarmDao dao = db.alarmDao();
        // Saving the same triple twice returns the same row id and does not add a second row.
        long first = dao.saveAlarm(205, 1, 3);
        long second = dao.saveAlarm(205, 1, 3);

        assertEquals(first, second);
        // The lookup with 5 finds exactly one row, the one saved with 205.
        assertEquals(1, dao.getAlarmsByTypeOffset(5).size());
    }

    @Test
    public void firstUnreadPartMovesOnAfterMarkRead() {
        QuranCompletionDao dao = db.quranCompletionDao();
        // Inserts three parts with ids 0 to 2, begin and end values 1, 2 and 3, and both aya
        // bounds set to -1. None of them is marked read.
        for (int i = 0; i < 3; i++) {
            Note part = new Note();
            part.id = i;
            part.suratBegin = i + 1;
            part.suratEnd = i + 1;
            part.ayaBegin = -1;
            part.ayaEnd = -1;
            dao.insert(part);
        }
        // getFirstUnread gives the lowest unread id: 0 now, and 1 once 0 has been marked read.
        assertEquals(Integer.valueOf(0), dao.getFirstUnread().id);

        dao.markRead(0);

        assertEquals(Integer.valueOf(1), dao.getFirstUnread().id);
    }
}

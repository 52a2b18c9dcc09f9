/*
 * Opens the app's Room database through AppDatabase.getInstance. It checks that a fresh install
 * reaches version 5 and reopens with its stored schema accepted, and that a version-4 file built
 * by hand migrates to 5 with the evening supplication rows renumbered. Each test starts with no
 * cached instance and no database file, and the cached instance is dropped again afterwards so
 * later test classes open their own. The hand-built file is written with plain SQLiteDatabase and
 * closed before Room opens it, since both use the same database.db path.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import inc.com.youbo.dailysupplicationsarabic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The cached instance is dropped before the file is deleted, so getInstance builds a new
        // instance for this test rather than returning one from an earlier test.
        forgetDatabase();
        context.deleteDatabase("database.db");
    }

    @After
    public void tearDown() throws Exception {
        forgetDatabase();
    }

    private SupportSQLiteDatabase open() {
        // Opening runs creation or migration, then Room's schema validation, which throws on a mismatch.
        return AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
    }

    @Test
    public void freshDatabaseOpensAndReopensThroughGetInstance() throws Exception {
        assertEquals(5, open().getVersion());
        // Dropping the cached instance sends the second open through Room's open path again on the
        // existing file, rather than reusing the open connection.
        forgetDatabase();
        // The second open checks the stored identity hash and validates the existing tables.
        assertEquals(5, open().getVersion());
    }

    @Test
    public void migration4To5RemapsEveningRowsKeepingFavoriteAndNote() {
        // The file is opened directly so that Room plays no part in building the version-4 schema.
        SQLiteDatabase v4 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database.db"), null);
        // The version-4 tables: those of AppDatabase_Impl.createAllTables, with surats_juz still
        // lacking the (surat_number, aya) key that MIGRATION_4_5 adds.
        v4.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `content` TEXT, `is_built_in` INTEGER NOT NULL DEFAULT 0, `is_activated` INTEGER NOT NULL DEFAULT 0, `reminder_date` INTEGER NOT NULL, `reminder_hour` INTEGER NOT NULL, `reminder_hour_value` TEXT DEFAULT NULL, `reminder_date_value` TEXT DEFAULT NULL, `custom_field` INTEGER NOT NULL DEFAULT 0, `supplication` INTEGER NOT NULL DEFAULT -1, `surat` INTEGER NOT NULL DEFAULT -1, `type` INTEGER NOT NULL DEFAULT 7)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `supplication` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `number` INTEGER NOT NULL, `ref_number` INTEGER NOT NULL, `favorite` INTEGER NOT NULL DEFAULT 0, `note` TEXT DEFAULT NULL, `last_update_date` TEXT, PRIMARY KEY(`id`, `type`))");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `supplication_type` (`id` INTEGER, `default_supplication` INTEGER, PRIMARY KEY(`id`))");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `quran_completion` (`id` INTEGER, `surat_begin` INTEGER, `surat_end` INTEGER, `aya_begin` INTEGER, `aya_end` INTEGER, `is_read` INTEGER DEFAULT 0, `is_ramadan` INTEGER DEFAULT 1, PRIMARY KEY(`id`))");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `progress` (`date` TEXT NOT NULL, `fasted` INTEGER NOT NULL DEFAULT 0, `fajr` INTEGER NOT NULL DEFAULT 0, `duhr` INTEGER NOT NULL DEFAULT 0, `asr` INTEGER NOT NULL DEFAULT 0, `maghrib` INTEGER NOT NULL DEFAULT 0, `isha` INTEGER NOT NULL DEFAULT 0, `morning` INTEGER NOT NULL DEFAULT 0, `evening` INTEGER NOT NULL DEFAULT 0, `night` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`date`))");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `surats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `first_aya_id` INTEGER, `aya_count` INTEGER, `surat_order` INTEGER, `rukus` INTEGER)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `ayas_ar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` TEXT, `aya_number` INTEGER, `favorite` INTEGER DEFAULT 0, `note` TEXT DEFAULT NULL)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `hizbs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `juz` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` INTEGER)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `manzils` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `quarter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` INTEGER)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `sajdas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER, `type_sajda` INTEGER)");
        v4.execSQL("CREATE TABLE surats_juz (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `tajweed` (`id` INTEGER, `md5` TEXT DEFAULT NULL, `md5_2` TEXT DEFAULT NULL, PRIMARY KEY(`id`))");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_alarm` INTEGER, `type` INTEGER, `day_of_week` INTEGER DEFAULT -1)");
        v4.execSQL("CREATE TABLE IF NOT EXISTS `custom_rentavia` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `favorite` INTEGER DEFAULT 0, `text` TEXT, `counter` INTEGER DEFAULT 0, `ref_counter` INTEGER DEFAULT 0, `last_update_date` TEXT, `audio` TEXT, `note` TEXT DEFAULT NULL)");
        // Two rows go into surats_juz so the migration works on a table that is not empty.
        v4.execSQL("INSERT INTO surats_juz VALUES (1, 1, 1, 1), (2, 142, 2, 1)");
        // Old evening ids 0 and 7 map to 6 and 19; old id 1 has no counterpart.
        v4.execSQL("INSERT INTO supplication (id, type, number, ref_number, favorite, note, last_update_date) VALUES (0, 2, 1, 1, 1, 'note 0', '2000-01-01'), (1, 2, 1, 1, 1, 'note 1', '2000-01-01'), (7, 2, 1, 1, 0, 'note 7', '2000-01-01'), (0, 1, 2, 3, 1, 'morning', '2000-01-01')");
        // Setting user_version to 4 and closing the file makes Room's open find an older version
        // and run the migration to 5 instead of creating the tables.
        v4.setVersion(4);
        v4.close();

        SupportSQLiteDatabase db = open();

        // After migration the evening group holds exactly one row per entry of
        // evening_rentavia_numbers, with ids that index into that array; for example, row 6 holds
        // evening[6] in both number and ref_number.
        int[] evening = context.getResources().getIntArray(R.array.evening_rentavia_numbers);
        Cursor rows = db.query("SELECT id, number, ref_number, favorite, note FROM supplication WHERE type = 2 ORDER BY id");
        assertEquals(evening.length, rows.getCount());
        while (rows.moveToNext()) {
            int id = rows.getInt(0);
            assertEquals(evening[id], rows.getInt(1));
            assertEquals(evening[id], rows.getInt(2));
            String note = rows.isNull(4) ? null : rows.getString(4);
            // Only rows mapped from old ids carry over favorite and note: row 6 from old 0 keeps
            // favorite 1 and 'note 0', and row 19 from old 7 keeps favorite 0 and 'note 7'. Old id
            // 1's values appear on no row, and every other row starts unmarked with no note.
            if (id == 6) {
                assertEquals(1, rows.getInt(3));
                assertEquals("note 0", note);
            } else if (id == 19) {
                assertEquals(0, rows.getInt(3));
                assertEquals("note 7", note);
            } else {
                assertEquals(0, rows.getInt(3));
                assertNull(note);
            }
        }
        rows.close();
        // Other groups are left as they were.
        Cursor morning = db.query("SELECT favorite, note FROM supplication WHERE type = 1 AND id = 0");
        // The morning row shares id 0 with an old evening row yet keeps its values, so the
        // remapping touches type 2 only.
        morning.moveToFirst();
        assertEquals(1, morning.getInt(0));
        assertEquals("morning", morning.getString(1));
        morning.close();
    }
}

/*
 * Declares the Room database file "database.db" at schema version 5, hands out one shared
 * instance, and holds the migrations that step an older file from version 1 up to 5. getInstance
 * stores the app Resources in a static field before building. MIGRATION_4_5 reads an int array
 * from that field, so it must be set before the database is first opened. Two migrations rebuild
 * surats_juz by copying it into a new table keyed on (surat_number, aya), and fall back to a fixed
 * row set when the copy throws. MIGRATION_2_3 also rebuilds notes and supplication and creates the
 * Quran tables that are absent. Steps 1→2 and 3→4 change nothing.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import core.app.data.local.db.entity.Alarm;
import core.app.data.local.db.entity.Alarm2;
import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.Aya2;
import core.app.data.local.db.entity.AyaRow;
import core.app.data.local.db.entity.CustomSupplication;
import core.app.data.local.db.entity.CustomSupplication2;
import core.app.data.local.db.entity.DatedEntry;
import core.app.data.local.db.entity.Juz;
import core.app.data.local.db.entity.Manzil;
import core.app.data.local.db.entity.Note;
import core.app.data.local.db.entity.NoteEntity;
import core.app.data.local.db.entity.Sajda;
import core.app.data.local.db.entity.Supplication;
import core.app.data.local.db.entity.SuratJuz;
import core.app.data.local.db.entity.Tajweed;
import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.HashMap;

/**
 * No destructive fallback is set on the builder, so raising version needs a new Migration ending
 * at that number, added to MIGRATIONS.
 */
@Database(entities = {
        NoteEntity.class,
        Supplication.class,
        CustomSupplication2.class,
        Note.class,
        DatedEntry.class,
        Tajweed.class,
        Aya.class,
        Juz.class,
        AyaRow.class,
        Sajda.class,
        Aya2.class,
        Manzil.class,
        SuratJuz.class,
        Alarm2.class,
        Alarm.class,
        CustomSupplication.class
},
        version = 5,
        exportSchema = false)
public abstract class AppDatabase extends RoomDatabase
{
    // Shared instance, created lazily inside the synchronized getInstance.
    private static AppDatabase INSTANCE;
    // MIGRATION_4_5 is static and gets no Context, so it reads its resource array through this
    // field. The field is taken from the first Context passed to getInstance.
    private static Resources resources;

    // Helper method to safely rebuild surats_juz table
    private static void rebuildSuratsJuz(SupportSQLiteDatabase database) {
        // Copy path: a new table keyed on (surat_number, aya) is filled from the old one and then
        // swapped in. Only the four listed columns are carried over, so any other column of the
        // old table is lost.
        if (tableExists(database, "surats_juz")) {
            try {
                // Create new table with correct structure
                database.execSQL("CREATE TABLE surats_juz_new (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");

                // Copy surat_number, aya, juz, is_new
                database.execSQL("INSERT INTO surats_juz_new (surat_number, aya, juz, is_new) SELECT surat_number, aya, juz, is_new FROM surats_juz");

                // Drop old table and rename new one
                database.execSQL("DROP TABLE surats_juz");
                // The rename runs after the drop, because SQLite will not rename onto a table name
                // that still exists.
                database.execSQL("ALTER TABLE surats_juz_new RENAME TO surats_juz");
            } catch (Exception e) {
                // If migration fails, recreate from scratch
                database.execSQL("DROP TABLE IF EXISTS surats_juz");
                database.execSQL("DROP TABLE IF EXISTS surats_juz_new");
                // Any exception during the copy discards both the old and the partial new table
                // and rebuilds from nothing. The fixed rows have one entry for each surat_number
                // from 1 to 114, plus further rows at other aya values such as (2, 142, 2, 1).
                // INSERT OR IGNORE skips a row whose (surat_number, aya) key is already present.
                database.execSQL("CREATE TABLE surats_juz (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");

                // Reimport full data
                database.execSQL("INSERT OR IGNORE INTO surats_juz (surat_number, aya, juz, is_new) VALUES (1, 1, 1, 1),(2, 1, 1, 0),(2, 142, 2, 1),(2, 253, 3, 1),(3, 1, 3, 0),(3, 93, 4, 1),(4, 1, 4, 0),(4, 24, 5, 1),(4, 148, 6, 1),(5, 1, 6, 0),(5, 82, 7, 1),(6, 1, 7, 0),(6, 111, 8, 1),(7, 1, 8, 0),(7, 88, 9, 1),(8, 1, 9, 0),(8, 41, 10, 1),(9, 1, 10, 0),(9, 93, 11, 1),(10, 1, 11, 0),(11, 1, 11, 0),(11, 6, 12, 1),(12, 1, 12, 0),(12, 53, 13, 1),(13, 1, 13, 0),(14, 1, 13, 0),(15, 1, 14, 1),(16, 1, 14, 0),(17, 1, 15, 1),(18, 1, 15, 0),(18, 75, 16, 1),(19, 1, 16, 0),(20, 1, 16, 0),(21, 1, 17, 1),(22, 1, 17, 0),(23, 1, 18, 1),(24, 1, 18, 0),(25, 1, 18, 0),(25, 21, 19, 1),(26, 1, 19, 0),(27, 1, 19, 0),(27, 56, 20, 1),(28, 1, 20, 0),(29, 1, 20, 0),(29, 46, 21, 1),(30, 1, 21, 0),(31, 1, 21, 0),(32, 1, 21, 0),(33, 1, 21, 0),(33, 31, 22, 1),(34, 1, 22, 0),(35, 1, 22, 0),(36, 1, 22, 0),(36, 28, 23, 1),(37, 1, 23, 0),(38, 1, 23, 0),(39, 1, 23, 0),(39, 32, 24, 1),(40, 1, 24, 0),(41, 1, 24, 0),(41, 47, 25, 1),(42, 1, 25, 0),(43, 1, 25, 0),(44, 1, 25, 0),(45, 1, 25, 0),(46, 1, 26, 1),(47, 1, 26, 0),(48, 1, 26, 0),(49, 1, 26, 0),(50, 1, 26, 0),(51, 1, 26, 0),(51, 31, 27, 1),(52, 1, 27, 0),(53, 1, 27, 0),(54, 1, 27, 0),(55, 1, 27, 0),(56, 1, 27, 0),(57, 1, 27, 0),(58, 1, 28, 1),(59, 1, 28, 0),(60, 1, 28, 0),(61, 1, 28, 0),(62, 1, 28, 0),(63, 1, 28, 0),(64, 1, 28, 0),(65, 1, 28, 0),(66, 1, 28, 0),(67, 1, 29, 1),(68, 1, 29, 0),(69, 1, 29, 0),(70, 1, 29, 0),(71, 1, 29, 0),(72, 1, 29, 0),(73, 1, 29, 0),(74, 1, 29, 0),(75, 1, 29, 0),(76, 1, 29, 0),(77, 1, 29, 0),(78, 1, 30, 1),(79, 1, 30, 0),(80, 1, 30, 0),(81, 1, 30, 0),(82, 1, 30, 0),(83, 1, 30, 0),(84, 1, 30, 0),(85, 1, 30, 0),(86, 1, 30, 0),(87, 1, 30, 0),(88, 1, 30, 0),(89, 1, 30, 0),(90, 1, 30, 0),(91, 1, 30, 0),(92, 1, 30, 0),(93, 1, 30, 0),(94, 1, 30, 0),(95, 1, 30, 0),(96, 1, 30, 0),(97, 1, 30, 0),(98, 1, 30, 0),(99, 1, 30, 0),(100, 1, 30, 0),(101, 1, 30, 0),(102, 1, 30, 0),(103, 1, 30, 0),(104, 1, 30, 0),(105, 1, 30, 0),(106, 1, 30, 0),(107, 1, 30, 0),(108, 1, 30, 0),(109, 1, 30, 0),(110, 1, 30, 0),(111, 1, 30, 0),(112, 1, 30, 0),(113, 1, 30, 0),(114, 1, 30, 0)");
            }
        } else {
            // Table doesn't exist, create it
            database.execSQL("CREATE TABLE surats_juz (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");
        }
    }

    // First rebuilds surats_juz. It then rewrites the type 2 supplication rows: the old favorite
    // and note values are collected under remapped ids, and one row is written for each entry of
    // the evening resource array.
    private final static Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // 1. Rebuild surats_juz properly
            rebuildSuratsJuz(database);

            // 2. Migration for supplication
            Cursor favorites = database.query("SELECT * FROM supplication WHERE type = " + 2 + " ORDER BY id");
            // Keyed by new id. Each value pairs the old favorite flag (first) with the old note
            // (second).
            HashMap<Integer, Pair<Integer,String>> map = new HashMap<>();
            // -1: old id without a new counterpart
            int[] newidtable = {6,-1,7,8,9,10,11,19,14,15,16,17,18,20,21,22,23};
            // newidtable is indexed by old id and holds the new id. Old id 0 becomes 6 and old id
            // 7 becomes 19, while old id 1 maps to -1 and is dropped. The cursor is put before the
            // first row so the loop starts at row one.
            favorites.moveToPosition(-1);
            while (favorites.moveToNext()) {
                int intid = favorites.getInt(favorites.getColumnIndex("id"));
                // Old ids below 0, or 17 and above, fall outside the table and are skipped.
                if ((intid >= 0) && (intid < newidtable.length)) {
                    intid = newidtable[intid];
                    if (intid != -1) {
                        int intfav = favorites.getInt(favorites.getColumnIndex("favorite"));
                        String note = favorites.getString(favorites.getColumnIndex("note"));
                        map.put(intid, new Pair<>(intfav, note));
                    }
                }
            }
            // Closed before the write loop, which issues its own statements on the same database.
            favorites.close();

            // The array length sets how many type 2 rows are written, with ids 0 to length-1. A
            // mapped new id at or beyond that length is never written.
            int[] evening = resources.getIntArray(R.array.evening_rentavia_numbers);
            for (int i = 0; i < evening.length; i++)
            {
                String note = null;
                int fav = 0;
                // Example: an old row with id 0 is stored under key 6, so index 6 here takes its
                // favorite and note. An index with no map entry gets favorite 0 and a null note.
                if (map.containsKey(i))
                {
                    note = map.get(i).second;
                    fav = map.get(i).first;
                }
                String query = "INSERT OR REPLACE INTO supplication (id, type, number, ref_number, favorite, note, last_update_date) VALUES (?, ?, ?, ?, ?, ?, ?)";
                // INSERT OR REPLACE overwrites any existing row with the same (id, type) key,
                // which is the supplication key set in MIGRATION_2_3. Both number and ref_number
                // take the array value, and last_update_date gets a fixed date string.
                database.execSQL(query, new Object[]{i, 2, evening[i], evening[i], fav, note, "2000-01-01"});
            }
        }
    };

    // No schema change from 3 to 4. Room still needs a Migration covering each step to upgrade
    // without data loss.
    private final static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Nothing to migrate
        }
    };

    // Creates progress and custom_rentavia if absent. It rebuilds notes and supplication by
    // create, copy, drop and rename, then prepares surats_juz and the other Quran tables.
    private final static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS progress (date TEXT NOT NULL PRIMARY KEY, fasted INTEGER NOT NULL DEFAULT 0, fajr INTEGER NOT NULL DEFAULT 0, duhr INTEGER NOT NULL DEFAULT 0, asr INTEGER NOT NULL DEFAULT 0, maghrib INTEGER NOT NULL DEFAULT 0, isha INTEGER NOT NULL DEFAULT 0, morning INTEGER NOT NULL DEFAULT 0, evening INTEGER NOT NULL DEFAULT 0, night INTEGER NOT NULL DEFAULT 0);");
            database.execSQL("CREATE TABLE IF NOT EXISTS custom_rentavia (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite INTEGER DEFAULT 0, text TEXT, counter INTEGER DEFAULT 0, ref_counter INTEGER DEFAULT 0, audio TEXT, last_update_date TEXT, note TEXT DEFAULT NULL)");
            // The copy names every column, so the old notes table must already have each of them
            // or the statement throws and the migration fails.
            database.execSQL("CREATE TABLE notes_new (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, is_built_in INTEGER NOT NULL DEFAULT 0, is_activated INTEGER NOT NULL DEFAULT 0, reminder_date INTEGER NOT NULL, reminder_hour INTEGER NOT NULL, reminder_hour_value TEXT DEFAULT NULL, reminder_date_value TEXT DEFAULT NULL, supplication INTEGER NOT NULL DEFAULT -1, surat INTEGER NOT NULL DEFAULT -1, type INTEGER NOT NULL DEFAULT 7, custom_field INTEGER NOT NULL DEFAULT 0)");
            database.execSQL("INSERT INTO notes_new (id, title, content, is_built_in, is_activated, reminder_date, reminder_hour, reminder_hour_value, reminder_date_value, supplication, surat, type, custom_field) SELECT id, title, content, is_built_in, is_activated, reminder_date, reminder_hour, reminder_hour_value, reminder_date_value, supplication, surat, type, custom_field FROM notes");
            database.execSQL("DROP TABLE notes");
            database.execSQL("ALTER TABLE notes_new RENAME TO notes");
            // The new composite key (id, type) lets one id appear once under each type. The copy
            // leaves out note, so every migrated row starts with a NULL note.
            database.execSQL("CREATE TABLE supplication_new (id INTEGER NOT NULL, ref_number INTEGER NOT NULL, number INTEGER NOT NULL, last_update_date TEXT, type INTEGER NOT NULL, note TEXT DEFAULT NULL, favorite INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id, type))");
            database.execSQL("INSERT INTO supplication_new (id, ref_number, number, last_update_date, type, favorite) SELECT id, ref_number, number, last_update_date, type, favorite FROM supplication");
            database.execSQL("DROP TABLE supplication");
            database.execSQL("ALTER TABLE supplication_new RENAME TO supplication");

            // The same copy-or-recreate steps as rebuildSuratsJuz. On a later upgrade from 4,
            // MIGRATION_4_5 runs them again on the already rebuilt table.
            if (tableExists(database, "surats_juz"))
            {
                try {
                    database.execSQL("CREATE TABLE surats_juz_new (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");
                    database.execSQL("INSERT INTO surats_juz_new (surat_number, aya, juz, is_new) SELECT surat_number, aya, juz, is_new FROM surats_juz");
                    database.execSQL("DROP TABLE surats_juz");
                    database.execSQL("ALTER TABLE surats_juz_new RENAME TO surats_juz");
                } catch (Exception e) {
                    database.execSQL("DROP TABLE IF EXISTS surats_juz");
                    database.execSQL("DROP TABLE IF EXISTS surats_juz_new");
                    database.execSQL("CREATE TABLE surats_juz (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");
                    database.execSQL("INSERT OR IGNORE INTO surats_juz (surat_number, aya, juz, is_new) VALUES (1, 1, 1, 1),(2, 1, 1, 0),(2, 142, 2, 1),(2, 253, 3, 1),(3, 1, 3, 0),(3, 93, 4, 1),(4, 1, 4, 0),(4, 24, 5, 1),(4, 148, 6, 1),(5, 1, 6, 0),(5, 82, 7, 1),(6, 1, 7, 0),(6, 111, 8, 1),(7, 1, 8, 0),(7, 88, 9, 1),(8, 1, 9, 0),(8, 41, 10, 1),(9, 1, 10, 0),(9, 93, 11, 1),(10, 1, 11, 0),(11, 1, 11, 0),(11, 6, 12, 1),(12, 1, 12, 0),(12, 53, 13, 1),(13, 1, 13, 0),(14, 1, 13, 0),(15, 1, 14, 1),(16, 1, 14, 0),(17, 1, 15, 1),(18, 1, 15, 0),(18, 75, 16, 1),(19, 1, 16, 0),(20, 1, 16, 0),(21, 1, 17, 1),(22, 1, 17, 0),(23, 1, 18, 1),(24, 1, 18, 0),(25, 1, 18, 0),(25, 21, 19, 1),(26, 1, 19, 0),(27, 1, 19, 0),(27, 56, 20, 1),(28, 1, 20, 0),(29, 1, 20, 0),(29, 46, 21, 1),(30, 1, 21, 0),(31, 1, 21, 0),(32, 1, 21, 0),(33, 1, 21, 0),(33, 31, 22, 1),(34, 1, 22, 0),(35, 1, 22, 0),(36, 1, 22, 0),(36, 28, 23, 1),(37, 1, 23, 0),(38, 1, 23, 0),(39, 1, 23, 0),(39, 32, 24, 1),(40, 1, 24, 0),(41, 1, 24, 0),(41, 47, 25, 1),(42, 1, 25, 0),(43, 1, 25, 0),(44, 1, 25, 0),(45, 1, 25, 0),(46, 1, 26, 1),(47, 1, 26, 0),(48, 1, 26, 0),(49, 1, 26, 0),(50, 1, 26, 0),(51, 1, 26, 0),(51, 31, 27, 1),(52, 1, 27, 0),(53, 1, 27, 0),(54, 1, 27, 0),(55, 1, 27, 0),(56, 1, 27, 0),(57, 1, 27, 0),(58, 1, 28, 1),(59, 1, 28, 0),(60, 1, 28, 0),(61, 1, 28, 0),(62, 1, 28, 0),(63, 1, 28, 0),(64, 1, 28, 0),(65, 1, 28, 0),(66, 1, 28, 0),(67, 1, 29, 1),(68, 1, 29, 0),(69, 1, 29, 0),(70, 1, 29, 0),(71, 1, 29, 0),(72, 1, 29, 0),(73, 1, 29, 0),(74, 1, 29, 0),(75, 1, 29, 0),(76, 1, 29, 0),(77, 1, 29, 0),(78, 1, 30, 1),(79, 1, 30, 0),(80, 1, 30, 0),(81, 1, 30, 0),(82, 1, 30, 0),(83, 1, 30, 0),(84, 1, 30, 0),(85, 1, 30, 0),(86, 1, 30, 0),(87, 1, 30, 0),(88, 1, 30, 0),(89, 1, 30, 0),(90, 1, 30, 0),(91, 1, 30, 0),(92, 1, 30, 0),(93, 1, 30, 0),(94, 1, 30, 0),(95, 1, 30, 0),(96, 1, 30, 0),(97, 1, 30, 0),(98, 1, 30, 0),(99, 1, 30, 0),(100, 1, 30, 0),(101, 1, 30, 0),(102, 1, 30, 0),(103, 1, 30, 0),(104, 1, 30, 0),(105, 1, 30, 0),(106, 1, 30, 0),(107, 1, 30, 0),(108, 1, 30, 0),(109, 1, 30, 0),(110, 1, 30, 0),(111, 1, 30, 0),(112, 1, 30, 0),(113, 1, 30, 0),(114, 1, 30, 0)");
                }
            }
            else
            {
                // When no surats_juz exists, it is created empty. The fixed rows are inserted only
                // on the failure path above.
                database.execSQL("CREATE TABLE surats_juz (surat_number INTEGER NOT NULL, aya INTEGER NOT NULL, juz INTEGER NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(surat_number, aya))");
            }

            // Each remaining table is created only if absent, so an existing one keeps its layout
            // and rows.
            if (!tableExists(database, "ayas_ar"))
            {
                database.execSQL("CREATE TABLE ayas_ar (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya TEXT, aya_number INTEGER, favorite INTEGER DEFAULT 0, note TEXT DEFAULT NULL)");
            }

            if (!tableExists(database, "surats"))
            {
                database.execSQL("CREATE TABLE surats (id INTEGER PRIMARY KEY, first_aya_id INTEGER, aya_count INTEGER, surat_order INTEGER, rukus INTEGER)");
            }

            if (!tableExists(database, "hizbs"))
            {
                database.execSQL("CREATE TABLE hizbs (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya_number INTEGER)");
            }

            if (!tableExists(database, "juz"))
            {
                database.execSQL("CREATE TABLE juz (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya INTEGER)");
            }

            if (!tableExists(database, "manzils"))
            {
                database.execSQL("CREATE TABLE manzils (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya_number INTEGER)");
            }

            if (!tableExists(database, "quarter"))
            {
                database.execSQL("CREATE TABLE quarter (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya INTEGER)");
            }

            if (!tableExists(database, "sajdas"))
            {
                database.execSQL("CREATE TABLE sajdas (id INTEGER PRIMARY KEY AUTOINCREMENT, surat_number INTEGER, aya_number INTEGER, type_sajda INTEGER)");
            }

            if (!tableExists(database, "tajweed"))
            {
                database.execSQL("CREATE TABLE tajweed (id INTEGER PRIMARY KEY AUTOINCREMENT, md5 TEXT DEFAULT NULL, md5_2 TEXT DEFAULT NULL)");
            }
        }
    };

    // No schema change from 1 to 2. The object lets Room chain an upgrade from version 1.
    private final static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Nothing to migrate
        }
    };

    // Matches tbl_name in sqlite_master, which holds the owning table's name for the table itself
    // and for its indexes and triggers. Returns true when at least one such row exists, and closes
    // the cursor on both paths.
    private static boolean tableExists(SupportSQLiteDatabase database, String tableName) {
        Cursor cursor = database.query("SELECT tbl_name FROM sqlite_master WHERE tbl_name = ?", new Object[]{tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    // Room picks each migration by its start and end versions, so array order does not set run
    // order. A file at version 1 runs 1→2, 2→3, 3→4 and 4→5 in turn.
    private static final Migration[] MIGRATIONS = new Migration[]{
            MIGRATION_4_5,
            MIGRATION_3_4,
            MIGRATION_2_3,
            MIGRATION_1_2,
    };

    // synchronized so that concurrent first calls build a single instance. resources is set only
    // once, from the first caller, and later Contexts never replace it.
    public static synchronized AppDatabase getInstance(Context context) {
        if (resources == null) resources = context.getResources();
        if (INSTANCE == null) {
            // The application context is passed so the instance does not keep the caller's
            // Context. Building does not open the file: migrations run on first open, by which
            // time resources is already set.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "database.db")
                    .addMigrations(MIGRATIONS)
                    .addCallback(new Callback() {
                        // Runs only when a new file is created. Room then makes the tables from
                        // the entity list and runs no migration, and this override adds nothing to
                        // the default.
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                        }
                    })
                    .build();
        }
        return INSTANCE;
    }

    // Accessors for the DAOs, whose implementations Room generates.
    public abstract AlarmDao alarmDao();

    public abstract SupplicationTypeDao supplicationTypeDao();

    public abstract SupplicationDao supplicationDao();

    public abstract AyaDao ayaDao();

    public abstract NoteDao noteDao();

    public abstract QuranCompletionDao quranCompletionDao();

    public abstract EntryDao entryDao();

    public abstract CustomSupplicationDao customSupplicationDao();
}

/*
 * Defines the SQLite schema of the app's Room database and hands out its data-access objects. The
 * open helper built in createOpenHelper creates sixteen tables when the file is first created,
 * drops them on a destructive migration, and after migrations compares each table's actual layout
 * with the expected one. The same sixteen table names appear in table creation, dropping,
 * invalidation tracking and clearAllTables, so a table that is added or renamed must be changed in
 * all four places and in the validation block. Each DAO getter builds its implementation on its
 * first call and then returns that one instance. It passes this database to the DAO, so all DAOs
 * share its connection and transactions.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind AppDatabase. It uses inherited state, such as mCallbacks and mDatabase,
 * and supplies schema creation, validation, invalidation tracking, table clearing and DAO
 * construction.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its getter first runs, and from then on holds the single
   * instance for this database. volatile lets the unlocked first read in a getter see an instance
   * that another thread has fully built.
   */
  private volatile NoteDao _noteDao;

  private volatile SupplicationDao _supplicationDao;

  private volatile SupplicationTypeDao _supplicationTypeDao;

  private volatile QuranCompletionDao _quranCompletionDao;

  private volatile EntryDao _entryDao;

  private volatile AlarmDao _alarmDao;

  private volatile AyaDao _ayaDao;

  private volatile CustomSupplicationDao _customSupplicationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives create, upgrade and open through this delegate. The 5 is the schema
    // version, so a stored database at a lower version goes through migrations, or through
    // dropAllTables and createAllTables when destructive migration is allowed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs once, when the database file is first created. IF NOT EXISTS keeps each statement
      // harmless if the table is already there. Column types, NOT NULL flags, defaults and key
      // positions here must match the TableInfo expectations in onValidateSchema exactly, or
      // validation fails after the next migration.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id key is AUTOINCREMENT and nullable, so inserting a null id makes SQLite assign the
        // next value. reminder_date and reminder_hour are NOT NULL with no default, so every
        // insert must supply them. The other NOT NULL columns fall back to 0, -1 or 7.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `content` TEXT, `is_built_in` INTEGER NOT NULL DEFAULT 0, `is_activated` INTEGER NOT NULL DEFAULT 0, `reminder_date` INTEGER NOT NULL, `reminder_hour` INTEGER NOT NULL, `reminder_hour_value` TEXT DEFAULT NULL, `reminder_date_value` TEXT DEFAULT NULL, `custom_field` INTEGER NOT NULL DEFAULT 0, `supplication` INTEGER NOT NULL DEFAULT -1, `surat` INTEGER NOT NULL DEFAULT -1, `type` INTEGER NOT NULL DEFAULT 7)");
        // Composite key (id, type): the same id may appear once per type. Rows (3, 1) and (3, 2)
        // can coexist, while a second (3, 1) conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `supplication` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `number` INTEGER NOT NULL, `ref_number` INTEGER NOT NULL, `favorite` INTEGER NOT NULL DEFAULT 0, `note` TEXT DEFAULT NULL, `last_update_date` TEXT, PRIMARY KEY(`id`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `supplication_type` (`id` INTEGER, `default_supplication` INTEGER, PRIMARY KEY(`id`))");
        // Every column is nullable. is_read defaults to 0 and is_ramadan to 1 when an insert
        // leaves them out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quran_completion` (`id` INTEGER, `surat_begin` INTEGER, `surat_end` INTEGER, `aya_begin` INTEGER, `aya_end` INTEGER, `is_read` INTEGER DEFAULT 0, `is_ramadan` INTEGER DEFAULT 1, PRIMARY KEY(`id`))");
        // One row per distinct date text. The nine tracking flags default to 0, so inserting only
        // a date gives a row with every flag cleared.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `progress` (`date` TEXT NOT NULL, `fasted` INTEGER NOT NULL DEFAULT 0, `fajr` INTEGER NOT NULL DEFAULT 0, `duhr` INTEGER NOT NULL DEFAULT 0, `asr` INTEGER NOT NULL DEFAULT 0, `maghrib` INTEGER NOT NULL DEFAULT 0, `isha` INTEGER NOT NULL DEFAULT 0, `morning` INTEGER NOT NULL DEFAULT 0, `evening` INTEGER NOT NULL DEFAULT 0, `night` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `surats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `first_aya_id` INTEGER, `aya_count` INTEGER, `surat_order` INTEGER, `rukus` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ayas_ar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` TEXT, `aya_number` INTEGER, `favorite` INTEGER DEFAULT 0, `note` TEXT DEFAULT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hizbs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `juz` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manzils` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quarter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sajdas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `surat_number` INTEGER, `aya_number` INTEGER, `type_sajda` INTEGER)");
        // Composite key (surat_number, aya) allows one juz row per aya position. All four columns
        // are NOT NULL with no default, so inserts must supply each one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `surats_juz` (`surat_number` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `juz` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`surat_number`, `aya`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tajweed` (`id` INTEGER, `md5` TEXT DEFAULT NULL, `md5_2` TEXT DEFAULT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_alarm` INTEGER, `type` INTEGER, `day_of_week` INTEGER DEFAULT -1)");
        // The table name differs from the CustomSupplication entity it is checked against in the
        // validation message below. favorite, counter and ref_counter default to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_rentavia` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `favorite` INTEGER DEFAULT 0, `text` TEXT, `counter` INTEGER DEFAULT 0, `ref_counter` INTEGER DEFAULT 0, `last_update_date` TEXT, `audio` TEXT, `note` TEXT DEFAULT NULL)");
        // The master table keeps a single row keyed 42. Its identity hash is read by
        // RoomOpenHelper on each open and compared with the hash passed to the helper's
        // constructor further down, so the two strings must stay equal. INSERT OR REPLACE keeps a
        // repeated run of this step from adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cc718f0cdd07ec0404ea4f44b0fbebf2')");
      }

      // Used on destructive migration. It removes all sixteen app tables but leaves
      // room_master_table, then notifies every registered callback. RoomOpenHelper then calls
      // createAllTables to rebuild an empty schema and rewrite the master row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The order of the drops does not matter, because no table here declares a foreign key.
        _db.execSQL("DROP TABLE IF EXISTS `notes`");
        _db.execSQL("DROP TABLE IF EXISTS `supplication`");
        _db.execSQL("DROP TABLE IF EXISTS `supplication_type`");
        _db.execSQL("DROP TABLE IF EXISTS `quran_completion`");
        _db.execSQL("DROP TABLE IF EXISTS `progress`");
        _db.execSQL("DROP TABLE IF EXISTS `surats`");
        _db.execSQL("DROP TABLE IF EXISTS `ayas_ar`");
        _db.execSQL("DROP TABLE IF EXISTS `hizbs`");
        _db.execSQL("DROP TABLE IF EXISTS `juz`");
        _db.execSQL("DROP TABLE IF EXISTS `manzils`");
        _db.execSQL("DROP TABLE IF EXISTS `quarter`");
        _db.execSQL("DROP TABLE IF EXISTS `sajdas`");
        _db.execSQL("DROP TABLE IF EXISTS `surats_juz`");
        _db.execSQL("DROP TABLE IF EXISTS `tajweed`");
        _db.execSQL("DROP TABLE IF EXISTS `alarms`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_rentavia`");
        // mCallbacks may be null when no callback was registered, so each loop over it is guarded.
        // The indexed loop reads the size once, before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a newly created file, so callbacks can seed rows into tables
      // that already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the open database in mDatabase and starts invalidation tracking before notifying
      // callbacks. A callback that writes or observes through this database therefore finds change
      // tracking already in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run. It removes FTS sync triggers so that migration SQL can alter
      // tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migration, since the schema above defines no FTS tables whose
      // triggers would need recreating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and reads the actual layout with
      // TableInfo.read. At the first table that differs, it returns a failure message naming the
      // table, its entity class, and both layouts. It returns success only when all sixteen match.
      // RoomOpenHelper treats a failed result as an invalid migration and aborts the open, so a
      // schema change without a matching migration shows up here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(13);
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // when not part of it), and default text. id is key position 1 but not NOT NULL, matching
        // its AUTOINCREMENT declaration in createAllTables.
        _columnsNotes.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("is_built_in", new TableInfo.Column("is_built_in", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("is_activated", new TableInfo.Column("is_activated", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("reminder_date", new TableInfo.Column("reminder_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("reminder_hour", new TableInfo.Column("reminder_hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "NULL" is the literal text that SQLite reports for DEFAULT NULL. It differs
        // from null, which means no default clause at all; reminder_date just above has null
        // because it declares none.
        _columnsNotes.put("reminder_hour_value", new TableInfo.Column("reminder_hour_value", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("reminder_date_value", new TableInfo.Column("reminder_date_value", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("custom_field", new TableInfo.Column("custom_field", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("supplication", new TableInfo.Column("supplication", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("surat", new TableInfo.Column("surat", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "7", TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table must have none either. An index
        // added to the table but not listed here makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        // TableInfo.read queries the stored layout of the named table. A table that does not exist
        // yields an info with no columns, which then fails the comparison.
        final TableInfo _existingNotes = TableInfo.read(_db, "notes");
        if (! _infoNotes.equals(_existingNotes)) {
          // Naming the entity class shows which mapping drifted when an open fails. The expected
          // and found layouts follow so they can be compared.
          return new RoomOpenHelper.ValidationResult(false, "notes(inc.com.youbo.dailysupplicationsarabic.main.entity.Note).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        final HashMap<String, TableInfo.Column> _columnsSupplication = new HashMap<String, TableInfo.Column>(7);
        // id and type carry key positions 1 and 2, following the order in PRIMARY KEY(`id`,
        // `type`).
        _columnsSupplication.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("ref_number", new TableInfo.Column("ref_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("note", new TableInfo.Column("note", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplication.put("last_update_date", new TableInfo.Column("last_update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSupplication = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSupplication = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSupplication = new TableInfo("supplication", _columnsSupplication, _foreignKeysSupplication, _indicesSupplication);
        final TableInfo _existingSupplication = TableInfo.read(_db, "supplication");
        if (! _infoSupplication.equals(_existingSupplication)) {
          return new RoomOpenHelper.ValidationResult(false, "supplication(inc.com.youbo.dailysupplicationsarabic.main.entity.Supplication).\n"
                  + " Expected:\n" + _infoSupplication + "\n"
                  + " Found:\n" + _existingSupplication);
        }
        // Both columns are nullable, including the id key, because the table declares id as a
        // plain INTEGER primary key without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSupplicationType = new HashMap<String, TableInfo.Column>(2);
        _columnsSupplicationType.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupplicationType.put("default_supplication", new TableInfo.Column("default_supplication", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSupplicationType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSupplicationType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSupplicationType = new TableInfo("supplication_type", _columnsSupplicationType, _foreignKeysSupplicationType, _indicesSupplicationType);
        final TableInfo _existingSupplicationType = TableInfo.read(_db, "supplication_type");
        if (! _infoSupplicationType.equals(_existingSupplicationType)) {
          return new RoomOpenHelper.ValidationResult(false, "supplication_type(inc.com.youbo.dailysupplicationsarabic.main.entity.SupplicationType).\n"
                  + " Expected:\n" + _infoSupplicationType + "\n"
                  + " Found:\n" + _existingSupplicationType);
        }
        // The defaults 0 for is_read and 1 for is_ramadan must match the DEFAULT clauses in
        // createAllTables. Changing either literal in only one place makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsQuranCompletion = new HashMap<String, TableInfo.Column>(7);
        _columnsQuranCompletion.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("surat_begin", new TableInfo.Column("surat_begin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("surat_end", new TableInfo.Column("surat_end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("aya_begin", new TableInfo.Column("aya_begin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("aya_end", new TableInfo.Column("aya_end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("is_read", new TableInfo.Column("is_read", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranCompletion.put("is_ramadan", new TableInfo.Column("is_ramadan", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuranCompletion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuranCompletion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuranCompletion = new TableInfo("quran_completion", _columnsQuranCompletion, _foreignKeysQuranCompletion, _indicesQuranCompletion);
        final TableInfo _existingQuranCompletion = TableInfo.read(_db, "quran_completion");
        if (! _infoQuranCompletion.equals(_existingQuranCompletion)) {
          return new RoomOpenHelper.ValidationResult(false, "quran_completion(inc.com.youbo.dailysupplicationsarabic.main.entity.QuranCompletion).\n"
                  + " Expected:\n" + _infoQuranCompletion + "\n"
                  + " Found:\n" + _existingQuranCompletion);
        }
        // date is the only key column, and the only TEXT key among these tables. The remaining
        // nine flags are NOT NULL with a default of 0.
        final HashMap<String, TableInfo.Column> _columnsProgress = new HashMap<String, TableInfo.Column>(10);
        _columnsProgress.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("fasted", new TableInfo.Column("fasted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("fajr", new TableInfo.Column("fajr", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("duhr", new TableInfo.Column("duhr", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("asr", new TableInfo.Column("asr", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("maghrib", new TableInfo.Column("maghrib", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("isha", new TableInfo.Column("isha", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("morning", new TableInfo.Column("morning", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("evening", new TableInfo.Column("evening", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProgress.put("night", new TableInfo.Column("night", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgress = new TableInfo("progress", _columnsProgress, _foreignKeysProgress, _indicesProgress);
        final TableInfo _existingProgress = TableInfo.read(_db, "progress");
        if (! _infoProgress.equals(_existingProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "progress(inc.com.youbo.dailysupplicationsarabic.main.entity.Progress).\n"
                  + " Expected:\n" + _infoProgress + "\n"
                  + " Found:\n" + _existingProgress);
        }
        // Same nullable AUTOINCREMENT id as notes. The four counters have no defaults, so rows
        // inserted without them hold NULL.
        final HashMap<String, TableInfo.Column> _columnsSurats = new HashMap<String, TableInfo.Column>(5);
        _columnsSurats.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurats.put("first_aya_id", new TableInfo.Column("first_aya_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurats.put("aya_count", new TableInfo.Column("aya_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurats.put("surat_order", new TableInfo.Column("surat_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurats.put("rukus", new TableInfo.Column("rukus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSurats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSurats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSurats = new TableInfo("surats", _columnsSurats, _foreignKeysSurats, _indicesSurats);
        final TableInfo _existingSurats = TableInfo.read(_db, "surats");
        if (! _infoSurats.equals(_existingSurats)) {
          return new RoomOpenHelper.ValidationResult(false, "surats(inc.com.youbo.dailysupplicationsarabic.main.entity.Surat).\n"
                  + " Expected:\n" + _infoSurats + "\n"
                  + " Found:\n" + _existingSurats);
        }
        // favorite defaults to 0 and note to NULL, the same pair of defaults as supplication and
        // custom_rentavia. Here neither column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAyasAr = new HashMap<String, TableInfo.Column>(6);
        _columnsAyasAr.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAyasAr.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAyasAr.put("aya", new TableInfo.Column("aya", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAyasAr.put("aya_number", new TableInfo.Column("aya_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAyasAr.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAyasAr.put("note", new TableInfo.Column("note", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAyasAr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAyasAr = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAyasAr = new TableInfo("ayas_ar", _columnsAyasAr, _foreignKeysAyasAr, _indicesAyasAr);
        final TableInfo _existingAyasAr = TableInfo.read(_db, "ayas_ar");
        if (! _infoAyasAr.equals(_existingAyasAr)) {
          return new RoomOpenHelper.ValidationResult(false, "ayas_ar(inc.com.youbo.dailysupplicationsarabic.main.entity.Aya).\n"
                  + " Expected:\n" + _infoAyasAr + "\n"
                  + " Found:\n" + _existingAyasAr);
        }
        // hizbs and manzils name their position column aya_number, while juz and quarter use aya.
        // Each expected map must keep whatever name its table declares.
        final HashMap<String, TableInfo.Column> _columnsHizbs = new HashMap<String, TableInfo.Column>(3);
        _columnsHizbs.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHizbs.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHizbs.put("aya_number", new TableInfo.Column("aya_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHizbs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHizbs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHizbs = new TableInfo("hizbs", _columnsHizbs, _foreignKeysHizbs, _indicesHizbs);
        final TableInfo _existingHizbs = TableInfo.read(_db, "hizbs");
        if (! _infoHizbs.equals(_existingHizbs)) {
          return new RoomOpenHelper.ValidationResult(false, "hizbs(inc.com.youbo.dailysupplicationsarabic.main.entity.Hizb).\n"
                  + " Expected:\n" + _infoHizbs + "\n"
                  + " Found:\n" + _existingHizbs);
        }
        final HashMap<String, TableInfo.Column> _columnsJuz = new HashMap<String, TableInfo.Column>(3);
        _columnsJuz.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJuz.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJuz.put("aya", new TableInfo.Column("aya", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJuz = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJuz = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJuz = new TableInfo("juz", _columnsJuz, _foreignKeysJuz, _indicesJuz);
        final TableInfo _existingJuz = TableInfo.read(_db, "juz");
        if (! _infoJuz.equals(_existingJuz)) {
          return new RoomOpenHelper.ValidationResult(false, "juz(inc.com.youbo.dailysupplicationsarabic.main.entity.Juz).\n"
                  + " Expected:\n" + _infoJuz + "\n"
                  + " Found:\n" + _existingJuz);
        }
        final HashMap<String, TableInfo.Column> _columnsManzils = new HashMap<String, TableInfo.Column>(3);
        _columnsManzils.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManzils.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManzils.put("aya_number", new TableInfo.Column("aya_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManzils = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManzils = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManzils = new TableInfo("manzils", _columnsManzils, _foreignKeysManzils, _indicesManzils);
        final TableInfo _existingManzils = TableInfo.read(_db, "manzils");
        if (! _infoManzils.equals(_existingManzils)) {
          return new RoomOpenHelper.ValidationResult(false, "manzils(inc.com.youbo.dailysupplicationsarabic.main.entity.Manzil).\n"
                  + " Expected:\n" + _infoManzils + "\n"
                  + " Found:\n" + _existingManzils);
        }
        final HashMap<String, TableInfo.Column> _columnsQuarter = new HashMap<String, TableInfo.Column>(3);
        _columnsQuarter.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuarter.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuarter.put("aya", new TableInfo.Column("aya", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuarter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuarter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuarter = new TableInfo("quarter", _columnsQuarter, _foreignKeysQuarter, _indicesQuarter);
        final TableInfo _existingQuarter = TableInfo.read(_db, "quarter");
        if (! _infoQuarter.equals(_existingQuarter)) {
          return new RoomOpenHelper.ValidationResult(false, "quarter(inc.com.youbo.dailysupplicationsarabic.main.entity.Quarter).\n"
                  + " Expected:\n" + _infoQuarter + "\n"
                  + " Found:\n" + _existingQuarter);
        }
        // Adds a nullable type_sajda column to the same three columns that hizbs has; none has a
        // default.
        final HashMap<String, TableInfo.Column> _columnsSajdas = new HashMap<String, TableInfo.Column>(4);
        _columnsSajdas.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSajdas.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSajdas.put("aya_number", new TableInfo.Column("aya_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSajdas.put("type_sajda", new TableInfo.Column("type_sajda", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSajdas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSajdas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSajdas = new TableInfo("sajdas", _columnsSajdas, _foreignKeysSajdas, _indicesSajdas);
        final TableInfo _existingSajdas = TableInfo.read(_db, "sajdas");
        if (! _infoSajdas.equals(_existingSajdas)) {
          return new RoomOpenHelper.ValidationResult(false, "sajdas(inc.com.youbo.dailysupplicationsarabic.main.entity.Sajda).\n"
                  + " Expected:\n" + _infoSajdas + "\n"
                  + " Found:\n" + _existingSajdas);
        }
        // Key positions 1 and 2 follow PRIMARY KEY(`surat_number`, `aya`). Every column is NOT
        // NULL, unlike the nullable single-key tables above.
        final HashMap<String, TableInfo.Column> _columnsSuratsJuz = new HashMap<String, TableInfo.Column>(4);
        _columnsSuratsJuz.put("surat_number", new TableInfo.Column("surat_number", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuratsJuz.put("aya", new TableInfo.Column("aya", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuratsJuz.put("juz", new TableInfo.Column("juz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuratsJuz.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuratsJuz = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuratsJuz = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSuratsJuz = new TableInfo("surats_juz", _columnsSuratsJuz, _foreignKeysSuratsJuz, _indicesSuratsJuz);
        final TableInfo _existingSuratsJuz = TableInfo.read(_db, "surats_juz");
        if (! _infoSuratsJuz.equals(_existingSuratsJuz)) {
          return new RoomOpenHelper.ValidationResult(false, "surats_juz(inc.com.youbo.dailysupplicationsarabic.main.entity.SuratJuz).\n"
                  + " Expected:\n" + _infoSuratsJuz + "\n"
                  + " Found:\n" + _existingSuratsJuz);
        }
        // All three columns are nullable, and only id belongs to the key. Both TEXT columns expect
        // the literal default "NULL".
        final HashMap<String, TableInfo.Column> _columnsTajweed = new HashMap<String, TableInfo.Column>(3);
        _columnsTajweed.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTajweed.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsTajweed.put("md5_2", new TableInfo.Column("md5_2", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTajweed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTajweed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTajweed = new TableInfo("tajweed", _columnsTajweed, _foreignKeysTajweed, _indicesTajweed);
        final TableInfo _existingTajweed = TableInfo.read(_db, "tajweed");
        if (! _infoTajweed.equals(_existingTajweed)) {
          return new RoomOpenHelper.ValidationResult(false, "tajweed(inc.com.youbo.dailysupplicationsarabic.main.entity.Tajweed).\n"
                  + " Expected:\n" + _infoTajweed + "\n"
                  + " Found:\n" + _existingTajweed);
        }
        // day_of_week defaults to -1 in both places, so a row inserted without a day reads back as
        // -1 rather than NULL.
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(4);
        _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("id_alarm", new TableInfo.Column("id_alarm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("day_of_week", new TableInfo.Column("day_of_week", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
        if (! _infoAlarms.equals(_existingAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms(inc.com.youbo.dailysupplicationsarabic.main.entity.Alarm).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // Eight expected columns, all nullable, with the id key again nullable for AUTOINCREMENT.
        // counter and ref_counter default to 0.
        final HashMap<String, TableInfo.Column> _columnsCustomRentavia = new HashMap<String, TableInfo.Column>(8);
        _columnsCustomRentavia.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("counter", new TableInfo.Column("counter", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("ref_counter", new TableInfo.Column("ref_counter", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("last_update_date", new TableInfo.Column("last_update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("audio", new TableInfo.Column("audio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRentavia.put("note", new TableInfo.Column("note", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomRentavia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomRentavia = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomRentavia = new TableInfo("custom_rentavia", _columnsCustomRentavia, _foreignKeysCustomRentavia, _indicesCustomRentavia);
        final TableInfo _existingCustomRentavia = TableInfo.read(_db, "custom_rentavia");
        if (! _infoCustomRentavia.equals(_existingCustomRentavia)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_rentavia(inc.com.youbo.dailysupplicationsarabic.main.entity.CustomSupplication).\n"
                  + " Expected:\n" + _infoCustomRentavia + "\n"
                  + " Found:\n" + _existingCustomRentavia);
        }
        // Reached only after all sixteen comparisons pass. A success result carries a null
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cc718f0cdd07ec0404ea4f44b0fbebf2", "dee1abe2ee39a709108118fc5a5c35a0");
    // The file name comes from the Room configuration, and a null name gives an in-memory
    // database. The callback above is what lets RoomOpenHelper run create, upgrade and open for
    // this file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory set in the Room configuration builds the actual helper, so a different SQLite
    // implementation can be supplied there without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the sixteen tables whose writes notify observers. The empty maps mean that no FTS shadow
   * tables and no views feed the tracker. A table left out of this list cannot be observed for
   * changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes","supplication","supplication_type","quran_completion","progress","surats","ayas_ar","hizbs","juz","manzils","quarter","sajdas","surats_juz","tajweed","alarms","custom_rentavia");
  }

  /**
   * Empties every table in one transaction, then checkpoints the write-ahead log and vacuums so
   * that freed space goes back to the file system. On the main thread it fails through
   * assertNotMainThread, unless main-thread queries were allowed when the database was built.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through the database class rather than through _db lets the
      // invalidation tracker sync its triggers before the deletes.
      super.beginTransaction();
      // Deleting rows instead of dropping tables keeps every table and the master hash in place,
      // so the schema still validates on the next open.
      _db.execSQL("DELETE FROM `notes`");
      _db.execSQL("DELETE FROM `supplication`");
      _db.execSQL("DELETE FROM `supplication_type`");
      _db.execSQL("DELETE FROM `quran_completion`");
      _db.execSQL("DELETE FROM `progress`");
      _db.execSQL("DELETE FROM `surats`");
      _db.execSQL("DELETE FROM `ayas_ar`");
      _db.execSQL("DELETE FROM `hizbs`");
      _db.execSQL("DELETE FROM `juz`");
      _db.execSQL("DELETE FROM `manzils`");
      _db.execSQL("DELETE FROM `quarter`");
      _db.execSQL("DELETE FROM `sajdas`");
      _db.execSQL("DELETE FROM `surats_juz`");
      _db.execSQL("DELETE FROM `tajweed`");
      _db.execSQL("DELETE FROM `alarms`");
      _db.execSQL("DELETE FROM `custom_rentavia`");
      // If any DELETE throws, this line is skipped and endTransaction rolls every deletion back,
      // leaving all tables as they were.
      super.setTransactionSuccessful();
    } finally {
      // The cleanup below runs whether the deletes succeeded or failed.
      super.endTransaction();
      // A FULL checkpoint copies logged pages into the main database file. The cursor is closed at
      // once, because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when the caller had an outer
      // transaction that is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The fast path returns an existing DAO without locking, and the
   * synchronized block checks again, so two racing threads still create only one NoteDao_Impl.
   */
  @Override
  public NoteDao noteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, locking on this database object. Every DAO getter shares
   * that one monitor, so first calls to different getters run one after another for a moment.
   */
  @Override
  public EntryDao entryDao() {
    if (_entryDao != null) {
      return _entryDao;
    } else {
      synchronized(this) {
        if(_entryDao == null) {
          _entryDao = new EntryDao_Impl(this);
        }
        return _entryDao;
      }
    }
  }

  /**
   * The instance receives this database, so its queries go through the shared open helper and
   * transactions.
   */
  @Override
  public QuranCompletionDao quranCompletionDao() {
    if (_quranCompletionDao != null) {
      return _quranCompletionDao;
    } else {
      synchronized(this) {
        if(_quranCompletionDao == null) {
          _quranCompletionDao = new QuranCompletionDao_Impl(this);
        }
        return _quranCompletionDao;
      }
    }
  }

  /**
   * Returning inside the synchronized block reads the field after the null check, so a thread that
   * lost the race returns the winner's instance.
   */
  @Override
  public SupplicationDao supplicationDao() {
    if (_supplicationDao != null) {
      return _supplicationDao;
    } else {
      synchronized(this) {
        if(_supplicationDao == null) {
          _supplicationDao = new SupplicationDao_Impl(this);
        }
        return _supplicationDao;
      }
    }
  }

  /**
   * Nothing in this class resets the field once it is set, so later calls always take the unlocked
   * branch.
   */
  @Override
  public SupplicationTypeDao supplicationTypeDao() {
    if (_supplicationTypeDao != null) {
      return _supplicationTypeDao;
    } else {
      synchronized(this) {
        if(_supplicationTypeDao == null) {
          _supplicationTypeDao = new SupplicationTypeDao_Impl(this);
        }
        return _supplicationTypeDao;
      }
    }
  }

  /**
   * AyaDao_Impl is constructed only on the first call to this getter, not when the database opens.
   */
  @Override
  public AyaDao ayaDao() {
    if (_ayaDao != null) {
      return _ayaDao;
    } else {
      synchronized(this) {
        if(_ayaDao == null) {
          _ayaDao = new AyaDao_Impl(this);
        }
        return _ayaDao;
      }
    }
  }

  /**
   * Safe publication here depends on the matching field being volatile. Without it, the unlocked
   * read could see a partly built instance.
   */
  @Override
  public AlarmDao alarmDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }

  /**
   * Same lazy pattern as the other getters, giving one CustomSupplicationDao_Impl per database
   * object.
   */
  @Override
  public CustomSupplicationDao customSupplicationDao() {
    if (_customSupplicationDao != null) {
      return _customSupplicationDao;
    } else {
      synchronized(this) {
        if(_customSupplicationDao == null) {
          _customSupplicationDao = new CustomSupplicationDao_Impl(this);
        }
        return _customSupplicationDao;
      }
    }
  }
}

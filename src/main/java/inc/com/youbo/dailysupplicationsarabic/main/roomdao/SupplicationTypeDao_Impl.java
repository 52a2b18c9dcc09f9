/*
 * Room-generated implementation of the DAO's insert. The constructor builds one insertion adapter
 * that holds the INSERT OR REPLACE statement. Each insert call binds an entity's two columns and
 * runs the statement in a transaction on the shared database.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import core.app.data.local.db.entity.CustomSupplication2;

/**
 * Room DAO implementation for `supplication_type`. The write runs in its own transaction.
 */
public final class SupplicationTypeDao_Impl extends SupplicationTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomSupplication2> __insertionAdapterOfCustomSupplication2;

  public SupplicationTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomSupplication2 = new EntityInsertionAdapter<CustomSupplication2>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `supplication_type` (`id`,`default_supplication`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSupplication2 value) {
        // Placeholders are 1-based: 1 is id and 2 is default_supplication. A null boxed field is
        // bound as SQL NULL instead of being unboxed, which would throw.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }

        if (value.defaultSupplication == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.defaultSupplication);
        }
      }
    };
  }

  @Override
  public void insert(CustomSupplication2 supplicationType) {
    __db.assertNotSuspendingTransaction();
    // If the insertion throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomSupplication2.insert(supplicationType);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

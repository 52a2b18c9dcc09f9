/*
 * Reads supplications through SupplicationDao as LiveData and queues counter resets, favorite
 * changes, count updates and completed-count saves on one background thread, so writes apply in
 * call order. Each instance caches the unfiltered favorites query and one filtered query.
 * saveCompletedCount reads the completed count and writes it to EntryDao within a single task.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.app.data.local.db.entity.Supplication;

import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.EntryDao;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.SupplicationDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CounterViewModel extends AndroidViewModel {

    private SupplicationDao recordDao;
    private EntryDao entryDao;
    private ExecutorService executor;
    /**
     * Created on first use and then reused, so every observer of getRentavia shares one query.
     */
    private LiveData<List<Supplication>> cachedRecords = null;
    /**
     * Single-slot cache for getRentavia(int): only the most recently requested type is kept.
     */
    private LiveData<List<Supplication>> cachedFilteredRecords = null;
    private int cachedFilteredType;

    public CounterViewModel(@NonNull Application application) {
        super(application);
        recordDao = AppDatabase.getInstance(application).supplicationDao();
        entryDao = AppDatabase.getInstance(application).entryDao();
        executor = Executors.newSingleThreadExecutor();
    }

    public LiveData<List<Supplication>> getRentavia() {
        if (cachedRecords == null) {
            cachedRecords = recordDao.getFavorites();
        }
        return cachedRecords;
    }

    public void resetCounters(final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordDao.resetNumbersForTypeToday(type);
            }
        });
    }

    public void resetCountersIfNewDay() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordDao.resetNumbersIfNewDay();
            }
        });
    }

    public LiveData<List<Supplication>> getRentavia(int type) {
        // The null check covers the first call even when type equals 0, the default value of
        // cachedFilteredType. Asking for type 2, then 3, then 2 again builds a new query each
        // time.
        if (cachedFilteredRecords == null || cachedFilteredType != type) {
            cachedFilteredType = type;
            cachedFilteredRecords = recordDao.getByType(type);
        }
        return cachedFilteredRecords;
    }

    public void setFavorite(final Supplication supplication, final int favorite) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordDao.setFavorite(supplication.id, supplication.type, favorite);
            }
        });
    }


    /**
     * id, type and number are passed through as given, with no range check here.
     */
    public void updateCounters(final int id, final int type, final int number) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                recordDao.updateNumberToday(id, type, number);
            }
        });
    }

    public void saveCompletedCount(final int type, final String date) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Counting and inserting in one task means any update queued earlier on this
                // executor, such as updateCounters, is applied before the count is read.
                int completedCount = recordDao.countCompletedOnDate(type, date);

                entryDao.insertRecord(completedCount, type, date);
            }
        });
    }
}

/*
 * Gives the UI the dated entries as LiveData from EntryDao and queues both writes, saveEntry and
 * saveEntryFlag, on one background thread. The writes therefore apply in call order, off the main
 * thread, without blocking the caller.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.app.data.local.db.entity.DatedEntry;

import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.EntryDao;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarEntryViewModel extends AndroidViewModel {

    private EntryDao recordDao;
    private ExecutorService executor;

    public CalendarEntryViewModel(@NonNull Application application) {
        super(application);
        AppDatabase db = AppDatabase.getInstance(application);
        recordDao = db.entryDao();
        executor = Executors.newSingleThreadExecutor();
    }

    public void saveEntry(final int entryId, final Date date, final DatedEntry entry) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The arguments go to EntryDao unchanged; none of them is checked here.
                recordDao.saveEntry(entryId, date, entry);
            }
        });
    }

    public void saveEntryFlag(final boolean checked, final Date date, final DatedEntry entry) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordDao.saveEntryFlag(checked, date, entry);
            }
        });
    }

    public LiveData<List<DatedEntry>> getEntries() {
        // Each call returns whatever EntryDao.getEntries returns; nothing is cached here.
        return recordDao.getEntries();
    }
}

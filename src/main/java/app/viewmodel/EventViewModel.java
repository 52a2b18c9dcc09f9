/*
 * Wraps CustomSupplicationDao. allEvents hands back its LiveData, while insert, update, delete,
 * counter reset and counter update each queue one DAO call on a single background thread. Those
 * calls therefore run off the main thread, in the order they were made.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.app.data.local.db.entity.CustomSupplication;

import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.CustomSupplicationDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventViewModel extends AndroidViewModel {

    private CustomSupplicationDao eventDao;
    private ExecutorService executor;

    public EventViewModel(@NonNull Application application) {
        super(application);
        AppDatabase db = AppDatabase.getInstance(application);
        eventDao = db.customSupplicationDao();
        executor = Executors.newSingleThreadExecutor();
    }

    public void insertEvent(final CustomSupplication event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Returns nothing, so the caller gets no generated id and no signal when the
                // insert completes.
                eventDao.insert(event);
            }
        });
    }

    public void updateEvent(final CustomSupplication event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventDao.update(event);
            }
        });
    }

    public void deleteEvent(final CustomSupplication event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventDao.delete(event);
            }
        });
    }

    public LiveData<List<CustomSupplication>> allEvents() {
        return eventDao.getAllRentavia();
    }

    public void resetCounters() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Resets every counter, with no date test.
                eventDao.resetCounters();
            }
        });
    }

    public void resetCountersIfOutdated() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike resetCounters, this leaves it to the DAO to decide which counters are
                // outdated.
                eventDao.resetCountersIfOutdated();
            }
        });
    }

    /**
     * id and counter are passed through unchecked to the DAO.
     */
    public void updateCounter(final int id, final int counter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventDao.updateCounter(id, counter);
            }
        });
    }
}

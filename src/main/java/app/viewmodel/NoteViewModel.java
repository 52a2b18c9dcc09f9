package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.AyaRow;

import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AyaDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads are LiveData taken straight from AyaDao, with no caching. The only write, updateAya, runs
 * on a single-thread executor off the main thread.
 */
public class NoteViewModel extends AndroidViewModel {

    private AyaDao ayaDao;
    private ExecutorService executor;

    public NoteViewModel(@NonNull Application application) {
        super(application);
        AppDatabase db = AppDatabase.getInstance(application);
        ayaDao = db.ayaDao();
        executor = Executors.newSingleThreadExecutor();
    }

    public LiveData<List<Aya>> getBookmarks() {
        return ayaDao.getFavoriteOrNotedAyasLive();
    }

    public LiveData<List<AyaRow>> getJuz() {
        return ayaDao.getJuzLive();
    }

    public LiveData<List<Aya>> getSuratAyas(int surat) {
        return ayaDao.getSuratAyasLive(surat);
    }

    /**
     * Writes the whole Aya back through AyaDao.updateAya. Successive saves apply in call order.
     */
    public void updateAya(final Aya aya) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ayaDao.updateAya(aya);
            }
        });
    }
}

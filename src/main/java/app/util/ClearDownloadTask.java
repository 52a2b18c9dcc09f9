package app.util;

import android.os.AsyncTask;
import android.widget.Toast;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Class used to clear a folder in background on non UI thread
 */

public class ClearDownloadTask extends AsyncTask<Void, Void, Boolean> {

    // Use WeakReference to activity
    private WeakReference<StartupActivity> activity = null;

    /**
     * The activity is held weakly, so the running task does not keep a destroyed activity alive.
     */
    public ClearDownloadTask(StartupActivity mainActivity) {
        setActivity(mainActivity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (activity.get() != null) {
            try {
                FileUtils.clearDirectory(new File(FileUtils.getAudioDirectory(activity.get())));
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        // null when the activity was already gone; a cleared weak reference stays cleared, so
        // onPostExecute never unboxes this null.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        // Show feedback depending on the result
        if (activity.get() != null && successful) {
            activity.get().showToast(activity.get().getResources().getString(R.string.clear_download_success), Toast.LENGTH_SHORT);
        }
    }

    // Set activity reference new one
    private void setActivity(StartupActivity mainActivity) {
        this.activity = new WeakReference<>(mainActivity);
    }
}

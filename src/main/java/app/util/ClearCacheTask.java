/*
 * Empties the audio cache directory on a background thread and, on success, shows a short toast
 * through the StartupActivity. The activity is held weakly so the task does not keep it alive;
 * doInBackground returns null when it is already gone, false when clearing throws IOException, and
 * true otherwise.
 */
package app.util;

import android.os.AsyncTask;
import android.widget.Toast;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

/* Task that clears the audio cache*/
public class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

	private WeakReference<StartupActivity> activityRef = null;
	
	public ClearCacheTask(StartupActivity act) {
		super();
		setActivity(act);
	}

    @Override
    protected Boolean doInBackground(Void... params) {
	    if (activityRef.get() != null) {
		    try {
			    FileUtils.clearDirectory(FileUtils.getAudioCacheDirectory(activityRef.get()));
		    } catch (IOException e) {
			    return false;
		    }
	    } else {
		    return null;
	    }
	    return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
	    // The toast appears only for a true result while the activity still exists.
	    if (activityRef.get() != null && result) {
		    activityRef.get().showToast(activityRef.get().getResources().getString(R.string.clear_cache_success),
				    Toast.LENGTH_SHORT);
	    }
    }
	
	private void setActivity(StartupActivity act) {
		activityRef = new WeakReference<>(act);
	}
}

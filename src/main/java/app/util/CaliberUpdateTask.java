/*
 * Runs a full notification reschedule off the UI thread for a startup activity held only weakly,
 * so the task cannot keep a finished activity alive, then shows a success toast when asked to and
 * when the activity still exists.
 */
package app.util;

import android.os.AsyncTask;
import android.widget.Toast;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;

import java.lang.ref.WeakReference;

public class CaliberUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<StartupActivity> activityRef;
    private boolean showMessage;

    public CaliberUpdateTask(StartupActivity activity, boolean show) {
        activityRef = new WeakReference<>(activity);
        showMessage = show;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Null rather than false means the activity was gone, and onPostExecute then skips the
        // toast.
        if (activityRef.get() == null) return null;
        AppUtils.rescheduleAllNotifications(activityRef.get(), true, false, false);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean state) {
        if (!showMessage || activityRef.get() == null || state == null || !state) return;
        activityRef.get().showToast(activityRef.get().getResources().getString(R.string.notifications_other_caliber_success), Toast.LENGTH_SHORT);
    }
}

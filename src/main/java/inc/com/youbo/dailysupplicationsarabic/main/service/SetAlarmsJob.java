package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Re-creates alarms from a scheduled job, off the main thread.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SetAlarmsJob extends JobService {

    /**
     * Starts the thread that initializes alarms.
     *
     * @param params Jobs parameters
     * @return {@code true}
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        // Returning true tells the scheduler the work continues on another thread and will end
        // with jobFinished.
        new InitAlarmsTask(this, params).execute();

        return true;
    }

    /**
     * Ask the job to be rescheduled
     *
     * @param params Jobs parameters
     * @return {@code true}
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks for the job to be rescheduled if the system stops it early.
        return true;
    }

    /**
     * Initializes alarms when that task is executed.
     */
    private static class InitAlarmsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Alarm Job service.
         */
        private WeakReference<SetAlarmsJob> service;

        /**
         * Job associated with this service.
         */
        private JobParameters params;

        /**
         * CONSTRUCTOR.
         *
         * @param service Job service
         * @param params  Jobs parameters
         */
        InitAlarmsTask(SetAlarmsJob service, JobParameters params) {
            // Weak reference so the task does not keep the service alive.
            this.service = new WeakReference<>(service);
            this.params = params;
        }

        /**
         * Initializes alarms.
         *
         * @param voids NONE
         * @return {@code true} if everything went Ok, {@code null} otherwise
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            if (service.get() != null) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service.get());

                boolean initRentavia = preferences.getBoolean("INIT_RENTAVIA", true);
                boolean initNotes = preferences.getBoolean("INIT_NOTES", true);

                // Alarms are set only once both init flags are false. Both default to true. Any
                // exception is swallowed and still reported as success.
                if (!initRentavia && !initNotes) {
                    try {
                        AppUtils.rescheduleAllNotifications(service.get(), true, false, true);
                    } catch (Exception ignored) {
                    }
                }

                return true;
            }

            return null;
        }

        /**
         * Tells the system that the job is finished.
         *
         * @param result {@code true} if everything went Ok, {@code null} otherwise
         */
        @Override
        protected void onPostExecute(Boolean result) {

            // A null result means the service was gone, so jobFinished is not called. false means
            // no reschedule.
            if (result != null && result && service.get() != null) {
                service.get().jobFinished(params, false);
            }

        }
    }

}

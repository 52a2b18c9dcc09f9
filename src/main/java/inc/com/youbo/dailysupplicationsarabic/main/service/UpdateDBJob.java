/*
 * Runs as a scheduled job that reads the server's database version. If the Quran databases were
 * downloaded before and the server's version is newer, it downloads them again and saves that
 * version for the next comparison. The work runs on a new thread because job callbacks arrive on
 * the main thread. Returning true tells the system the job keeps running until jobFinished is
 * called.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.preference.PreferenceManager;

import app.util.QuranFiles;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Daily job: downloads the Quran databases again when the server has a newer version.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UpdateDBJob extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdateDBJob.this);
                Integer remoteDbVersion = QuranFiles.fetchRemoteDbVersion(UpdateDBJob.this);
                // The checks run in order and stop at the first false. Boolean.TRUE.equals counts
                // a null download result as failure.
                if (prefs.getBoolean("PREF_QURAN_DOWNLOADED", false) && QuranFiles.isNewerDbVersion(prefs, remoteDbVersion)
                        && Boolean.TRUE.equals(QuranFiles.downloadDatabases(UpdateDBJob.this, getString(R.string.server_host)))) {
                    prefs.edit().putBoolean("PREF_QURAN_DOWNLOADED", true).apply();
                    QuranFiles.saveDbVersion(prefs, remoteDbVersion);
                }
                // Reached on every path, with false so a finished run is not rescheduled.
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}

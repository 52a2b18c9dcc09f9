/*
 * Registers two daily, persisted periodic jobs with JobScheduler: UpdateDBJob under id 15, which
 * needs any network connection, and SetAlarmsJob under id 12, which has no network constraint.
 * Each method first asks isJobPending, so repeated calls do not schedule a job that is already
 * registered. The two ids must stay distinct, since each pending check looks up a job only by its
 * id.
 */
package app.util;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import inc.com.youbo.dailysupplicationsarabic.main.service.SetAlarmsJob;
import inc.com.youbo.dailysupplicationsarabic.main.service.UpdateDBJob;

import java.util.List;

public class JobScheduling {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleUpdateDb(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If no JobScheduler is available, nothing is scheduled and no error is raised.
        if(scheduler != null && !isJobPending(scheduler, 15)) {
            ComponentName componentName = new ComponentName(context, UpdateDBJob.class);
            JobInfo.Builder builder = new JobInfo.Builder(15, componentName);
            builder.setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(AlarmManager.INTERVAL_DAY); //one day
            scheduler.schedule(builder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleSetAlarms(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null && !isJobPending(scheduler, 12)) {
            ComponentName componentName = new ComponentName(context, SetAlarmsJob.class);
            JobInfo.Builder builder = new JobInfo.Builder(12, componentName);
            builder.setPersisted(true)
                    .setPeriodic(AlarmManager.INTERVAL_DAY); //one day
            scheduler.schedule(builder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isJobPending(JobScheduler scheduler, int jobId) {
        // API 24 and later look up the single job by id; older versions scan every pending job for
        // a matching id.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(jobId) != null;
        }
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for(JobInfo _job : jobs) {
            if(_job.getId() == jobId) return true;
        }
        return false;
    }

}

/*
 * Checks that scheduling prayer alarms for a fixed place sets one alarm per notified prayer at
 * that prayer's next time from the cached timetable. That is today's time if it is still ahead and
 * tomorrow's otherwise. The default time zone is switched to the city's own zone so the HH:MM
 * strings line up with local calendar times, and it is restored after each test.
 */
package inc.com.youbo.dailysupplicationsarabic.main.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import app.util.AlarmTimes;
import app.util.DateFormatUtils;
import app.util.PrayerTimeCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds epoch millis for the given HH:MM on the day daysFromToday away, in the default zone,
     * with seconds and millis cleared so it compares exactly with a scheduled alarm; ("10:15", 1)
     * gives 10:15:00.000 tomorrow.
     */
    private static long at(String time, int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, DateFormatUtils.getHour(time));
        calendar.set(Calendar.MINUTE, DateFormatUtils.getMinute(time));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void eachPrayerAlarmIsSetForItsNextComputedTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        Context context = RuntimeEnvironment.getApplication();
        // Mecca, assets/SA.csv
        double lat = 21.3891, lng = 39.8579;
        // Row 1 of the table holds today's times and row 2 tomorrow's, as the expected-time choice
        // below uses them; the scheduler gets the same arguments.
        String[][] times = PrayerTimeCache.getInstance(context).getTimes(lat, lng, 0, 0, "0:0:0:0:0:0", true);

        new AlarmReceiver().schedulePrayerAlarms(context, lat, lng, 0, 0, "0:0:0:0:0:0");

        long now = System.currentTimeMillis();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // shuruq (1) has no notification by default
        for (int prayer : new int[]{0, 2, 3, 4, 5}) {
            long expected = at(times[1][prayer], 0);
            if (expected <= now) expected = at(times[2][prayer], 1);
            Long scheduled = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
                // Alarms are matched by the request code of their PendingIntent, 190 plus the
                // prayer's alarm index; the last match wins, and no match leaves null, which fails
                // the assert.
                if (shadowOf(alarm.operation).getRequestCode() == 190 + AlarmTimes.getAlarmIndex(prayer)) scheduled = alarm.triggerAtTime;
            }
            assertEquals("prayer " + prayer, Long.valueOf(expected), scheduled);
        }
    }
}

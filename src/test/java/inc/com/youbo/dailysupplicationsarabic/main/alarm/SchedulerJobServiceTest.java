/*
 * Checks that when the scheduler service gets work naming a note's notification id, it reads the
 * note from the Room database and posts a notification under that same id with the note's title.
 * The database singleton is forgotten before the service is built, so the service and the test
 * share one new instance.
 */
package inc.com.youbo.dailysupplicationsarabic.main.alarm;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.forgetDatabase;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.runSchedulerWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerJobServiceTest {

    private SchedulerJobService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // a database of this test's own, not the one an earlier test class left open
        forgetDatabase();
        service = Robolectric.setupService(SchedulerJobService.class);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void noteReminderRaisesItsNotification() throws Exception {
        // The row is written with raw SQL through the open helper, so no DAO is needed;
        // reminder_date and reminder_hour are NOT NULL and are given 0.
        AppDatabase.getInstance(service).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO notes (id, title, content, reminder_date, reminder_hour) VALUES (?, ?, ?, 0, 0)",
                new Object[]{3, "Note title", "Note text"});

        // note ids are offset by 200; JobIntentService hands work over on a background thread, where Room allows queries
        runSchedulerWork(new Intent().putExtra("ID_NOTIF", 203));

        // The notification is looked up by the same id that was passed in the work.
        Notification notification = shadowOf(notificationManager).getNotification(203);
        assertNotNull(notification);
        assertEquals("Note title", shadowOf(notification).getContentTitle());
    }
}

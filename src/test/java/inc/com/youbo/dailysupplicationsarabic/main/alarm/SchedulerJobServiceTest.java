package inc.com.youbo.dailysupplicationsarabic.main.alarm;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SchedulerJobServiceTest {

    private SchedulerJobService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // a database of this test's own, not the one an earlier test class left open
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        service = Robolectric.setupService(SchedulerJobService.class);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** JobIntentService hands work over on a background thread, where Room allows queries */
    private void handle(int notifId) throws InterruptedException {
        Thread worker = new Thread(() -> service.onHandleWork(new Intent().putExtra("ID_NOTIF", notifId)));
        worker.start();
        worker.join();
    }

    @Test
    public void noteReminderRaisesItsNotification() throws InterruptedException {
        AppDatabase.getInstance(service).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO notes (id, title, content, reminder_date, reminder_hour) VALUES (?, ?, ?, 0, 0)",
                new Object[]{3, "Note title", "Note text"});

        // note ids are offset by 200
        handle(203);

        Notification notification = shadowOf(notificationManager).getNotification(203);
        assertNotNull(notification);
        assertEquals("Note title", shadowOf(notification).getContentTitle());
    }
}

/*
 * Exposes reminder notes as LiveData and runs every reminder write on one background thread, so
 * the alarm work and DAO writes of successive calls happen in call order, off the main thread.
 * Enabling a reminder saves one alarm row per offset and schedules an alarm for each. Disabling or
 * deleting a reminder looks up its saved alarms, cancels each one and deletes its row.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.rentavia.ArabicNumberFormatter;
import app.rentavia.ArabicTextFormatter;
import core.app.data.local.db.entity.Alarm;
import core.app.data.local.db.entity.NoteEntity;

import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AlarmDao;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.NoteDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmViewModel extends AndroidViewModel {

    private NoteDao reminderDao;
    private AlarmDao alarmDao;
    private ExecutorService executor;

    public AlarmViewModel(@NonNull Application application) {
        super(application);
        reminderDao = AppDatabase.getInstance(application).noteDao();
        alarmDao = AppDatabase.getInstance(application).alarmDao();
        executor = Executors.newSingleThreadExecutor();
    }

    private void scheduleReminder(NoteEntity reminder, AlarmReceiver receiver, Context context) {
        // alarms of custom reminders are stored under the reminder id shifted by 200
        int type = reminder.id.intValue() + 200;
        ArabicNumberFormatter formatter = ArabicNumberFormatter.of(reminder.reminderDate);
        long interval = formatter.getInterval();


        String startTime = ArabicTextFormatter.of(reminder.reminderHour).getPresetTime();
        // Falls back to the stored time when the time code has no preset time.
        if (startTime == null) {
            startTime = reminder.reminderHourValue;
        }

        // Saves one alarm row per offset. The row id returned by saveAlarm, cast to int, becomes
        // the code passed to scheduleCustomAlarm, which ties each scheduled alarm to its stored
        // row.
        for (int offset : formatter.getOffsets()) {
            int code = (int) alarmDao.saveAlarm(type, 1, offset);
            receiver.scheduleCustomAlarm(context, code, reminder.id.intValue(), interval, offset, startTime, reminder.reminderDateValue);
        }
    }

    private void cancelReminder(NoteEntity reminder, AlarmReceiver receiver, Context context) {
        List<Alarm> alarms = alarmDao.getAlarmsByTypeOffset(reminder.id);
        for (Alarm alarm : alarms) {
            // Cancels the alarm by its id field but deletes the row by idAlarm.
            receiver.cancelAlarm(context, alarm.id.intValue(), reminder.id.intValue());
            alarmDao.deleteAlarm(alarm.idAlarm.intValue());
        }
    }

    public LiveData<List<NoteEntity>> getReminders() {
        return reminderDao.getAllNotes();
    }

    public void updateReminder(final NoteEntity entity, final AlarmReceiver receiver, final Context context, final boolean alarmExists) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An enabled reminder is scheduled, and a disabled one is cancelled only when the
                // caller says alarms exist. In both cases the note row is updated after the alarm
                // work.
                if (entity.enabled == 1) {
                    scheduleReminder(entity, receiver, context);
                } else if (alarmExists) {
                    cancelReminder(entity, receiver, context);
                }
                reminderDao.updateNote(entity);
            }
        });
    }

    public void deleteReminder(final NoteEntity entity, final AlarmReceiver receiver, final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancels the alarms first and then deletes the note, both inside one queued task.
                cancelReminder(entity, receiver, context);
                reminderDao.deleteNote(entity);
            }
        });
    }

    public void insertReminder(final NoteEntity entity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only stores the note; no alarm is scheduled until updateReminder runs with
                // enabled set to 1.
                reminderDao.insertNote(entity);
            }
        });
    }
}

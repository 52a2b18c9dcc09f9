/*
 * Turns one scheduled alarm, identified by the integer extra ID_NOTIF, into either a posted
 * notification or a floating overlay, running as a JobIntentService whose work arrives through
 * enqueue. onHandleWork reads the id, caches the notification manager, creates the matching
 * notification channel and dispatches on the id's sign and range to one show method. Each show
 * method builds the title, text, sound and the intent to open, then hands them to
 * postNotification, which adds the tap target, LED colour, vibration, theme colour, timeout and
 * kind-specific action buttons before notifying. Several show methods also ask AlarmReceiver to
 * schedule the next alarm of their kind after posting, and two record today's date in the default
 * shared preferences.
 */
package inc.com.youbo.dailysupplicationsarabic.main.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import core.app.data.local.db.entity.Supplication;
import core.app.data.local.db.entity.Note;
import core.app.data.local.db.entity.NoteEntity;
import app.rentavia.ThemeDefinition;
import app.rentavia.SupplicationCategory;
import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.util.AlarmTimes;
import app.util.NotificationConstants;
import app.util.NotificationChannels;
import app.util.AppUtils;
import app.util.FloatingOverlay;
import app.util.PrayerTimeCache;
import app.util.TownUtils;
import app.holiday.calendar.HijriHolidays;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.QuranCompletionActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeAyaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeMushafActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SettingsActivity;
import inc.com.youbo.dailysupplicationsarabic.main.preference.VibrationPreference;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * JobIntentService runs each work item on a background thread, one at a time, so UI work such as
 * the overlay has to be posted to the main looper.
 */
public class SchedulerJobService extends JobIntentService {

    /**
     * Display names of the six prayers, indexed by the prayer index that AlarmTimes.prayerIndex
     * returns; showPrayerNotification uses the entry as the name of that prayer's notification
     * channel.
     */
    private static final int[] prayerNameIds = {R.string.prayer_fajr_name, R.string.prayer_shuruq_name, R.string.prayer_duhr_name,
            R.string.prayer_asr_name, R.string.prayer_maghrib_name, R.string.prayer_isha_name};

    /**
     * Cached by ensureNotificationManager at the start of each onHandleWork; every channel
     * creation and notify call below relies on it being set first.
     */
    private NotificationManager notificationManager;

    /**
     * Pool of string resources the overlay draws from; each firing picks one entry uniformly at
     * random, so adding or removing ids only changes which texts can appear.
     */
    private static int[] supplicationIds = new int[]{
            R.string.morning_rentavia_1,
            R.string.morning_rentavia_2,
            R.string.morning_rentavia_3,
            R.string.morning_rentavia_6,

            R.string.sleep_rentavia_7,
            R.string.sleep_rentavia_8,
            R.string.sleep_rentavia_9,
            R.string.camping_outdoors_rentavia_1,
            R.string.turning_over_rentavia_1,
            R.string.after_ablutions_rentavia_1,
            R.string.after_ablutions_rentavia_2,
            R.string.after_ablutions_rentavia_3,
            R.string.near_death_rentavia_1,
            R.string.anger_rentavia_1,
            R.string.affliction_rentavia_1,
            R.string.affliction_rentavia_3,
            R.string.affliction_rentavia_4,
            R.string.good_news_rentavia_1,
            R.string.doubt_belief_rentavia_2,
            R.string.al_qadr_rentavia_1,
            R.string.yemeni_rentavia_1,
            R.string.thanking_rentavia_1,
            R.string.athan_rentavia_1,
            R.string.athan_rentavia_2,
            R.string.bow_prayer_rentavia_2,
            R.string.bow_prayer_rentavia_3,
            R.string.last_tashahhud_rentavia_5,
            R.string.last_tashahhud_rentavia_7,
            R.string.after_salam_rentavia_7,
            R.string.sitting_rentavia_1,
            R.string.slaughter_rentavia_1,
            R.string.end_sitting_rentavia_1,
            R.string.fear_shirk_rentavia_1,
            R.string.sadness_rentavia_2,
            R.string.rise_from_bow_rentavia_3,
            R.string.morning_rentavia_17,
            R.string.morning_rentavia_18,
            R.string.morning_rentavia_20,
            R.string.thanking_rentavia_5,
            R.string.thanking_rentavia_4,
            R.string.thanking_rentavia_3,
            R.string.thanking_rentavia_2,
            R.string.knowledge_rentavia_1,
            R.string.knowledge_rentavia_2,
            R.string.upon_sneezing_rentavia_1,
            R.string.between_two_prostrations_rentavia_1,
            R.string.between_two_prostrations_rentavia_2,
            R.string.prostrating_rentavia_2,
            R.string.rabbana_rentavia_1,
            R.string.rabbana_rentavia_2,
            R.string.rabbana_rentavia_3,
            R.string.rabbana_rentavia_4,
            R.string.rabbana_rentavia_5,
            R.string.rabbana_rentavia_8,
            R.string.rabbana_rentavia_10,
            R.string.rabbana_rentavia_11,
            R.string.rabbana_rentavia_12,
            R.string.rabbana_rentavia_16,
            R.string.rabbana_rentavia_17,
            R.string.rabbana_rentavia_18,
            R.string.rabbana_rentavia_20,
            R.string.rabbana_rentavia_21,
            R.string.rabbana_rentavia_22,
            R.string.rabbana_rentavia_23,
            R.string.rabbana_rentavia_24,
            R.string.rabbana_rentavia_26,
            R.string.rabbana_rentavia_27,
            R.string.rabbana_rentavia_28,
            R.string.rabbana_rentavia_30,
            R.string.rabbana_rentavia_31,
            R.string.rabbana_rentavia_32,
            R.string.rabbana_rentavia_36,
            R.string.rabbana_rentavia_38,
            R.string.rabbana_rentavia_39,
            R.string.rabbana_rentavia_40
    };

    /**
     * All work for this service shares job id 1501, since JobIntentService needs one fixed id per
     * service class. The intent should carry ID_NOTIF, or onHandleWork does nothing with it.
     */
    static void enqueue(Context context, Intent work) {
        enqueueWork(context, SchedulerJobService.class, 1501, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing extra yields -1, which is treated as no work. Other negative ids select imsak,
        // event and Quran completion notifications; non-negative ids select the regular ones.
        int notifId = intent.getIntExtra("ID_NOTIF", -1);
        // Must run before any branch, since channel creation and posting all use the cached
        // manager.
        ensureNotificationManager();
        if (notifId != -1) {
            if (notifId < 0) {
                // The exact imsak id is tested first because it lies below -5555 and would
                // otherwise fall into the Quran completion branch.
                if (notifId == -55558565) {
                    NotificationChannels.createOtherChannel(this, notificationManager);
                    showImsakIftarNotification(notifId, NotificationChannels.getOtherChannelId());
                } else if (notifId >= -5555) {
                    // Ids from -5555 to -2 are Hijri events; showIslamicEvent maps them to list
                    // positions 0 to 5553 by adding 5555.
                    NotificationChannels.createEventChannel(this, notificationManager);
                    showIslamicEvent(notifId, NotificationChannels.getEventChannelId());
                } else if (notifId == -10000) {
                    // -10000 lies below the event range, so it needs its own test before the
                    // completion fallback; it posts the offer to start a Quran completion.
                    NotificationChannels.createQuranCompletionChannel(this, notificationManager);
                    showQuranCompletionProposal(NotificationChannels.getQuranCompletionChannelId());
                } else {
                    // Any other id below -5555 is a Quran completion part, where -9999 is part 0,
                    // -9998 part 1 and so on.
                    NotificationChannels.createQuranCompletionChannel(this, notificationManager);
                    showQuranCompletion(notifId, NotificationChannels.getQuranCompletionChannelId());
                }
            } else {
                // Non-negative ids are split by range. 0 to 181 are daily rentavia, 182 to
                // 187 the overlay, 188 the salat reminder and 189 the thanking reminder. 190 to
                // 198 are prayer times and 200 or more are custom notes. 199 matches no branch and
                // shows nothing.
                if (notifId < 182) {
                    // Ids 0 to 181 are passed on unchanged and used as the item id of a
                    // SupplicationCategory.
                    NotificationChannels.createSuppChannel(this, notificationManager);
                    showDailySupplication(notifId, NotificationChannels.getSuppChannelId());
                } else if (notifId < 188) {
                    // No channel is created here because the overlay posts no notification;
                    // without the draw-over-apps permission it returns without showing anything.
                    showOverlaySupplication();
                } else if (notifId == 188) {
                    NotificationChannels.createSuppChannel(this, notificationManager);
                    showSalatNotification(notifId, NotificationChannels.getSuppChannelId());
                } else if (notifId == 189) {
                    NotificationChannels.createSuppChannel(this, notificationManager);
                    showThankingNotification(notifId, NotificationChannels.getSuppChannelId());
                } else if (notifId < 199) {
                    // No channel is created at this point because showPrayerNotification creates a
                    // per-prayer channel that carries the chosen sound.
                    showPrayerNotification(notifId);
                } else if (notifId > 199) {
                    NotificationChannels.createNoteChannel(this, notificationManager);
                    // Custom notes use their database id plus 200 as the notification id.
                    showCustomNote(notifId, NotificationChannels.getNoteChannelId());
                }
            }
        }
    }

    /**
     * Shows a random text from supplicationIds in a floating view over other apps, styled with the
     * user's screen theme.
     */
    private void showOverlaySupplication() {
        // overlay needs the draw-over-apps permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Resources resources = getResources();
            String keyTheme = prefs.getString(resources.getString(R.string.key_themes_screen), null);
            // When no theme is stored yet, the default theme name is written back, so later reads,
            // including the accent colour lookup in postNotification, find the same value.
            if (TextUtils.isEmpty(keyTheme)) {
                keyTheme = resources.getString(R.string.value_default_theme);
                prefs.edit().putString(resources.getString(R.string.key_themes_screen), keyTheme).apply();
            }
            ThemeDefinition theme = ThemeDefinition.fromName(keyTheme, resources);
            // An unknown stored name falls back to THEME_3 rather than failing.
            if (theme == null) {
                theme = ThemeDefinition.THEME_3;
            }
            // Applied to this service, which is the context the overlay is built from, so the
            // layout uses the theme's styles.
            setTheme(theme.getStyleRes());

            // choose random supplication
            Random random = new Random();
            // nextInt returns 0 up to length minus one, so every entry can be chosen and the index
            // never goes out of bounds.
            int idx = random.nextInt(supplicationIds.length);
            final int supplicationId = supplicationIds[idx];

            // post handler to UI thread
            final Context context = this;
            // onHandleWork runs on a worker thread, so the view has to be created on the main
            // looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View overlay = FloatingOverlay.createOverlay(SchedulerJobService.this, R.layout.overlay_supplication_layout, supplicationId);
                    overlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap anywhere on the overlay removes it.
                            FloatingOverlay.removeOverlay(context, v);
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the event's title and text as an EVENT notification with a share action, hidden after
     * one day if not opened.
     */
    private void showIslamicEvent(int notifId, String channelId) {
        Resources resources = getResources();

        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("EVENT_FROM_NOTIFICATION", notifId);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Event ids start at -5555, so adding 5555 gives the list position, for example -5550 maps
        // to position 5. Each entry holds the title resource first and the message resource
        // second.
        Pair<Integer, Integer> titleAndMsgResources = HijriHolidays.islamicEvents().get(notifId + 5555);
        String eventTitle = resources.getString(titleAndMsgResources.first);
        String eventText = resources.getString(titleAndMsgResources.second);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        postNotification(channelId, activityIntent, notifId, eventTitle, eventText, sound, false, NotificationKind.EVENT, DateUtils.DAY_IN_MILLIS);

        AlarmReceiver alarmReceiver = new AlarmReceiver();
        // Every event firing also reschedules the Hijri event alarms.
        alarmReceiver.scheduleHijriAlarms(this);
    }

    /**
     * Loads note notifId minus 200 from the database, for example id 203 reads note 3, and chooses
     * the screen to open from the note's type.
     */
    private void showCustomNote(int notifId, String channelId) {
        Resources resources = getResources();

        int idxNote = notifId - 200;
        AppDatabase database = AppDatabase.getInstance(this);
        NoteEntity noteEntity = database.noteDao().getNoteById(idxNote);
        String titleStr = noteEntity.title;
        String msgStr = noteEntity.content;
        // Built-in notes store resource names instead of text, so the names are resolved through
        // getIdentifier in this package and then read as strings.
        if (noteEntity.isBuiltIn == 1) {
            String packageName = resources.getString(R.string.package_name);
            titleStr = resources.getString(resources.getIdentifier(titleStr, "string", packageName));
            msgStr = resources.getString(resources.getIdentifier(msgStr, "string", packageName));
        }
        int supplicationId = noteEntity.supplication;
        int suratId = noteEntity.surat;
        int noteKind = noteEntity.type;

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent activityIntent = new Intent(this, MainActivity.class);
        // Type 5 notes open the supplication category of the note's supplication id, passing -1 as
        // the index where the other callers pass 0 or 1.
        if (noteKind == 5) {
            activityIntent.putExtra("SUPPLICATION_NOTIF_NAME", SupplicationCategory.fromItemId(supplicationId));
            activityIntent.putExtra("SUPPLICATION_NOTIF_INDEX", -1);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (noteKind == 6) {
            // Type 6 notes point at a surat; the reading screens are opened directly only once the
            // Quran data flag is set in preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("PREF_QURAN_DOWNLOADED", false)) {
                // recitationMode 0 (NoteDetailActivity's "regular") opens the surat text; any
                // other value (its "mushaf") opens the mushaf pages.
                if (noteEntity.recitationMode == 0) {
                    activityIntent = AppUtils.createSuratDetailIntent(this, suratId);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    postNotification(channelId, activityIntent, notifId, titleStr, msgStr, sound, false, NotificationKind.SURAT, 20 * DateUtils.HOUR_IN_MILLIS);
                } else {
                    activityIntent = AppUtils.createMushafPageIntent(this, suratId);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    postNotification(channelId, activityIntent, notifId, titleStr, msgStr, sound, false, NotificationKind.SURAT, 20 * DateUtils.HOUR_IN_MILLIS);
                }
                // Returns here because the reading screen was already posted as a SURAT
                // notification with a back stack; falling through would post again under the same
                // id.
                return;
            } else {
                // Without the downloaded Quran the main activity receives the notification id and
                // handles it itself.
                activityIntent.putExtra("QURAN_FROM_NOTIFICATION", notifId);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            // All other note types pass only the notification id, from which the note id is
            // recovered by subtracting 200.
            activityIntent.putExtra("NOTE_NOTIF_ID", notifId);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Posted without action buttons and hidden after 20 hours if not opened.
        postSimpleNotification(channelId, activityIntent, notifId, titleStr, msgStr, sound, 20 * DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Posts the reminder for the supplication category whose item id equals notifId, either with a
     * sample text that opens the detail screen or with the category's fixed text that opens the
     * main screen.
     */
    private void showDailySupplication(int notifId, String channelId) {
        Resources resources = getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int idxPart = 0;
        // An id with no category gives null, and the method then posts nothing.
        SupplicationCategory supplKind = SupplicationCategory.fromItemId(notifId);
        if (supplKind != null) {
            Uri sound;
            // The ringtone preference key is specific to the category and part 0; a missing value
            // means the default notification sound.
            String chosenSoundStr = prefs.getString(resources.getString(supplKind.getRingtoneKeyRes(idxPart)), null);
            if (chosenSoundStr == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                // A stored value that fails to parse also falls back to the default sound, so the
                // notification is still posted.
                try {
                    sound = Uri.parse(chosenSoundStr);
                } catch (Exception e) {
                    sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            }

            SupplicationGroup supplGroup = supplKind.getItem(0);
            // Categories whose first group is a DefaultGroup are treated as day rentavia, which
            // affects both the notification id and the detail intent.
            boolean isDay = supplGroup instanceof DefaultGroup;
            String titleStr = SupplicationCategory.getTitle(supplKind, resources);
            // Detailed mode is on unless the user turned it off.
            boolean showDetail = prefs.getBoolean(resources.getString(R.string.key_daily_show_detailed), true);
            // All day-type rentavia share notification id 5000, so a new one replaces the
            // previous one. Other groups keep their own id and can stack.
            int displayNotifId = isDay ? 5000 : notifId;

            if (showDetail) {
                // set notification text to first verse of supplication
                AppDatabase database = AppDatabase.getInstance(this);
                // A random stored entry of this type supplies the entry id; when the type has
                // none, -1 is passed on to the text lookup and the detail intent.
                Supplication randomEntry = database.supplicationDao().getRandomByType(notifId);
                int entryId = -1;
                if (randomEntry != null) {
                    entryId = randomEntry.id;
                }

                int ayaCount = database.supplicationDao().countByType(notifId);
                // The row count is passed to getRandomSupplication as its limit; an empty type
                // uses 16 instead, so 0 rows gives 16 and 7 rows give 7.
                int maxAyas = ayaCount == 0 ? 16 : ayaCount;
                String messageStr = AppUtils.getRandomSupplication(this, supplGroup, entryId, maxAyas);

                Intent receiverIntent = AppUtils.createSupplicationDetailIntent(this, false, isDay, entryId, supplGroup.getGroupTitleRes(), notifId, idxPart);
                receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // DAILY_SUPP_ID lets postNotification put the category id on the disable action.
                receiverIntent.putExtra("DAILY_SUPP_ID", notifId);
                postNotification(channelId, receiverIntent, displayNotifId, titleStr, messageStr, sound, false, NotificationKind.DAILY_SUPP_DETAIL, 15 * DateUtils.HOUR_IN_MILLIS);
            } else {
                Intent activityIntent = new Intent(this, MainActivity.class);
                activityIntent.putExtra("SUPPLICATION_NOTIF_NAME", supplKind);
                activityIntent.putExtra("SUPPLICATION_NOTIF_INDEX", idxPart);
                activityIntent.putExtra("DAILY_SUPP_ID", notifId);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The short variant posts as DAILY_SUPP, which gets the same settings and disable
                // actions but opens the main activity without a back stack.
                postNotification(channelId, activityIntent, displayNotifId, titleStr, SupplicationCategory.getNotificationText(supplKind, resources), sound, false, NotificationKind.DAILY_SUPP, 15 * DateUtils.HOUR_IN_MILLIS);
            }

            // Only the morning day category records today's date, formatted as yyyy-MM-dd with
            // Locale.US so the stored digits do not depend on the device locale.
            if (isDay && SupplicationCategory.MORNING.equals(supplKind)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = format.format(new Date());
                prefs.edit().putString(resources.getString(R.string.key_date_last_daily_notif), date).apply();
            }
        }
    }

    /**
     * Posts the thanking reminder that opens part 0 of the PRAISING category, then schedules the
     * next random-time reminder.
     */
    private void showThankingNotification(int notifId, String channelId) {
        Resources resources = getResources();

        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("SUPPLICATION_NOTIF_NAME", SupplicationCategory.PRAISING);
        activityIntent.putExtra("SUPPLICATION_NOTIF_INDEX", 0);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        postSimpleNotification(channelId, activityIntent, notifId, resources.getString(R.string.thanking_notification_title), resources.getString(R.string.thanking_notification_msg), sound, 20 * DateUtils.HOUR_IN_MILLIS);

        // re-schedule alarm
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.scheduleRandomDayAlarm(this, false);
    }

    /**
     * Like the thanking reminder but opens part 1 of PRAISING, expires after 9 hours and schedules
     * the next Friday alarm.
     */
    private void showSalatNotification(int notifId, String channelId) {
        Resources resources = getResources();

        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("SUPPLICATION_NOTIF_NAME", SupplicationCategory.PRAISING);
        activityIntent.putExtra("SUPPLICATION_NOTIF_INDEX", 1);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        postSimpleNotification(channelId, activityIntent, notifId, resources.getString(R.string.salat_notification_title), resources.getString(R.string.salat_notification_msg), sound, 9 * DateUtils.HOUR_IN_MILLIS);

        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.scheduleFridayAlarm(this, false);
    }

    /**
     * Posts the notification for one prayer time and schedules that prayer's next alarm, unless
     * the user chose no notification for it.
     */
    private void showPrayerNotification(int notifId) {
        Resources resources = getResources();
        // Both modes come from integer resources: noAdhanIndex means the plain notification sound,
        // noNoteIndex means no notification at all.
        int noAdhanIndex = resources.getInteger(R.integer.default_notification_index);
        int noNoteIndex = resources.getInteger(R.integer.no_notification_index);
        // Prayer time ids start at 190, so 190 gives time index 0 and 195 gives 5;
        // AlarmTimes.prayerIndex turns the time index into the prayer index used for preferences
        // and channel names.
        int idxTime = notifId - 190;
        int idxPrayer = AlarmTimes.prayerIndex(idxTime);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each prayer has its own activation key; without a stored value TownUtils supplies the
        // default mode for that prayer.
        int alarmMode = prefs.getInt(NotificationConstants.ACTIVATION_KEYS[idxPrayer], TownUtils.getAlarmMode(idxPrayer, noNoteIndex, noAdhanIndex));
        Uri sound = null;

        // A silent mode leaves sound null, so postNotification sets no sound on the builder.
        if (alarmMode != resources.getInteger(R.integer.silent_notification_index)) {
            if (alarmMode == noAdhanIndex) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                String[] prayerNotificationKeys = resources.getStringArray(R.array.prayer_notifications_keys);
                // Any other mode is an index into the adhan key array, for example mode 2 reads
                // the third key.
                sound = AppUtils.getAdhanUri(prayerNotificationKeys[alarmMode], alarmMode, resources);
            }
        }

        // The channel is created before the no-notification check. Its sound is passed in because
        // on Android 8 and later the channel's sound, not the builder's, is what plays.
        String channelId = NotificationChannels.createPrayerChannel(prefs, idxPrayer, resources.getString(prayerNameIds[idxPrayer]), sound, notificationManager);

        // The no-notification mode skips posting and also the rescheduling below.
        if (alarmMode != noNoteIndex) {
            String chosenTown = prefs.getString(resources.getString(R.string.key_chosen_town_default_name), "0");
            // The Hijri day correction is stored as text and parsed before being passed to the
            // Ramadan month check.
            int hijriCorrection = Integer.parseInt(prefs.getString(resources.getString(R.string.key_hijri_correction), "0"));
            String prayerTitle = TownUtils.getPrayerTitle(idxTime, resources);
            String prayerText = TownUtils.getPrayerText(idxTime, resources, chosenTown);

            // Only time index 5 gets the Ramadan addition, and only while the corrected Hijri
            // month is Ramadan.
            boolean isRamadan = idxTime == 5 && HijriHolidays.isRamadanMonth(hijriCorrection);
            if (isRamadan) {
                prayerText = prayerText + "\n" + resources.getString(R.string.maghrib_ramadan_complement);
            }

            // With the same-id setting on, which is the default, every prayer posts under id 190
            // so each one replaces the previous; otherwise each prayer time keeps its own id.
            int tag = prefs.getBoolean(resources.getString(R.string.key_same_id_prayer_notif), true) ? 190 : notifId;

            Intent activityIntent = new Intent(this, MainActivity.class);
            if (isRamadan) {
                // use the Ramadan supplication id as notification id
                tag = SupplicationCategory.RAMADAN.getGroupId(1);
                // In Ramadan a tap opens part 1 of the RAMADAN category instead of carrying the
                // prayer flag.
                activityIntent.putExtra("SUPPLICATION_NOTIF_NAME", SupplicationCategory.RAMADAN);
                activityIntent.putExtra("SUPPLICATION_NOTIF_INDEX", 1);
            } else {
                // The boolean is put first and the int under the same key afterwards, so the
                // activity receives the notification id as an int under PRAYER_FROM_NOTIF.
                Bundle bundle = new Bundle();
                bundle.putBoolean("PRAYER_FROM_NOTIF", true);
                activityIntent.putExtras(bundle);
                activityIntent.putExtra("PRAYER_FROM_NOTIF", tag);
            }
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Prayer notifications are the only high-priority ones and the only ones without a
            // timeout, so they stay until dismissed or tapped.
            postNotification(channelId, activityIntent, tag, prayerTitle, prayerText, sound, true, NotificationKind.PRAYER, null);

            AlarmReceiver alarmReceiver = new AlarmReceiver();
            String townString = prefs.getString(getResources().getString(R.string.key_choose_town), null);
            // The alarm is rescheduled only when the stored town string parses into latitude and
            // longitude; otherwise no further alarm for this prayer is set here.
            double[] pos = TownUtils.parseCoordinates(townString);
            if (pos != null) {
                alarmReceiver.reschedulePrayerAlarm(this, pos[0], pos[1], idxPrayer);
            }

            // Time index 3 records today's date, in the same yyyy-MM-dd Locale.US form as the
            // morning reminder.
            if (idxTime == 3) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String currentDate = format.format(new Date());
                prefs.edit().putString(resources.getString(R.string.key_date_last_prayer_notif), currentDate).apply();
            }
        }
    }

    /**
     * Reads the part at position 9999 plus notifId from the completion list, for example id -9997
     * reads position 2, and posts it as a reading reminder.
     */
    private void showQuranCompletion(int notifId, String channelId) {
        int partIndex = 9999 + notifId;
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        List<Note> parts = appDatabase.quranCompletionDao().getAll();
        // The position must exist in the list returned by getAll, since List.get throws for an
        // index out of range.
        Note part = parts.get(partIndex);
        int rangeBegin = part.suratBegin;
        int rangeEnd = part.suratEnd;
        int rangeStartAya = part.ayaBegin;
        int rangeEndAya = part.ayaEnd;

        String uiTitle = getString(R.string.quran_completion_activity);
        String msg;
        Intent receiverIntent;
        // Both aya bounds set to -1 mark a page range, so the fields are read as mushaf page
        // numbers; otherwise they are surat numbers with aya bounds.
        if (rangeStartAya == -1 && rangeEndAya == -1) {
            receiverIntent = new Intent(this, RangeMushafActivity.class);
            receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            receiverIntent.putExtra("RANGE_PAGE_BEGIN", rangeBegin);
            receiverIntent.putExtra("RANGE_PAGE_END", rangeEnd);
            receiverIntent.putExtra("RANGE_PART_POS", partIndex);
            msg = String.format(getString(R.string.quran_completion_pages_placeholder), rangeBegin, rangeEnd);
        } else {
            receiverIntent = new Intent(this, RangeAyaActivity.class);
            receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            receiverIntent.putExtra("RANGE_AYA_BEGIN", rangeStartAya);
            receiverIntent.putExtra("RANGE_SURAT_BEGIN", rangeBegin);
            receiverIntent.putExtra("RANGE_AYA_END", rangeEndAya);
            receiverIntent.putExtra("RANGE_SURAT_END", rangeEnd);
            receiverIntent.putExtra("RANGE_PART_POS", partIndex);
            String[] suratNames = getResources().getStringArray(R.array.surat_arabic_names);
            // Surat numbers start at 1 while the name array starts at 0, hence the minus one; a
            // range inside one surat uses the shorter message.
            if (rangeBegin == rangeEnd) {
                msg = String.format(getString(R.string.quran_completion_notif_msg_one_surat), suratNames[rangeBegin - 1], rangeStartAya, rangeEndAya);
            } else {
                msg = String.format(getString(R.string.quran_completion_notif_msg_two_surats), suratNames[rangeBegin - 1], rangeStartAya, suratNames[rangeEnd - 1], rangeEndAya);
            }
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every completion part posts under -9999, so a new part replaces the previous one and
        // also the completion proposal, which uses the same id.
        postNotification(channelId, receiverIntent, -9999, uiTitle, msg, sound, false, NotificationKind.QURAN_COMPLETION, 18 * DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Offers a Quran completion under the Ramadan title; a tap opens QuranCompletionActivity, and
     * the offer is hidden after one day.
     */
    private void showQuranCompletionProposal(String channelId) {
        String uiTitle = getString(R.string.islamic_event_ramadan_title);
        String msg = getString(R.string.quran_completion_proposal);
        Intent receiverIntent = new Intent(this, QuranCompletionActivity.class);
        receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        postSimpleNotification(channelId, receiverIntent, -9999, uiTitle, msg, sound, DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Posts a short reminder with the app name as title, opening the main activity with the id
     * under PRAYER_FROM_NOTIF and expiring after one hour.
     */
    private void showImsakIftarNotification(int notifId, String channelId) {
        Resources resources = getResources();

        Intent activityIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("PRAYER_FROM_NOTIF", true);
        activityIntent.putExtras(bundle);
        activityIntent.putExtra("PRAYER_FROM_NOTIF", notifId);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The id routed here from onHandleWork is -55558565, which selects the imsak title.
        String notifText = notifId == -55558565 ? resources.getString(R.string.imsak_notification_title) : resources.getString(R.string.iftar_notification_title);
        postSimpleNotification(channelId, activityIntent, notifId, resources.getString(R.string.app_name), notifText, sound, 1 * DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Shortcut for plain notifications: normal priority, no back stack and no action buttons.
     */
    private void postSimpleNotification(String channelId, Intent activityIntent, int notificationId, String title, String message, Uri sound, Long timeout) {
        postNotification(channelId, activityIntent, notificationId, title, message, sound, false, NotificationKind.NONE, timeout);
    }

    /**
     * Builds and posts one notification. The notification id doubles as the request code of its
     * PendingIntents, with a fixed offset per action, so intents of different notifications do not
     * overwrite each other.
     */
    private void postNotification(String channelId, Intent activityIntent, int notificationId, String title, String message, Uri sound, boolean hiPrio, NotificationKind notificationKind, Long timeout) {
        Resources resources = getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // default color
        String colorStr = resources.getString(R.string.led_color_white);
        // The LED colour comes from a stored colour string, white by default; Color.parseColor
        // throws if the value is not a colour it recognises.
        int color = Color.parseColor(prefs.getString(resources.getString(R.string.key_notification_led_color), colorStr));

        // Every notification uses vibration pattern 1 from VibrationPreference, whatever its kind.
        long[] vib = VibrationPreference.vibrationPatterns[1];

        PendingIntent pendingIntent;

        // These screens are wrapped with their parent stack so Back returns to the parent activity
        // instead of leaving the app.
        if (NotificationKind.DAILY_SUPP_DETAIL.equals(notificationKind) || NotificationKind.SURAT.equals(notificationKind) || NotificationKind.QURAN_COMPLETION.equals(notificationKind)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(activityIntent);
            pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras
            // with the newest ones.
            pendingIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Auto cancel removes the notification once tapped; the big text style shows the whole
        // message when expanded.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_icon_notif)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        // A null timeout, passed only by prayer notifications, keeps the notification until the
        // user clears it.
        if (timeout != null) {
            mBuilder.setTimeoutAfter(timeout);
        }

        String keyTheme = prefs.getString(resources.getString(R.string.key_themes_screen), null);
        // Without a stored theme no accent colour is set; the overlay path is what writes a
        // default theme.
        if (!TextUtils.isEmpty(keyTheme)) {
            ThemeDefinition theme = ThemeDefinition.fromName(keyTheme, resources);
            if (theme != null) {
                mBuilder.setColor(ContextCompat.getColor(this, theme.getColorRes()));
            }
        }

        if (sound != null) {
            mBuilder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
        }
        // LED on for 300 ms and off for 2000 ms.
        mBuilder.setLights(color, 300, 2000);
        mBuilder.setVibrate(vib);
        // PRIORITY_MAX is set only for high-priority posts, and only on API 16 and later.
        if (hiPrio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        // Daily supplication notifications get two actions: open the notification settings screen,
        // and turn off this category's notifications.
        if (NotificationKind.DAILY_SUPP.equals(notificationKind) || NotificationKind.DAILY_SUPP_DETAIL.equals(notificationKind)) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.putExtra("FRAGMENT_KEY", resources.getString(R.string.key_notifications_screen));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(settingsIntent);
            // Offset 1000 separates the settings action from the content intent, for example
            // notification 5000 uses 6000 here and 7000 for the disable action.
            int intentId = notificationId + 1000;
            PendingIntent intent = stackBuilder.getPendingIntent(intentId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_settings_notif, resources.getString(R.string.title_settings_activity), intent);

            Intent removeIntent = new Intent(this, DisableNotificationReceiver.class);
            removeIntent.setAction(NotificationConstants.DISABLE_ACTION);
            // The category id comes from the intent built by showDailySupplication, or -1 when it
            // was not set.
            int supplicationId = activityIntent.getIntExtra("DAILY_SUPP_ID", -1);
            removeIntent.putExtra("DAILY_SUPP_ID", supplicationId);
            removeIntent.putExtra("DAILY_SUPP_NOTIF_ID", notificationId);
            removeIntent.putExtra("DISABLE_SUPPLICATION_NOTIF", true);
            PendingIntent removeAlarmPendingIntent = PendingIntent.getBroadcast(this, notificationId + 2000, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_notifications_off, getString(R.string.disable_notification_action), removeAlarmPendingIntent);
        } else if (NotificationKind.PRAYER.equals(notificationKind)) {
            // Prayer notifications get a settings action for the prayer time screen and, when
            // coordinates are known, a share action.
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.putExtra("FRAGMENT_KEY", resources.getString(R.string.key_pray_time_screen));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(settingsIntent);
            int intentId = notificationId + 1000;
            PendingIntent intent = stackBuilder.getPendingIntent(intentId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_settings_notif, resources.getString(R.string.title_settings_activity), intent);

            String chosenTown = prefs.getString(resources.getString(R.string.key_chosen_town_default_name), "0");
            // Calculation and Asr methods are stored as strings and parsed to ints, defaulting to
            // 0.
            int calculationMethod = Integer.parseInt(prefs.getString(resources.getString(R.string.key_calc_method), "0"));
            int asrCalcMethod = Integer.parseInt(prefs.getString(resources.getString(R.string.key_juristic_method), "0"));
            String townString = prefs.getString(resources.getString(R.string.key_choose_town), null);
            double[] pos = TownUtils.parseCoordinates(townString);
            if (pos != null) {
                String manualChanges = prefs.getString(resources.getString(R.string.key_manual_change_prayer), resources.getString(R.string.manual_adjs_default_value));
                // The table is taken from PrayerTimeCache for the stored location, methods and
                // manual adjustments.
                String[][] timesPerDay = PrayerTimeCache.getInstance(this).getTimes(pos[0], pos[1], calculationMethod, asrCalcMethod, manualChanges, false);
                // Row 1 holds today's six times, which the share text lists.
                String[] todayTimes = timesPerDay[1];
                Intent shareIntent = TownUtils.createShareIntent(this, todayTimes, chosenTown, resources);
                Intent shareChooserIntent = Intent.createChooser(shareIntent, resources.getString(R.string.rentavia_share_text));
                intentId = notificationId + 2000;
                // FLAG_CANCEL_CURRENT drops any earlier share PendingIntent with this request
                // code, so the chooser carries the current times.
                intent = PendingIntent.getActivity(this, intentId, shareChooserIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.addAction(R.drawable.ic_share_notif, resources.getString(R.string.share_text), intent);
            }
        } else if (NotificationKind.QURAN_COMPLETION.equals(notificationKind)) {
            // Completion reminders get only a disable action, at offset 2440, so it stays apart
            // from the content intent on the same id.
            Intent removeIntent = new Intent(this, DisableNotificationReceiver.class);
            removeIntent.setAction(NotificationConstants.DISABLE_ACTION);
            removeIntent.putExtra("DISABLE_COMPLETION_NOTIF", true);
            removeIntent.putExtra("COMPLETION_NOTIF_ID", notificationId);
            PendingIntent removeAlarmPendingIntent = PendingIntent.getBroadcast(this, notificationId + 2440, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_notifications_off, getString(R.string.disable_notification_action), removeAlarmPendingIntent);
        } else if (NotificationKind.EVENT.equals(notificationKind)) {
            // The share text is the event message followed by a blank line and the shared link
            // string.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + resources.getString(R.string.link_share));
            Intent shareChooserIntent = Intent.createChooser(shareIntent, resources.getString(R.string.rentavia_share_text));
            // Event shares use offset 400; event ids range from -5555 to -2, so these request
            // codes are negative.
            int intentId = notificationId + 400;
            PendingIntent intent = PendingIntent.getActivity(this, intentId, shareChooserIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(R.drawable.ic_share_notif, resources.getString(R.string.share_text), intent);
        }

        // notify with an existing id replaces that notification, which is how the shared ids above
        // make newer posts replace older ones.
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Looks up the system service once per service instance and keeps it in the field.
     */
    private void ensureNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
    }

    /**
     * Selects the tap behaviour and action buttons in postNotification; NONE adds no actions and
     * uses a plain activity PendingIntent.
     */
    private enum NotificationKind {
        NONE, SURAT, DAILY_SUPP, DAILY_SUPP_DETAIL, PRAYER, QURAN_COMPLETION, EVENT
    }
}

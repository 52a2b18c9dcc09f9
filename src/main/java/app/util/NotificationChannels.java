/*
 * Creates and deletes the app's Android notification channels, and does nothing below API 26,
 * where channels do not exist. Fixed channels are built once through the createChannel overloads,
 * each of which fills in defaults for importance, visibility, sound, vibration and lights before
 * the full overload applies them. Prayer channels carry a version kept under CHANNEL_PREF_KEYS, so
 * createPrayerChannel, rotatePrayerChannel, getPrayerVersion and resetChannels must all build the
 * id the same way. The get...ChannelId methods return the same literal ids used at creation, so
 * notifications can be posted to those channels.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import inc.com.youbo.dailysupplicationsarabic.R;

// Prayer times notification channel management supports changing notification settings that
// influence channel configuration after the channel is created. It is done by associating every
// prayer channel with a version and keeping these versions for every prayer time type in
// shared preferences. Once notification settings are changed, the existing channel is deleted
// and the version is incremented, so that a new channel with the new version gets created.

public class NotificationChannels
{
    // Base channel ids removed when the channels are reset
    private static final String[] CHANNEL_IDS =
    {
        "dailysuppsar.PRAYER",
        "dailysuppsar.SUPP",
        "dailysuppsar.EVENT",
        "dailysuppsar.NOTE",
        "dailysuppsar.OTHER",
        "dailysuppsar.QURAN_COMPLETION"
    };

    /**
     * Indexed directly by prayer type, so prayer types must be 0 through 5; each key holds that
     * type's current channel version.
     */
    private static final String[] CHANNEL_PREF_KEYS =
    {
        "FAJR_CHANNEL_PREF",
        "SHURUQ_CHANNEL_PREF",
        "DUHR_CHANNEL_PREF",
        "ASR_CHANNEL_PREF",
        "MAGHRIB_CHANNEL_PREF",
        "ISHA_CHANNEL_PREF",
    };

    /**
     * Central builder: a null description is skipped, lights are white, badges are shown, and a
     * null sound URI clears the sound so the channel is silent instead of using the system
     * default.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(String id, String name, String description, int importance, int visibility, Uri soundUri, boolean useVibration, boolean useLights)
    {
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        if (description != null)
        {
            channel.setDescription(description);
        }

        channel.enableLights(useLights);
        channel.enableVibration(useVibration);
        channel.setLightColor(Color.WHITE);
        channel.setLockscreenVisibility(visibility);
        channel.setShowBadge(true);

        if (soundUri != null)
        {
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
        }
        else
        {
            channel.setSound(null, null);
        }

        return channel;
    }

    /**
     * Turns on both vibration and lights.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(String id, String name, String description, int importance, int visibility, Uri soundUri)
    {
        return createChannel(id, name, description, importance, visibility, soundUri, true, true);
    }

    /**
     * Uses the system default notification sound.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(String id, String name, String description, int importance, int visibility)
    {
        return createChannel(id, name, description, importance, visibility, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Quiet profile with low importance, hidden on the lock screen, no sound and no vibration, but
     * lights on; only the download channel uses it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(String id, String name, String description)
    {
        return createChannel(id, name, description, NotificationManager.IMPORTANCE_LOW, Notification.VISIBILITY_SECRET, null, false, true);
    }

    public static String createPrayerChannel(SharedPreferences prefs, int prayerType, String prayerName, Uri soundUri, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Example: prayer type 2 at stored version 3 gives "dailysuppsar.PRAYER_2_3"; before
            // any rotation the version defaults to 1.
            String channelId = "dailysuppsar.PRAYER_" + prayerType + "_" + getPrayerVersion(prefs, prayerType);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            // An existing channel is returned untouched, so a different soundUri or name passed
            // here has no effect until rotatePrayerChannel moves to a new version.
            if (channel == null)
            {
                channel = createChannel(channelId, prayerName, null, NotificationManager.IMPORTANCE_HIGH, Notification.VISIBILITY_PUBLIC, soundUri);
                notificationManager.createNotificationChannel(channel);
            }

            return channelId;
        }
        // Below API 26 there is no channel, so the id is null.
        return null;
    }

    public static void createSuppChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Resources resources = context.getResources();
            String channelId = "dailysuppsar.SUPP";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            // The channel is created only once; later calls keep its existing name and description
            // even if the resource strings have changed.
            if (channel != null) return;

            channel = createChannel(
                channelId,
                resources.getString(R.string.category_rentavia),
                resources.getString(R.string.screen_notifications),
                        NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createEventChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "dailysuppsar.EVENT";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();

            // Default importance and the default notification sound come from the five-argument
            // overload, with vibration and lights on.
            channel = createChannel(
                    channelId,
                    resources.getString(R.string.action_holidays),
                    resources.getString(R.string.category_events_notifications),
                            NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createNoteChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "dailysuppsar.NOTE";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();
            channel = createChannel(
                channelId,
                resources.getString(R.string.help_notes_title),
                resources.getString(R.string.notes_reminder_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT,
                Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createOtherChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "dailysuppsar.OTHER";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();

            channel = createChannel(
                channelId,
                resources.getString(R.string.settings_others),
                null,
                NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createQuranCompletionChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "dailysuppsar.QURAN_COMPLETION";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();

            // The same string serves as both name and description.
            channel = createChannel(
                    channelId,
                    resources.getString(R.string.quran_completion_activity),
                    resources.getString(R.string.quran_completion_activity),
                    NotificationManager.IMPORTANCE_DEFAULT, Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createPlayerChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "dailysuppsar.PLAYER";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();

            // Silent, without vibration or lights, yet high importance and public visibility; it
            // is not in CHANNEL_IDS, so resetChannels leaves it in place.
            channel = createChannel(
                    channelId,
                    resources.getString(R.string.keep_screen_on_checkbox_title),
                    null,
                    NotificationManager.IMPORTANCE_HIGH, Notification.VISIBILITY_PUBLIC, null, false, false);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createDownloadChannel(Context context, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The id must stay identical to what getDownloadChannelId returns; like the player
            // channel, it is not in CHANNEL_IDS and survives resetChannels.
            String channelId = "dailysuppsar.DOOWNLOAD";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel != null) return;

            Resources resources = context.getResources();

            // Uses the same name string as createOtherChannel, so both channels show that label in
            // system settings.
            channel = createChannel(
                    channelId,
                    resources.getString(R.string.settings_others),
                    null);

            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Deletes the channel for the current version and stores version plus one. For example, type 0
     * at version 1 deletes "dailysuppsar.PRAYER_0_1" and stores 2, so the next createPrayerChannel
     * builds a fresh channel.
     */
    public static void rotatePrayerChannel(SharedPreferences prefs, int prayerType, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int version = getPrayerVersion(prefs, prayerType);
            String channelId = "dailysuppsar.PRAYER_" + prayerType + "_" + version;
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            // Delete current version if it exists and increment it
            if (channel != null) notificationManager.deleteNotificationChannel(channelId);

            // The version is bumped even when no channel existed; apply writes to disk later, but
            // the in-memory value changes at once, so an immediate createPrayerChannel already
            // sees the new version.
            prefs.edit().putInt(CHANNEL_PREF_KEYS[prayerType], version + 1).apply();
        }
    }

    private static int getPrayerVersion(SharedPreferences prefs, int prayerType)
    {
        // Missing keys default to 1, so the first channel id for each prayer type ends in _1.
        return prefs.getInt(CHANNEL_PREF_KEYS[prayerType], 1);
    }

    public static void resetChannels(SharedPreferences prefs, NotificationManager notificationManager)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            for (int ndx = 0; ndx < CHANNEL_IDS.length; ndx++)
            {
                String baseChannelId = CHANNEL_IDS[ndx];

                // Index 0 must stay the prayer base id, since only that entry is expanded into
                // per-type versioned ids.
                if (ndx == 0)
                {
                    // Each type from AlarmTimes indexes CHANNEL_PREF_KEYS, so it must be in the
                    // range 0 to 5.
                    for (int prayerType : AlarmTimes.getPrayerTypes())
                    {
                        int version = getPrayerVersion(prefs, prayerType);
                        String channelId = baseChannelId + "_" + prayerType + "_" + version;
                        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                        if (channel != null)  notificationManager.deleteNotificationChannel(channelId);

                        // Versions advance even for channels that did not exist, so the next
                        // createPrayerChannel starts with a new id.
                        prefs.edit().putInt(CHANNEL_PREF_KEYS[prayerType], version + 1).apply();
                    }
                }
                else
                {
                    // Fixed channels are deleted by their plain id; their create methods only
                    // check for existence, so the next call recreates them.
                    NotificationChannel channel = notificationManager.getNotificationChannel(baseChannelId);
                    if (channel != null)  notificationManager.deleteNotificationChannel(baseChannelId);
                }
            }
        }
    }

    /**
     * These getters repeat the literals hard-coded in the create methods, so both sides must
     * change together.
     */
    public static String getSuppChannelId()
    {
        return "dailysuppsar.SUPP";
    }
    public static String getEventChannelId()
    {
        return "dailysuppsar.EVENT";
    }
    public static String getNoteChannelId()
    {
        return "dailysuppsar.NOTE";
    }
    public static String getOtherChannelId()
    {
        return "dailysuppsar.OTHER";
    }

    public static String getQuranCompletionChannelId()
    {
        return "dailysuppsar.QURAN_COMPLETION";
    }

    public static String getDownloadChannelId()
    {
        return "dailysuppsar.DOOWNLOAD";
    }

    public static String getPlayerChannelId() {return "dailysuppsar.PLAYER"; }
}

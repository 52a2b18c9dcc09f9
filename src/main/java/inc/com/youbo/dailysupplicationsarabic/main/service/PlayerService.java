/*
 * Runs the audio player's foreground notification and turns its button taps into calls on the
 * shared PlaybackManager. An ACTION_FOREGROUND intent loads a playlist of files, either
 * supplications or Quran verses, and the playback mode and repeat choice. It then starts playback
 * and builds a notification made of two custom views. The buttons send action intents back to this
 * service's onStartCommand, which pauses, resumes, skips or cycles the repeat mode. The manager
 * calls back through PlaybackListener, and those callbacks keep the play/pause icon and chapter
 * info in step and handle repeats when a file finishes. fileIndex, repeatIndex and
 * remainingRepeats are state that the intent handlers and the callbacks share.
 */
package inc.com.youbo.dailysupplicationsarabic.main.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.audio.player.PlaybackManager;
import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.SupplicationCategory;
import app.rentavia.ThemeDefinition;
import app.util.NotificationChannels;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeAyaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SuratDetailActivity;

import java.text.NumberFormat;

public class PlayerService extends Service implements PlaybackManager.PlaybackListener {

    /**
     * One notification id is shared by the player notification and both error notifications, so
     * each one replaces the one before it.
     */
    private static final int PLAYER_NOTIFICATION_ID = 12421;
    /**
     * playerType holds one of these two values and picks the list mode, the subtitle format and
     * the activity that the notification opens.
     */
    private static final int PLAYER_TYPE_SUPPLICATION = 1;
    private static final int PLAYER_TYPE_QURAN_LIVE = 2;
    /**
     * Values for notificationState, which decides whether a builder can be reused or has to be
     * rebuilt.
     */
    private static final int NOTIFICATION_STATE_RUNNING = 1;
    private static final int NOTIFICATION_STATE_PLAYBACK_ERROR = 2;
    private static final int NOTIFICATION_STATE_LIMIT_ERROR = 3;
    /**
     * Only formatted into the playback-limit message shown by showLimitError.
     */
    private static final long TIME_IN_MINUTE_LIMIT = 60L;
    private static final String ACTION_FOREGROUND = "inc.youbo.ar.playerservice.FOREGROUND";
    private static final String ACTION_STOP_PLAYER = "inc.youbo.ar.playerservice.STOP";
    private static final String ACTION_PLAY_PLAYER = "inc.youbo.ar.playerservice.PLAY";
    private static final String ACTION_NEXT_PLAYER = "inc.youbo.ar.playerservice.NEXT";
    private static final String ACTION_PREVIOUS_PLAYER = "inc.youbo.ar.playerservice.PREVIOUS";
    private static final String ACTION_DELETE_PLAYER = "inc.youbo.playerservice.DELETE";
    private static final String ACTION_REPEAT_PLAYER = "inc.youbo.ar.playerservice.REPEAT";
    /**
     * Repeat choices are saved under separate keys for daily supplications, other supplications
     * and Quran playback, so each player kind keeps its own setting.
     */
    private static final String PREF_REPEAT_DAILY_RENTAVIA = "PREF_REPEAT_DAILY_RENTAVIA";
    private static final String PREF_REPEAT_RENTAVIA = "PREF_REPEAT_RENTAVIA";
    private static final String PREF_REPEAT_QURAN = "PREF_REPEAT_QURAN";
    private static final String REWARDED_VID_FROM_NOTIFICATION = "REWARDED_VID_FROM_NOTIFICATION";

    /**
     * The order matters, because repeatIndex indexes into arrays of these values and the repeat
     * button moves to the next entry.
     */
    enum RepeatMode {
        NONE,
        TWICE,
        THRICE,
        INFINITE,
        DAILY
    }
    /**
     * Surah and aya bounds of a completion range, sent to RangeAyaActivity when the notification
     * is tapped.
     */
    class SurahRange {
        int surahStart;
        int surahEnd;
        int ayaStart;
        int ayaEnd;
    }
    private SharedPreferences preferences;
    private Resources resources;
    private NumberFormat numberFormat;
    private String[] surahNames;
    private RemoteViews bigView;
    private RemoteViews smallView;
    private NotificationCompat.Builder playerBuilder = null;
    private NotificationCompat.Builder errorBuilder = null;
    private NotificationManager notificationManager = null;
    // Used to keep track on which notification is shown
    private int notificationState = -1;
    /**
     * Parallel to playerFiles: entry i gives the 1-based surah and the aya of file i, and an aya
     * of 0 means a whole surah.
     */
    private int[] surahNumbers;
    private int[] ayaNumbers;

    // Player
    private String[] playerFiles;
    /**
     * Position in playerFiles of the file that is playing; next and previous wrap it at both ends.
     */
    private int fileIndex = 0;
    private int titleResId = 0;
    /**
     * Non-null for a category playlist; when it is null, the notification opens MainActivity with
     * the favourites flag instead.
     */
    private SupplicationCategory supplication;
    private int supplicationIndex;
    private int section;
    private int playerType;
    private int fileCount = 0;
    /**
     * Quran completion mode, which changes how the manager plays verses and which activity the
     * notification opens.
     */
    private boolean completionMode;
    private SurahRange surahRange;
    /**
     * Either basicRepeatModes or dailyRepeatModes; repeatIndex must stay a valid index into
     * whichever one is set.
     */
    private RepeatMode[] repeatModes;
    private String subtitle;
    /**
     * Plays of the current file still to go in TWICE, THRICE or DAILY mode; 0 in the other modes.
     */
    private int remainingRepeats;
    private int repeatIndex = 0;
    private int supplicationType;
    private int[] dailyCounts;
    /**
     * True when the first group is a DefaultGroup; this picks the daily preference key and enables
     * the DAILY mode with per-file counts from dailyCounts.
     */
    private boolean dailyRepeat;
    /**
     * The daily list adds DAILY at the end, so the repeat button wraps after 5 entries instead of
     * 4.
     */
    private static final RepeatMode[] basicRepeatModes = {RepeatMode.NONE, RepeatMode.TWICE, RepeatMode.THRICE, RepeatMode.INFINITE};
    private static final RepeatMode[] dailyRepeatModes = {RepeatMode.NONE, RepeatMode.TWICE, RepeatMode.THRICE, RepeatMode.INFINITE, RepeatMode.DAILY};


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    //
    //INTENTS
    //
    // Notification dismissed
    private PendingIntent deleteIntent;
    // Skip
    private PendingIntent previousIntent = null;
    // Skip
    private PendingIntent nextIntent = null;
    // Play
    private PendingIntent playIntent = null;
    // Stop
    private PendingIntent closeIntent = null;
    // Repeat
    private PendingIntent repeatIntent = null;
    // Selectable background of the notification buttons
    private int backgroundResId = 0;

    /**
     * Builds the objects that don't depend on the playlist: a number formatter, the surah name
     * table, the intent for dismissing an error notification and the theme's ripple background.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        numberFormat = NumberFormat.getInstance();
        surahNames = getResources().getStringArray(R.array.surat_arabic_names);
        Intent intent;

        intent = new Intent(this, PlayerService.class);
        intent.setAction(ACTION_DELETE_PLAYER);
        // Dismissing an error notification sends ACTION_DELETE_PLAYER, which stops playback and
        // the service.
        deleteIntent = PendingIntent.getService(this, 0, intent, 0);

        TypedValue outValue = new TypedValue();
        // The borderless ripple is used from Lollipop on; older themes fall back to the bordered
        // selectable background.
        getTheme().resolveAttribute(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.attr.selectableItemBackgroundBorderless :
                android.R.attr.selectableItemBackground, outValue, true);
        backgroundResId = outValue.resourceId;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Builds fresh views and starts the current file. The service goes into the foreground with
     * the player notification on success and with an error notification on failure.
     */
    private void startForegroundPlayback() {
        Boolean result;

        initViews();

        // null means a playback error and false means the playback limit was reached; this is how
        // both callers of startPlaybackCheck read it.
        result = startPlaybackCheck();

        if (result == null) { // Play back error
            showPlaybackError(false);
            startForeground(PLAYER_NOTIFICATION_ID, errorBuilder.build());
            stopPlayback();
            // stopForeground(false) ends the foreground state but leaves the error notification
            // posted for the user.
            stopForeground(false);
        }
        else if (result) { // Success
            updateNotification();
            startForeground(PLAYER_NOTIFICATION_ID, playerBuilder.build());
        }
        else {// Limit
            showLimitError(false);
            startForeground(PLAYER_NOTIFICATION_ID, errorBuilder.build());
            stopPlayback();
            stopForeground(false);
        }

    }

    /**
     * The Quran player drives the manager's AYA_LIST mode, and every other player type drives
     * SUPPLICATION_LIST. Every manager call here passes this mode, so the service only acts on its
     * own list.
     */
    private PlaybackManager.PlaybackMode currentListType() {
        return (playerType == PLAYER_TYPE_QURAN_LIVE ?
                PlaybackManager.PlaybackMode.AYA_LIST : PlaybackManager.PlaybackMode.SUPPLICATION_LIST);
    }

    /**
     * Creates a minimal player builder only when none exists yet, so refreshNotification can post
     * even if updateNotification has not run.
     */
    private void ensureBuilder() {
        if (playerBuilder == null) {
            playerBuilder = new NotificationCompat.Builder(this, NotificationChannels.getPlayerChannelId())
                    .setOnlyAlertOnce(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_icon_notif)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCustomBigContentView(bigView);
        }
    }

    /**
     * Every button sends its own action back here. ACTION_FOREGROUND with PLAYER_FILES is the only
     * action that loads a new playlist, and the other actions act on the state it left behind.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system can restart the service with a null intent; nothing is
        // done then.
        if (intent != null) {

            if (ACTION_FOREGROUND.equals(intent.getAction())) {
                // Resets the state of the last playlist so that a completion range or daily counts
                // don't carry over.
                surahRange = null;
                // Get prefs
                dailyRepeat = false;
                if (preferences == null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                }
                repeatIndex = 0;
                // INITIAL ACTION : CREATE PLAYER
                if (intent.hasExtra("PLAYER_FILES")) {
                    playerFiles = intent.getStringArrayExtra("PLAYER_FILES");
                    // A missing file array counts as 0 files, so buildSubtitle leaves the subtitle
                    // empty.
                    fileCount = (playerFiles == null ? 0 : playerFiles.length);

                    playerType = intent.getIntExtra("PLAYER_TYPE", PLAYER_TYPE_SUPPLICATION);
                    if (playerType == PLAYER_TYPE_SUPPLICATION) {
                        // Player init
                        supplicationType = intent.getIntExtra("SUPP_PLAYER_TYPE", 0);
                        titleResId = intent.getIntExtra("SUPP_PLAYER_TITLE", 0);
                        supplication = (SupplicationCategory) intent.getSerializableExtra("SUPP_PLAYER_SUPPLICATION");

                        repeatModes = basicRepeatModes;
                        if (supplication != null) {
                            // Only the first group is checked; if it is a DefaultGroup, the whole
                            // list uses daily repeats and the counts array that goes with it.
                            SupplicationGroup group = supplication.getItem(0);
                            if (group instanceof DefaultGroup) {
                                dailyRepeat = true;
                                // The saved index is read before repeatModes becomes the longer
                                // daily list, so a saved 4 (DAILY) is valid here.
                                repeatIndex = preferences.getInt(PREF_REPEAT_DAILY_RENTAVIA, 0);
                                int dailyCountsArrayResId = ((DefaultGroup) group).getCountsArrayResId();

                                if (resources == null) {
                                    resources = getResources();
                                }
                                dailyCounts = resources.getIntArray(dailyCountsArrayResId);
                                repeatModes = dailyRepeatModes;
                            }
                            else {
                                repeatIndex = preferences.getInt(PREF_REPEAT_RENTAVIA, 0);
                            }
                        }

                        supplicationIndex = intent.getIntExtra("SUPP_PLAYER_INDEX", 0);

                        // Supplication playlists always start at their first file, whereas Quran
                        // playback takes its start index from QURAN_INDEX.
                        fileIndex = 0;
                        startForegroundPlayback();
                    }
                    else if (playerType == PLAYER_TYPE_QURAN_LIVE) {
                        repeatIndex = preferences.getInt(PREF_REPEAT_QURAN, 0);
                        completionMode = intent.getBooleanExtra("QURAN_COMPLETION", false);
                        section = intent.getIntExtra("QURAN_SECTION", 1);
                        intent.getStringExtra("QURAN_SECTION");

                        fileIndex = intent.getIntExtra("QURAN_INDEX", 0);
                        surahNumbers = intent.getIntArrayExtra("QURAN_SURAHS");
                        ayaNumbers = intent.getIntArrayExtra("QURAN_AYAS");

                        // A range is built only when completion mode is on and the range extras
                        // were sent; otherwise the notification opens MainActivity.
                        if (completionMode && intent.hasExtra("COMPLETION_AYA_START")) {
                            surahRange = new SurahRange();
                            surahRange.surahStart = intent.getIntExtra("COMPLETION_SURAH_START", 1);
                            surahRange.surahEnd = intent.getIntExtra("COMPLETION_SURAH_END", 1);
                            surahRange.ayaStart = intent.getIntExtra("COMPLETION_AYA_START", 1);
                            surahRange.ayaEnd = intent.getIntExtra("COMPLETION_AYA_END", 1);
                        }

                        // The Quran player never offers DAILY.
                        repeatModes = basicRepeatModes;
                        startForegroundPlayback();
                    }

                }
            } else if (ACTION_STOP_PLAYER.equals(intent.getAction())) {
                // A close tap stops the audio, removes the notification and ends the service.
                stopPlayback();
                stopForeground(true);
                stopSelf();
            } else if (ACTION_PLAY_PLAYER.equals(intent.getAction())) {
                // If the manager is not in this service's mode, for example because another list
                // took over, the current file is started afresh instead of being resumed.
                if (!PlaybackManager.getInstance(this).isModeActive(currentListType())) {
                    playCurrent();
                }
                else if (isPlaying()) {
                    pausePlayback();
                }
                else {
                    // Neither playing nor stopped in this mode, so it tries to resume and starts
                    // the file over if resumeMode returns false.
                    resumeOrPlay();
                }
            } else if (ACTION_NEXT_PLAYER.equals(intent.getAction())) {
                // A user skip wraps from the last file to the first. updateRepeatCount then resets
                // the repeat count for the new file.
                playNext(true);
                updateRepeatCount();
            } else if (ACTION_PREVIOUS_PLAYER.equals(intent.getAction())) {
                playPrevious();
                updateRepeatCount();
            } else if (ACTION_DELETE_PLAYER.equals(intent.getAction())) {
                stopPlayback();
                stopSelf();
            } else if (ACTION_REPEAT_PLAYER.equals(intent.getAction())) {
                // Cycles through the modes and wraps: with the basic list, index 3 (INFINITE) goes
                // back to 0 (NONE).
                repeatIndex = (repeatIndex == repeatModes.length - 1 ? 0 : (repeatIndex + 1));
                String key = PREF_REPEAT_QURAN;
                if (playerType == PLAYER_TYPE_SUPPLICATION) {
                    key = dailyRepeat ?
                            PREF_REPEAT_DAILY_RENTAVIA :
                                PREF_REPEAT_RENTAVIA;
                }

                // Saves the new index under the key of this player kind, so the next playlist of
                // the same kind starts in this mode.
                preferences.edit().putInt(key, repeatIndex).apply();
                updateRepeatIcon(true);
                updateRepeatCount();
                // Sends the updated repeat index to the manager together with the current chapter
                // position.
                PlaybackManager.getInstance(this).setChapterInfo(fileIndex, playerFiles != null ? playerFiles.length : 0, subtitle, repeatIndex);
            }
        }
        return START_STICKY;
    }


    /**
     * Starts fileIndex through startPlaybackCheck and turns a failure into the matching error
     * notification, which also stops playback and leaves the foreground. Returns true only on
     * success.
     */
    private boolean playCurrent() {
        Boolean result;
        boolean success = false;

        result = startPlaybackCheck();

        if (result == null) {
            showPlaybackError(true);
        }
        else if (!result) {
            showLimitError(true);
        }
        else {
            success = true;
        }
        return success;
    }

    private void resumeOrPlay() {
        if (!PlaybackManager.getInstance(this).resumeMode(currentListType())) {
            playCurrent();
        }
    }

    /**
     * With no playlist loaded there is nothing to start, and this counts as success.
     */
    private boolean playCurrentIfSet() {
        boolean success = true;

        if (playerFiles != null) {
            success = playCurrent();
        }
        return success;
    }

    /**
     * Moves to the next file and plays it. At the last file, a user skip (user true) wraps to 0,
     * while an automatic advance stops playback and returns false.
     */
    private boolean playNext(boolean user) {
        boolean success = true;

        if (playerFiles != null) {
            if (fileIndex == playerFiles.length - 1) {
                if (user) {
                    fileIndex = 0;
                }
                else {
                    success = false;
                    stopPlayback();
                }
            }
            else {
                ++fileIndex;
            }

            if (success) {
                buildSubtitle();
                // The subtitle is built before playback starts, so the manager and the views get
                // the new file's title; it only reaches the notification if playback starts.
                if (playCurrent()) {
                    updateSubtitle(true);
                }
                else {
                    stopPlayback();
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Moves to the previous file and plays it, wrapping from index 0 to the last file; returns
     * false if playback fails to start.
     */
    private boolean playPrevious() {
        boolean success = true;

        if (playerFiles != null) {
            if (fileIndex == 0) {
                fileIndex = playerFiles.length - 1;
            }
            else {
                --fileIndex;
            }

            buildSubtitle();
            if (playCurrent()) {
                updateSubtitle(true);
            }
            else {
                success = false;
            }
        }

        return success;
    }

    private void stopPlayback() {
        PlaybackManager.getInstance(this).stopPlayback(currentListType());

    }

    private void pausePlayback() {

        PlaybackManager.getInstance(this).pauseMode(currentListType());

    }

    /**
     * Replaces both RemoteViews with new ones, which drops all the text, icons and click intents
     * set before. Callers have to fill them in again, as updateNotification does.
     */
    private void initViews() {
        bigView = new RemoteViews(getPackageName(), R.layout.player_notification_layout);
        smallView = new RemoteViews(getPackageName(), R.layout.player_notification_small_layout);

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        if (resources == null) {
            resources = getResources();
        }

        applyTheme();
    }

    /**
     * Colours both notification layouts with the background of the chosen theme.
     */
    private void applyTheme() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        if (resources == null) {
            resources = getResources();
        }

        String themeValue = preferences.getString(getString(R.string.key_themes_screen), null);
        ThemeDefinition theme;
        int color;

        // An empty or missing theme preference is filled with the default theme and saved, so
        // later reads find a value.
        if (TextUtils.isEmpty(themeValue)) {
            themeValue = getString(R.string.value_default_theme);
            preferences.edit().putString(getString(R.string.key_themes_screen), themeValue).apply();
        }

        theme = ThemeDefinition.fromValue(themeValue, resources);

        // A value that ThemeDefinition can't map falls back to THEME_3.
        if (theme == null) {
            theme = ThemeDefinition.THEME_3;
        }

        color = ContextCompat.getColor(this, theme.getColorResId());

        bigView.setTextViewText(R.id.player_title, getString(R.string.app_name));
        bigView.setInt(R.id.notification_container, "setBackgroundColor", color);
        smallView.setTextViewText(R.id.player_title, getString(R.string.app_name));
        smallView.setInt(R.id.notification_container, "setBackgroundColor", color);

    }


    /**
     * Looks up the system NotificationManager; every method that posts a notification calls this
     * first.
     */
    private void initNotificationManager() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A Quran entry with aya 0, which buildSubtitle shows as only a surah name, is never repeated
     * and always goes on to the next file; supplications can always repeat.
     */
    private boolean canRepeat() {
        return (playerType != PLAYER_TYPE_QURAN_LIVE || !(ayaNumbers[fileIndex] == 0));
    }

    private boolean isPlaying() {
        return PlaybackManager.getInstance(this).isModePlaying(currentListType());
    }

    /**
     * Copies the subtitle built last into both views; with refresh true it also posts the updated
     * notification.
     */
    private void updateSubtitle(boolean refresh) {

        bigView.setTextViewText(R.id.player_subtitle, subtitle);
        smallView.setTextViewText(R.id.player_subtitle, subtitle);

        if (refresh) {
            updateBigContent();
            refreshNotification();
        }
    }

    /**
     * Builds the title line for fileIndex. A single supplication file gets only its title, and
     * with fileIndex 1 of 3 files the format gets the localized numbers "2" and "3". A Quran entry
     * gets the surah name, followed by the localized aya number if the aya is not 0.
     */
    private void buildSubtitle() {
        int surahIndex;

        subtitle = "";
        if (fileCount != 0) {
            if (playerType == PLAYER_TYPE_SUPPLICATION) {
                if (fileCount == 1) {
                    subtitle = getString(titleResId );
                }
                else {
                    subtitle = String.format(getString(R.string.detail_supplication_title_format), getString(titleResId),
                            numberFormat.format(fileIndex + 1), numberFormat.format(fileCount));
                }
            } else {
                // Surah numbers start at 1, while surahNames starts at 0, so surah 2 reads entry
                // 1.
                surahIndex = surahNumbers[fileIndex] - 1;
                int ayaNumber = ayaNumbers[fileIndex];
                String surahName = surahNames[surahIndex];
                if (ayaNumber == 0) {
                    subtitle = surahName;
                } else {
                    subtitle = String.format(getString(R.string.surat_aya_placeholder), surahName,
                            numberFormat.format(ayaNumber));
                }
            }
        }
    }

    /**
     *
     *
     *
     * UPDATES
     */

    private void updatePlayPauseIcon(boolean refresh) {
        // Manager callbacks can come before the views exist, so they are created here on demand.
        if (bigView == null) {
            initViews();
        }


        // The icon shows the action a tap performs: pause while audio plays, play otherwise.
        boolean playing = isPlaying();

        bigView.setImageViewResource(R.id.play_pause, (playing ? R.drawable.ic_pause : R.drawable.ic_play_arrow));
        smallView.setImageViewResource(R.id.play_pause, (!playing ? R.drawable.ic_play_arrow : R.drawable.ic_pause));

        if (refresh) {
            updateBigContent();
            refreshNotification();
        }
    }


    /**
     * Puts the current views back on the builder, because RemoteViews changes only reach the
     * notification when it is built again.
     */
    private void updateBigContent() {
        if (playerBuilder != null) {
            playerBuilder.setCustomBigContentView(bigView).setCustomContentView(smallView).setContent(bigView);
            }
    }


    /**
     * Sets the button backgrounds and click intents, picks the screen that a tap on the
     * notification opens, and refreshes the subtitle, icons and repeat count. The player builder
     * is rebuilt whenever an error notification has replaced it.
     */
    private void updateNotification() {
        // backgroundResId is 0 when the theme attribute did not resolve; the default backgrounds
        // are then left as they are.
        if (backgroundResId != 0) {
            bigView.setInt(R.id.player_close, "setBackgroundResource", backgroundResId);
            smallView.setInt(R.id.player_close, "setBackgroundResource", backgroundResId);

            bigView.setInt(R.id.play_pause, "setBackgroundResource", backgroundResId);
            smallView.setInt(R.id.play_pause, "setBackgroundResource", backgroundResId);

            bigView.setInt(R.id.previous_track, "setBackgroundResource", backgroundResId);
            bigView.setInt(R.id.next_track, "setBackgroundResource", backgroundResId);

            bigView.setInt(R.id.repeat_track, "setBackgroundResource", backgroundResId);
        }

        Intent intent;
        PendingIntent pIntent;

        // Repeat intent
        if (repeatIntent == null) {
            // Each button's intent is created once and reused. The button intents all use request
            // code 0 but have different actions, so they stay separate PendingIntents.
            intent = new Intent(this, PlayerService.class);
            intent.setAction(ACTION_REPEAT_PLAYER);
            repeatIntent = PendingIntent.getService(this, 0, intent, 0);
        }
        bigView.setOnClickPendingIntent(R.id.repeat_track, repeatIntent);

        // Previous intent
        if (previousIntent == null) {
            intent = new Intent(this, PlayerService.class);
            intent.setAction(ACTION_PREVIOUS_PLAYER);
            previousIntent = PendingIntent.getService(this, 0, intent, 0);
        }
        bigView.setOnClickPendingIntent(R.id.previous_track, previousIntent);

        // Play intent
        if (playIntent == null) {
            intent = new Intent(this, PlayerService.class);
            intent.setAction(ACTION_PLAY_PLAYER);
            playIntent = PendingIntent.getService(this, 0, intent, 0);
        }
        bigView.setOnClickPendingIntent(R.id.play_pause, playIntent);
        smallView.setOnClickPendingIntent(R.id.play_pause, playIntent);

        // Next intent
        if (nextIntent == null) {
            intent = new Intent(this, PlayerService.class);
            intent.setAction(ACTION_NEXT_PLAYER);
            nextIntent = PendingIntent.getService(this, 0, intent, 0);
        }

        bigView.setOnClickPendingIntent(R.id.next_track, nextIntent);

        // Close intent
        if (closeIntent == null) {
            intent = new Intent(this, PlayerService.class);
            intent.setAction(ACTION_STOP_PLAYER);
            closeIntent = PendingIntent.getService(this, 0, intent, 0);
        }
        bigView.setOnClickPendingIntent(R.id.player_close, closeIntent);
        smallView.setOnClickPendingIntent(R.id.player_close, closeIntent);


        // The player channel is set up before the builder that posts to it is created.
        initNotificationManager();
        NotificationChannels.createPlayerChannel(this, notificationManager);

        // PLAYER INTENT
        if (playerBuilder == null || notificationState != NOTIFICATION_STATE_RUNNING) {

            // Made when no builder exists or the last notification was an error, so a reused
            // builder never carries the error text or actions.
            playerBuilder =
                    new NotificationCompat.Builder(this, NotificationChannels.getPlayerChannelId())
                            .setOnlyAlertOnce(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setSmallIcon(R.drawable.ic_icon_notif)
                            .setCustomBigContentView(bigView)
            ;

            notificationState = NOTIFICATION_STATE_RUNNING;
        }
        // Supplication taps open MainActivity with the category and index when there is one, and
        // with the favourites flag otherwise.
        if (playerType == PLAYER_TYPE_SUPPLICATION) {
            intent = new Intent(this, MainActivity.class);
            if (supplication != null) {
                intent.putExtra("SUPPLICATION_NOTIF_NAME", supplication);
                intent.putExtra("SUPPLICATION_NOTIF_INDEX", supplicationIndex);
            } else {
                intent.putExtra("FAV_SUPPLICATION_NOTIF_NAME", true);
            }
        }
        else {
            // Quran taps open the completion range, MainActivity when no range was sent, or the
            // surah detail screen, where section holds the surah number.
            if (completionMode) {
                if (surahRange != null) {
                    intent = new Intent(this, RangeAyaActivity.class);

                    intent.putExtra("RANGE_AYA_BEGIN", surahRange.ayaStart);
                    intent.putExtra("RANGE_SURAT_BEGIN", surahRange.surahStart);
                    intent.putExtra("RANGE_AYA_END", surahRange.ayaEnd);
                    intent.putExtra("RANGE_SURAT_END", surahRange.surahEnd);
                    intent.putExtra("RANGE_PART_POS", section);

                    // The saved last aya is a string; the part before the first underscore is
                    // parsed as the aya number to reopen at.
                    String lastAya = preferences.getString(getString(R.string.key_quran_completion_last_aya), null);

                    if (lastAya != null) {
                        intent.putExtra("RANGE_LAST_READ_AYA", Integer.parseInt(lastAya.split("_")[0]));
                    }
                }
                else {
                    intent = new Intent(this, MainActivity.class);
                }
            }
            else {
                intent = new Intent(this, SuratDetailActivity.class);
                intent.putExtra("DETAIL_SURAT_NUMBER", section);
            }
        }
        // With NEW_TASK and CLEAR_TOP, the activity can be launched from the service and an
        // existing copy in the task is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts the extras of this build on any earlier PendingIntent with the
        // same request code.
        pIntent = PendingIntent.getActivity(this, 554210, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        bigView.setOnClickPendingIntent(R.id.player_container, pIntent);
        smallView.setOnClickPendingIntent(R.id.player_container, pIntent);

        // buildSubtitle must run before updateSubtitle, which only copies the current subtitle into
        // the views.
        buildSubtitle();
        updateSubtitle(false);
        updatePlayPauseIcon(false);
        updateBigContent();
        updateRepeatIcon(false);
        updateRepeatCount();
    }

    /**
     * Sets remainingRepeats from the mode: 2 for TWICE, 3 for THRICE, the daily count of the
     * current file for DAILY, and 0 for NONE and INFINITE.
     */
    private void updateRepeatCount() {
        RepeatMode mode = repeatModes[repeatIndex];
        if (RepeatMode.DAILY.equals(mode)) {
            // Without a counts array, DAILY gives 0 repeats, so onCompleted moves on after one
            // play.
            setRemainingRepeats(dailyCounts != null ? dailyCounts[fileIndex] : 0);
        }
        else if (RepeatMode.TWICE.equals(mode)) {
            setRemainingRepeats(2);
        }
        else if (RepeatMode.THRICE.equals(mode)) {
            setRemainingRepeats(3);
        }
        else {
            setRemainingRepeats(0);
        }
    }
    /**
     * Only the big view has a repeat button, so only that icon is changed.
     */
    private void updateRepeatIcon(boolean refresh) {
        RepeatMode mode = repeatModes[repeatIndex];
        int drawableRes = mode.equals(RepeatMode.NONE) ? R.drawable.baseline_repeat_disabled :
                (mode.equals(RepeatMode.INFINITE) ? R.drawable.ic_repeat_inifinite_white_24 : (mode.equals(RepeatMode.DAILY) ? R.drawable.ic_repeat_counter_white_24 :
                (mode.equals(RepeatMode.TWICE) ? R.drawable.ic_repeat_two_white_24 : (mode.equals(RepeatMode.THRICE) ? R.drawable.ic_repeat_three_white_24
                : R.drawable.baseline_repeat_white_24))));
        bigView.setImageViewResource(R.id.repeat_track, drawableRes);
        if (refresh) {
            updateBigContent();
            refreshNotification();
        }

    }

    /**
     * Posts the player builder again under the shared id and replaces any notification shown
     * there.
     */
    private void refreshNotification() {
        initNotificationManager();
        ensureBuilder();

        notificationManager.notify(PLAYER_NOTIFICATION_ID, playerBuilder.build());
    }

    /**
     * Posts a dismissible playback-error notification. With leaveForeground true, playback stops
     * and the player notification is removed first.
     */
    private void showPlaybackError(boolean leaveForeground) {
        if (leaveForeground) {
            stopPlayback();
            stopForeground(true);
        }

        // While the playback error is already shown, nothing is rebuilt or posted again.
        if (errorBuilder == null || notificationState != NOTIFICATION_STATE_PLAYBACK_ERROR) {
            if (resources == null) {
                resources = getResources();
            }

            String playbackError = getString(R.string.error_message_playback);

            errorBuilder =
                    new NotificationCompat.Builder(this, NotificationChannels.getPlayerChannelId())
                            .setOnlyAlertOnce(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_icon_notif)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(playbackError))
                            .setDeleteIntent(deleteIntent)
                            .setContentText(playbackError);

            // The OK action sends a broadcast that carries the notification id.
            Intent intent = new Intent(this, CancelServiceReceiver.class);
            intent.putExtra("NOTIF_PLAYER_NAME", PLAYER_NOTIFICATION_ID);
            // Each error action gets its own offset from the notification id as its request code,
            // so the PendingIntents don't replace one another.
            int reqCode = PLAYER_NOTIFICATION_ID + 225;
            PendingIntent intentOk = PendingIntent.getBroadcast(this, reqCode, intent, 0);
            errorBuilder.addAction(R.drawable.ic_close_notif, getString(R.string.dialog_preference_ok), intentOk);

            initNotificationManager();
            notificationManager.notify(PLAYER_NOTIFICATION_ID, errorBuilder.build());
            notificationState = NOTIFICATION_STATE_PLAYBACK_ERROR;
        }
    }


    /**
     * Starts fileIndex in the manager's supplication or verse mode and registers this service as
     * listener; the Boolean it returns is the three-way result read by the callers.
     */
    private Boolean startPlaybackCheck() {
        if (currentListType().equals(PlaybackManager.PlaybackMode.SUPPLICATION_LIST)) {
            return PlaybackManager.getInstance(this).playSupplicationList(supplicationType, playerFiles, fileIndex, this);
        }
        return PlaybackManager.getInstance(this).playAya(completionMode, section, playerFiles, fileIndex, this);


    }
    /**
     * Like showPlaybackError, but the message names the time limit and has two actions: Cancel
     * sends the broadcast, and OK opens MainActivity.
     */
    private void showLimitError(boolean leaveForeground) {
        if (leaveForeground) {
            stopPlayback();
            stopForeground(true);
        }

        if (errorBuilder == null || notificationState != NOTIFICATION_STATE_LIMIT_ERROR) {
            if (resources == null) {
                resources = getResources();
            }

            // The limit is formatted with the current locale's digits before it goes into the
            // message.
            String limitError = String.format(getString(R.string.error_message_limit_playback_reached), numberFormat.format(TIME_IN_MINUTE_LIMIT));
            errorBuilder =
                    new NotificationCompat.Builder(this, NotificationChannels.getPlayerChannelId())
                            .setOnlyAlertOnce(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_icon_notif)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(limitError))
                            .setDeleteIntent(deleteIntent)
                            .setContentText(limitError);

            Intent intent = new Intent(this, CancelServiceReceiver.class);
            intent.putExtra("NOTIF_PLAYER_NAME", PLAYER_NOTIFICATION_ID);
            int reqCode = PLAYER_NOTIFICATION_ID + 325;
            PendingIntent intentCancel = PendingIntent.getBroadcast(this, reqCode, intent, 0);
            errorBuilder.addAction(R.drawable.ic_close_notif,
                    getString(R.string.dialog_preference_cancel), intentCancel);

            // The OK action opens MainActivity with REWARDED_VID_FROM_NOTIFICATION set.
            intent = new Intent(this, MainActivity.class);
            intent.putExtra(REWARDED_VID_FROM_NOTIFICATION, true);
            reqCode = PLAYER_NOTIFICATION_ID + 425;
            PendingIntent intentOk = PendingIntent.getActivity(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            errorBuilder.addAction(R.drawable.ic_done_notif,
                    getString(R.string.dialog_preference_ok), intentOk);

            initNotificationManager();
            notificationManager.notify(PLAYER_NOTIFICATION_ID, errorBuilder.build());
            notificationState = NOTIFICATION_STATE_LIMIT_ERROR;
        }
    }

    @Override
    public void onReady() {

    }

    /**
     * Pause, focus and state changes all redraw the play/pause icon and send the current position,
     * title and repeat index to the manager.
     */
    @Override
    public void onPlaybackPaused(int e) {
        updatePlayPauseIcon(true);
        PlaybackManager.getInstance(this).setChapterInfo(fileIndex, playerFiles != null ? playerFiles.length : 0,
                subtitle, repeatIndex);
    }

    @Override
    public void onFocusRegained() {
        updatePlayPauseIcon(true);
        PlaybackManager.getInstance(this).setChapterInfo(fileIndex, playerFiles != null ? playerFiles.length : 0,
                subtitle, repeatIndex);
    }

    /**
     * After a stop the subtitle is cleared and the manager gets no chapter, so stale track info is
     * not shown.
     */
    @Override
    public void onStopped() {
        updatePlayPauseIcon(true);
        subtitle = null;
        PlaybackManager.getInstance(this).setChapterInfo(null, 0, subtitle, repeatIndex);
    }

    @Override
    public void onStateChanged(int state) {
        updatePlayPauseIcon(true);
        PlaybackManager.getInstance(this).setChapterInfo(fileIndex, playerFiles != null ? playerFiles.length : 0,
                subtitle, repeatIndex);
    }

    @Override
    public void onPlaylistStarted() {

    }

    @Override
    public void onReleased() {

    }

    /**
     * Applies the theme again and rebuilds the subtitle from resources, so strings and numbers
     * match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        applyTheme();
        buildSubtitle();
        updateSubtitle(true);
    }

    /**
     * Runs when a file finishes, and decides between replaying it and moving on. With TWICE,
     * remainingRepeats starts at 2: the first completion lowers it to 1 and replays the file, and
     * the second finds 1, moves on and resets it to 2 for the next file.
     */
    @Override
    public void onCompleted() {
        // Entries that can't repeat always advance, whatever the mode.
        if (!canRepeat()) {
            playNext(false);
            updateRepeatCount();
            return;
        }

        RepeatMode mode = repeatModes[repeatIndex];

        // INFINITE replays the same file each time and keeps no count.
        if (RepeatMode.INFINITE.equals(mode)) {
            playCurrentIfSet();
            setRemainingRepeats(0);
            return;
        }

        // NONE plays each file once; playNext(false) stops at the end of the list instead of
        // wrapping.
        if (RepeatMode.NONE.equals(mode)) {
            playNext(false);
            setRemainingRepeats(0);
            return;
        }
        if (remainingRepeats > 1) {
            setRemainingRepeats(remainingRepeats - 1);
            playCurrentIfSet();
        }
        else {
            playNext(false);
            updateRepeatCount();
        }
    }

    /**
     * Also called from the intent handler and from updateRepeatCount; no bounds are checked.
     */
    public void setRemainingRepeats(int repeats) {
        this.remainingRepeats = repeats;
    }
}

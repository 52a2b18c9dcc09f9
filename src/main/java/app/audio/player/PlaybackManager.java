/*
 * Central audio player kept as one process-wide instance. For each request it picks a source: a
 * local file, a cached file, a URL streamed through the app's proxy, or a raw path for playlists.
 * It prepares a MediaPlayer asynchronously and starts it from onPrepared once audio focus is held.
 * The caller's PlaybackMode flags decide whether focus loss pauses or stops, whether the cache is
 * used and which download prompt appears. A daily playback budget in shared preferences can block
 * preparation, and a rewarded ad resets it. UI is reached through weakly held listener, host and
 * activity objects, while a one-second handler task drives the seek bar.
 */
package app.audio.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.util.AdRequestFactory;
import app.util.AppUtils;
import app.util.FeatureFlags;
import app.util.FileUtils;
import app.util.MediaPlayerUtils;
import app.util.PlaybackOptions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;
import inc.com.youbo.dailysupplicationsarabic.main.app.App;
import inc.com.youbo.dailysupplicationsarabic.main.service.DownloadAudioService;
import inc.com.youbo.dailysupplicationsarabic.main.service.PlayerService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlaybackManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Read once when the class loads. When false, no rewarded ad is created, and the download
     * prompt condition in preparePlayer no longer depends on the mode's cacheable flag.
     */
    private static final boolean adsEnabled = FeatureFlags.isEnabled();

    /**
     * Held weakly, so every use checks get() for null; the host, activity or listener can be
     * collected while this singleton lives on.
     */
    private WeakReference<PlaybackHost> hostRef;
    private WeakReference<StartupActivity> activityRef;
    private WeakReference<PlaybackListener> listenerRef;

    private AudioManager audioManager;
    private SharedPreferences prefs;

    /**
     * Null after releasePlayer until createPlayer or preparePlaylist makes a new one, so callers
     * of getCurrentPosition must make sure it exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Formats the 60-minute figure in the limit dialog with the device locale.
     */
    private NumberFormat numberFormat;

    /**
     * Millisecond position to resume from. Non-null marks a paused player, which
     * stopPlayback(PlaybackMode) and resumeMode test; releasePlayer and resetState clear it.
     */
    private Integer savedPosition;
    /**
     * True while the player is absent, released or not yet prepared. isPlaying, isModeActive,
     * bindSeekBar and the progress task all skip the player while it is set.
     */
    private boolean notReady;
    /**
     * True from prepareAsync until onPrepared finishes. isSupplicationLoading relies on it to mark
     * an item as still loading.
     */
    private boolean loading;
    /**
     * Status code reported by notifyPlayerStatus. preparePlayer sets 3 before choosing a source, 1
     * for a streamed URL, 2 for a cached or local file, and 0 on several failure paths.
     */
    private int state = 0;

    /**
     * Paired with noisyReceiver, which the constructor wires to stopPlayback, so the platform's
     * becoming-noisy broadcast stops playback while the receiver is registered.
     */
    private IntentFilter noisyFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY
    );
    private NoisyReceiver noisyReceiver = new NoisyReceiver();
    /**
     * Holds a rewarded video ad despite its name; initAds creates it only when adsEnabled,
     * otherwise it stays null.
     */
    private RewardedVideoAd interstitialAd = null;
    /**
     * Runs the progress task on the looper of the thread that constructed the singleton.
     */
    private Handler handler = new Handler();
    /**
     * Kept so syncHostState can remove the running task before posting a replacement.
     */
    private Runnable progressTask;

    /**
     * Seek bar progress is in whole seconds, matching bindSeekBar's max of duration / 1000.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mediaPlayer != null && fromUser) {
                // Converts seconds to milliseconds for seekTo, e.g. progress 42 seeks to 42000 ms.
                int position = progress * 1000;
                try {
                    // While paused (prepared, not playing, past the first millisecond), the
                    // dragged position also replaces savedPosition, so a later resume continues
                    // from there rather than from where the pause happened. Exceptions from a
                    // player in an illegal state are swallowed so the seek below still runs.
                    if (!notReady && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 1) {
                        savedPosition = position;
                    }
                } catch (Exception ignored) {
                }
                mediaPlayer.seekTo(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }

    };

    /**
     * Index into PlaybackOptions.SPEED_VALUES, persisted under PREF_SPEED_PLAYBACK with 2 as the
     * default; it takes effect only in list modes.
     */
    private int speedIndex;

    /**
     * Kept in step with the AudioManager result by requestAudioFocus and abandonAudioFocus;
     * startPlayback refuses to start while it is false.
     */
    private boolean hasFocus = false;
    /**
     * Guards register and unregister so the noisy receiver is never registered twice or
     * unregistered when absent.
     */
    private boolean receiverRegistered = false;
    /**
     * Enables the daily playback budget that checkPlaybackLimit checks and startPlayback charges.
     */
    private boolean limitEnabled;

    /**
     * Item selected in SUPPLICATION mode. playSupplicationItem sets it, and resetState clears it
     * only when the mode is SUPPLICATION.
     */
    private PlaybackItem currentItem = null;

    /**
     * List and aya selection plus chapter info. resetState clears all of these, with title, count
     * and position, only when the mode is SUPPLICATION_LIST.
     */
    private Integer listIndex = null;
    private Integer ayaIndex = null;
    private Integer chapter = null;
    private Boolean ayaFlag = null;

    private String title = null;
    private String rewardedAdId;
    /**
     * Base of streamed audio URLs; each requested path is appended to it and the result goes
     * through the app's proxy server.
     */
    private String serverHost;

    /**
     * Mode of the latest request. Null until the first startPlaylist or preparePlaylist, and kept
     * after a stop.
     */
    private PlaybackMode mode;

    /**
     * Chapter count and position shown by the host, updated through setChapterInfo.
     */
    private int count = 0;
    private int position = 0;

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static PlaybackManager instance;

    /**
     * Transient loss pauses or stops depending on the mode, and regained focus resumes a paused
     * pausable mode. Permanent loss stops and releases the player. Any other focus change, such as
     * a request to duck, is ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pauseOnFocusLoss();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            resumeOnFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopPlayback();
        }
    };

    /**
     * UI callbacks fired as the player is prepared, started, paused, completed, stopped and
     * released. onPlaybackPaused receives the paused position in milliseconds, and onStateChanged
     * receives the state code.
     */
    public interface PlaybackListener {
        void onReady();
        void onCompleted();
        void onReleased();
        void onStopped();
        void onFocusRegained();
        void onPlaybackPaused(int position);
        void onPlaylistStarted();
        void onStateChanged(int state);
    }

    /**
     * Screen side of the player: it supplies the seek bar, runs the progress task through runOnUi,
     * and shows chapter title, count, position and speed.
     */
    public interface PlaybackHost {
        void runOnUi(Runnable task);
        SeekBar getSeekBar();
        void onChapterChanged(Integer chapter, int count, String title, int position, int speedIndex);
    }

    /**
     * Full stop used for permanent focus loss, noisy audio, toggling and mode switches. It halts
     * and releases the player, notifies onStopped, and drops the noisy receiver and focus.
     * resetState runs again after the block so selections are cleared even when no player exists.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            resetState();
            releasePlayer();
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onStopped();
            unregisterNoisyReceiver();
            abandonAudioFocus();
        }
        resetState();
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            App.getInstance().unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * hasFocus becomes false only when the platform grants the abandon request; otherwise it stays
     * true and a later call tries again.
     */
    private void abandonAudioFocus() {
        if (hasFocus)
            hasFocus = audioManager.abandonAudioFocus(focusListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Reports the current code and then sets it to 3; without a listener, neither happens.
     */
    private void notifyPlayerStatus() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStateChanged(state);
            state = 3;
        }
    }

    /**
     * Returns false once today's charged playback reaches 3600000 ms (60 minutes, the figure in
     * the message), showing a dialog when an activity is available. OK shows the rewarded ad,
     * whose reward resets the counter; Cancel only dismisses. A stored date other than today is
     * overwritten with a zero entry and playback is allowed. With the limit disabled it returns
     * true.
     */
    private boolean checkPlaybackLimit() {
        if (limitEnabled) {
            // The stored value is "<date>_<played milliseconds>" for the current day
            String key;
            // Locale.US keeps the date format stable across device locales, so it compares equal
            // to the stored date.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // Zero entry for today, used as the default when nothing has been stored yet.
            String safeKey = PlaybackOptions.formatKey(date, 0.0);
            key = prefs.getString("LIMIT_PLAYBACK_MINUTES", safeKey);
            // values[0] is the date and values[1] the charged milliseconds as a decimal number.
            String[] values = key.split("_");
            if (TextUtils.equals(date, values[0])) {
                // E.g. a stored 3612000.0 rounds to 3612000, which is at least 3600000, so
                // preparation is refused.
                long elapsed = Math.round(Double.valueOf(values[1]));
                if (elapsed >= 3600000L) {
                    if (activityRef != null && activityRef.get() != null) {
                        new androidx.appcompat.app.AlertDialog.Builder(activityRef.get())
                                .setMessage(String.format(
                                        App.getInstance().getString(
                                                R.string.error_message_limit_playback_reached
                                        ), numberFormat.format(60L)
                                )).setPositiveButton(R.string.dialog_preference_ok, (d, which) -> {
                                    d.dismiss();
                                    showAdOrLoad();
                                })
                                .setNegativeButton(R.string.dialog_preference_cancel,
                                        (d, which) -> d.dismiss()
                                )
                                .show();
                    }
                    return false;
                }
            } else {
                // On a new day the counter restarts at zero.
                prefs.edit().putString("LIMIT_PLAYBACK_MINUTES", safeKey).apply();
            }
        }
        return true;
    }

    /**
     * Builds the player for preparePlayer; the optional full wake lock follows the keep-screen-on
     * preference. Completion and prepared events come back to this manager.
     */
    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        boolean keepOn = prefs.getBoolean(
                App.getInstance().getResources().getString(R.string.key_keep_screen_on_checkbox), false
        );
        if (keepOn)
            mediaPlayer.setWakeMode(App.getInstance(), PowerManager.FULL_WAKE_LOCK);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Only these two modes honour the chosen playback speed.
     */
    private boolean isListMode() {
        return mode == PlaybackMode.SUPPLICATION_LIST || mode == PlaybackMode.AYA_LIST;
    }

    /**
     * Probe that never throws: false while notReady, without a player, or when isPlaying throws
     * because the player is in an illegal state.
     */
    private boolean isPlaying() {
        try {
            return !notReady && mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Forwards pause to the rewarded ad with the current activity; does nothing without an ad or a
     * live activity.
     */
    public void attachAd() {
        if (interstitialAd != null && activityRef != null && activityRef.get() != null)
            interstitialAd.pause(activityRef.get());
    }

    /**
     * Forwards resume to the rewarded ad, under the same conditions as attachAd.
     */
    public void detachAd() {
        if (interstitialAd != null && activityRef != null && activityRef.get() != null)
            interstitialAd.resume(activityRef.get());
    }

    /**
     * Requires interstitialAd to be non-null, which holds only when adsEnabled.
     */
    private void loadAd() {
        AdRequest request = AdRequestFactory.createAdRequest();
        interstitialAd.loadAd(rewardedAdId, request);
    }

    // Transient focus loss: pausable modes are paused, the others are stopped
    private void pauseOnFocusLoss() {
        // A pausable mode stores its position so resumeOnFocusGain can continue from it. The noisy
        // receiver is dropped, so an unplug while paused does not stop the player.
        if (isPlaying()) {
            if (mode != null && mode.pausable) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onPlaybackPaused(savedPosition);
                unregisterNoisyReceiver();
            } else {
                stopPlayback();
            }
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            App.getInstance().registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Uses SPEED_VALUES[speedIndex] in list modes and 1.0 otherwise. setPlaybackParams exists from
     * API 23, hence the annotation and the SDK check in onPrepared.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void applyPlaybackSpeed() {
        float factor = isListMode() ? PlaybackOptions.SPEED_VALUES[speedIndex] : 1.f;
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(factor));
    }

    /**
     * A ready ad is shown at once. Otherwise a wait dialog appears and a load starts, and
     * onRewardedVideoAdLoaded shows the ad only if that dialog is still up.
     */
    private void showAdOrLoad() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (activityRef != null && activityRef.get() != null)
                activityRef.get().showWaitDialogSafely(
                    App.getInstance().getResources().getString(R.string.ad_interstitial_loading_title),
                    App.getInstance().getResources().getString(R.string.appwidget_loading),
                        false
            );
            loadAd();
        }
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    private void requestAudioFocus() {
        if (!hasFocus) {
            // REQUEST_GRANTED <-> AUDIOFOCUS_GAIN, else hasFocus is false
            hasFocus = audioManager.requestAudioFocus(
                    focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Marks the player not ready before release so probes stop touching it, then drops it and
     * notifies onReleased. savedPosition is cleared even without a player, so no later resume is
     * attempted.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            notReady = true;
            mediaPlayer.release();
            mediaPlayer = null;
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onReleased();
        }
        notReady = true;
        savedPosition = null;
    }

    /**
     * Resumes only a pausable mode that was paused with a saved position. onFocusRegained fires
     * only when the focus request was granted.
     */
    private void resumeOnFocusGain() {
        if (mode != null && mode.pausable) {
            requestAudioFocus();
            if (mediaPlayer != null && savedPosition != null) {
                mediaPlayer.seekTo(savedPosition);
                mediaPlayer.start();
                savedPosition = null;
                if (hasFocus && listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onFocusRegained();
                registerNoisyReceiver();
            }
        }
    }

    /**
     * Clears selection according to the mode still stored. In NAMES, TASBIH and AYA_LIST only
     * savedPosition is cleared.
     */
    private void resetState() {
        if (PlaybackMode.SUPPLICATION_LIST.equals(mode)) {
            title = null;
            count = 0;
            position = 0;
            listIndex = null;
            ayaIndex = null;
            chapter = null;
            ayaFlag = null;
        } else if (PlaybackMode.SUPPLICATION.equals(mode)) {
            currentItem = null;
        }
        savedPosition = null;
    }

    /**
     * Rebinds the host's seek bar and restarts the progress task. onPrepared calls it once the
     * player is ready, and a host can also call it after attaching.
     */
    public void syncHostState() {
        if (hostRef != null && hostRef.get() != null) {
            // bindSeekBar does nothing until the player is prepared, so an earlier call only
            // restarts the task.
            bindSeekBar(hostRef.get().getSeekBar());
            // The progress task reposts itself every second on handler. The previous task is
            // removed before a new one starts. After release it only skips the seek bar update.
            if (progressTask != null)
                handler.removeCallbacks(progressTask);
            progressTask = createProgressTask(hostRef.get().getSeekBar());
            hostRef.get().runOnUi(progressTask);
        }
    }

    /**
     * Needs both audio focus and a player; without either nothing starts and no state is reported.
     * The whole track duration is charged to today's budget at start, before anything is heard.
     */
    private void startPlayback() {
        requestAudioFocus();
        if (mediaPlayer != null && hasFocus) {
            if (limitEnabled) {
                String key;
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                String safeKey = PlaybackOptions.formatKey(date, 0.0);
                key = prefs.getString("LIMIT_PLAYBACK_MINUTES", safeKey);
                String[] values = key.split("_");
                // E.g. a stored 1200000.0 plus a 185000 ms track stores 1385000.0.
                // checkPlaybackLimit ran during preparation and rewrote any stale date.
                double elapsed = Double.valueOf(values[1]) + mediaPlayer.getDuration();
                key = PlaybackOptions.formatKey(date, elapsed);
                prefs.edit().putString("LIMIT_PLAYBACK_MINUTES", key).apply();
            }
            mediaPlayer.start();
            notReady = false;
            registerNoisyReceiver();
            // Reports the state code left by preparePlayer, then resets it to 3.
            notifyPlayerStatus();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCompleted();
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listenerRef != null && listenerRef.get() != null)
            listenerRef.get().onReady();
        notReady = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            applyPlaybackSpeed();
        syncHostState();
        startPlayback();
        loading = false;
    }

    /**
     * Matches both the item id and its index, and only while audio is actually playing.
     */
    public boolean isSupplicationPlayingItem(int itemId, int itemIndex) {
        return isPlaying() && mode == PlaybackMode.SUPPLICATION && currentItem != null &&
                currentItem.itemId == itemId && currentItem.itemIndex == itemIndex;
    }

    /**
     * Same match as isSupplicationPlayingItem but against the loading flag, so it is true from
     * prepareAsync until onPrepared finishes.
     */
    public boolean isSupplicationLoading(int itemId, int itemIndex) {
        return loading && mode == PlaybackMode.SUPPLICATION && currentItem != null &&
                currentItem.itemId == itemId && currentItem.itemIndex == itemIndex;
    }

    /**
     * Synchronized lazy creation. The context is used only on the first call and later contexts
     * are ignored; the first one also stays captured by the ad listener built in initAds.
     */
    public static synchronized PlaybackManager getInstance(Context context) {
        if (instance == null)
            instance = new PlaybackManager(context);
        return instance;
    }

    /**
     * Selected means a prepared SUPPLICATION player, paused or playing; the item index is not
     * compared.
     */
    public boolean isSupplicationSelected(int itemId) {
        return isModeActive(PlaybackMode.SUPPLICATION) && currentItem != null &&
                currentItem.itemId == itemId;
    }

    public boolean isSupplicationPlaying(int itemId) {
        return isPlaying() && mode == PlaybackMode.SUPPLICATION && currentItem != null &&
                currentItem.itemId == itemId;
    }

    public boolean isItemSelected(int itemId, int itemIndex) {
        return isModeActive(PlaybackMode.SUPPLICATION) && currentItem != null &&
                currentItem.itemId == itemId && currentItem.itemIndex == itemIndex;
    }

    /**
     * Max is in whole seconds, e.g. a 185400 ms track gives 185. Nothing is bound before the
     * player is prepared.
     */
    private void bindSeekBar(SeekBar seekBar) {
        if (!notReady && mediaPlayer != null) {
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    public boolean isListItemPlaying(int itemIndex) {
        return isPlaying() && mode == PlaybackMode.SUPPLICATION_LIST &&
                listIndex != null && listIndex == itemIndex;
    }

    public boolean isListItemSelected(int itemIndex) {
        return isModeActive(PlaybackMode.SUPPLICATION_LIST) && listIndex != null &&
                listIndex == itemIndex;
    }

    /**
     * Matches the aya index and the chapter-type flag stored by playAya while AYA_LIST is
     * prepared, paused or playing.
     */
    public boolean isAyaActive(boolean chapterType, int ayaIndex) {
        return isModeActive(PlaybackMode.AYA_LIST) && this.mode == PlaybackMode.AYA_LIST &&
                this.ayaIndex != null && this.ayaIndex == ayaIndex &&
                ayaFlag != null && ayaFlag == chapterType;
    }

    public boolean isAyaPlaying(boolean chapterType, int ayaIndex) {
        return isPlaying() && mode == PlaybackMode.AYA_LIST &&
                this.ayaIndex != null && this.ayaIndex == ayaIndex &&
                ayaFlag != null && ayaFlag == chapterType;
    }

    /**
     * Throws when no player exists, so callers should check isModeActive first.
     */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns -1 unless this id is the SUPPLICATION item that is actually playing.
     */
    public int getPlayingItemIndex(int itemId) {
        if (isPlaying() && mode == PlaybackMode.SUPPLICATION && currentItem != null &&
                currentItem.itemId == itemId)
            return currentItem.itemIndex;
        return -1;
    }

    public boolean isModePlaying(PlaybackMode mediaMode) {
        return mode == mediaMode && isPlaying();
    }

    /**
     * Stops this mode only while it plays or is paused. PlayerService also calls it after posting
     * its limit or error notice, which an onStopped refresh would replace with the player
     * notification.
     */
    public void stopPlayback(PlaybackMode mediaMode) {
        if (mode == mediaMode && (isPlaying() || savedPosition != null))
            stopPlayback();
    }

    /**
     * Keeps the noisy receiver registered, unlike a pause caused by focus loss.
     */
    public void pauseMode(PlaybackMode mediaMode) {
        // Pauses only while this mode plays; the saved position lets resumeMode continue from it.
        if (isModePlaying(mediaMode)) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onPlaybackPaused(savedPosition);
        }
    }

    /**
     * Active means a prepared player in this mode, whether playing or paused.
     */
    public boolean isModeActive(PlaybackMode mediaMode) {
        return !notReady && mediaPlayer != null && mediaMode == mode;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    /**
     * Unlike getPlayingItemIndex, returns the index even when paused or unprepared, as long as the
     * SUPPLICATION item has this id; otherwise -1.
     */
    public int getItemIndex(int itemId) {
        if (mode != PlaybackMode.SUPPLICATION || currentItem == null ||
                currentItem.itemId != itemId)
            return -1;
        return currentItem.itemIndex;
    }

    /**
     * Matches only selections stored as -1. A SUPPLICATION_LIST index of -1 sends PlayerService
     * its delete action, while a SUPPLICATION item id of -1 is stopped directly.
     */
    public void clearPlayerService(Context context) {
        if (isListItemSelected(-1)) {
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("inc.youbo.playerservice.DELETE");
            context.startService(intent);
        } else if (isSupplicationSelected(-1)) {
            stopPlayback();
        }
    }

    /**
     * Returns preparePlaylist's three-way result: true when preparation started, false when the
     * daily limit refused it, and null when paths is null or the source could not be set. ayaFlag
     * and ayaIndex are stored first so the aya queries can match.
     */
    public Boolean playAya(boolean type, int index, String[] audioFiles, int position, PlaybackListener listener) {
        ayaFlag = type;
        ayaIndex = index;
        return preparePlaylist(PlaybackMode.AYA_LIST, audioFiles, position, listener);
    }

    /**
     * Gives the same three-way result as playAya; listIndex is stored before preparing.
     */
    public Boolean playSupplicationList(int index, String[] audioFiles, int position, PlaybackListener listener) {
        listIndex = index;
        return preparePlaylist(PlaybackMode.SUPPLICATION_LIST, audioFiles, position, listener);
    }

    /**
     * Replaces any previous host with a weak reference.
     */
    public void setHost(PlaybackHost playbackHost) {
        hostRef = new WeakReference<>(playbackHost);
    }

    /**
     * Restores the speed index saved by cycleSpeed and wires the noisy receiver to stopPlayback.
     * No player exists yet, so notReady starts true.
     */
    private PlaybackManager(Context appContext) {
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        limitEnabled = FeatureFlags.isEnabled();
        serverHost = appContext.getResources().getString(R.string.server_host);
        initAds(appContext);
        rewardedAdId = appContext.getResources().getString(R.string.rewarded_video_id);
        noisyReceiver.setOnNoisyListener(this::stopPlayback);
        numberFormat = NumberFormat.getInstance();
        savedPosition = null;
        notReady = true;
        loading = false;
        speedIndex = prefs.getInt("PREF_SPEED_PLAYBACK", 2);
    }

    /**
     * Releases the old player and checks the daily limit first. A non-cacheable mode with local
     * files plays its file directly; otherwise a cached file wins over a local one. With neither,
     * the audio streams unless the device is offline, the download prompt applies, or the cache
     * preference is off. checkAdEnabled false, as from the dialog buttons, skips the prompt. Any
     * exception shows an error toast and returns false with state 0.
     */
    private boolean preparePlayer(boolean checkAdEnabled, int position, String[] audioFiles) {
        App app = App.getInstance();

        try {
            releasePlayer();

            if (!checkPlaybackLimit())
                return false;

            state = 3;

            boolean hasConnection = AppUtils.isNetworkAvailable(App.getInstance());
            boolean isCacheAllowed = prefs.getBoolean(
                App.getInstance().getResources().getString(R.string.key_use_cache_checkbox), true
            );

            createPlayer();
            // Both arrays are indexed by position, and null means the files are absent, as the
            // checks below treat them.
            File[] filesList = FileUtils.getAudioFiles(app, audioFiles);

            // Of the modes, only TASBIH is not cacheable. It skips the cache lookup here, and
            // falls through to the general path when no local files exist.
            if (!mode.cacheable && filesList != null) {
                MediaPlayerUtils.setDataSourceFromFile(mediaPlayer, filesList[position]);
                mediaPlayer.prepareAsync();
                loading = true;
                return true;
            }

            File[] cachedList = FileUtils.getCacheFiles(app, audioFiles);

            // With nothing on disk, streaming is the only remaining source.
            if (cachedList == null && filesList == null) {
                if (!hasConnection) {
                    Toast.makeText(
                        app, R.string.error_message_no_connection, Toast.LENGTH_SHORT
                    ).show();
                    state = 0;
                    return false;
                }
                // The prompt shows when ads are disabled or the mode is not cacheable, only on a
                // first attempt and with a live activity. Its buttons either start a download or
                // call back here with checkAdEnabled false to stream.
                if ((!adsEnabled || !mode.cacheable) && checkAdEnabled &&
                        activityRef != null && activityRef.get() != null) {
                    showDownloadDialog(position, audioFiles, mode.allowAll, mode.allowSingle);
                    state = 0;
                    return false;
                }
                if (!isCacheAllowed) {
                    Toast.makeText(
                        app, R.string.error_message_no_connection, Toast.LENGTH_SHORT
                    ).show();
                    return false;
                }
                // The remote URL is serverHost plus the requested path, passed through the app's
                // proxy server before use.
                String url = App.getProxyServer().getProxyUrl(serverHost + audioFiles[position]);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                loading = true;
                state = 1;
            } else if (cachedList != null) {
                MediaPlayerUtils.setDataSourceFromFile(mediaPlayer, cachedList[position]);
                mediaPlayer.prepareAsync();
                loading = true;
                state = 2;
            } else {
                MediaPlayerUtils.setDataSourceFromFile(mediaPlayer, filesList[position]);
                mediaPlayer.prepareAsync();
                loading = true;
                state = 2;
            }
            return true;
        } catch (Exception error) {
            Toast.makeText(
                    app, R.string.error_message_playback, Toast.LENGTH_LONG
            ).show();
        }
        state = 0;
        return false;
    }

    /**
     * The task holds the given seek bar until removed. Position is shown in whole seconds, e.g.
     * 65300 ms sets progress 65.
     */
    private Runnable createProgressTask(SeekBar seekBar) {
        return new Runnable() {
            public void run() {
                if (mediaPlayer != null && !notReady) {
                    int progress = mediaPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(progress);
                }
                handler.postDelayed(this, 1000L);
            }
        };
    }

    /**
     * The host is told first, with the current speed index; the fields are then stored for the
     * getters and for cycleSpeed to resend.
     */
    public void setChapterInfo(Integer chapter, int count, String title, int position) {
        if (hostRef != null && hostRef.get() != null)
            hostRef.get().onChapterChanged(chapter, count, title, position, speedIndex);
        this.chapter = chapter;
        this.title = title;
        this.count = count;
        this.position = position;
    }

    /**
     * A selected supplication: its id plus itemIndex, the position passed to playSupplicationItem.
     */
    class PlaybackItem {
        int itemId;
        int itemIndex;
    }

    /**
     * Steps through SPEED_VALUES and wraps, e.g. with four speeds index 3 goes back to 0. It saves
     * the choice, applies it to any existing player and refreshes the host with the stored chapter
     * info.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void cycleSpeed() {
        speedIndex = (speedIndex == PlaybackOptions.SPEED_VALUES.length - 1) ?
                0 : speedIndex + 1;
        prefs.edit().putInt("PREF_SPEED_PLAYBACK", speedIndex).apply();
        if (mediaPlayer != null)
            applyPlaybackSpeed();
        setChapterInfo(chapter, count, title, position);
    }

    /**
     * Held weakly, so the caller must keep its own reference for callbacks to arrive.
     */
    public void setListener(PlaybackListener playbackListener) {
        listenerRef = new WeakReference<>(playbackListener);
    }

    /**
     * Requests focus first, then resumes only a paused player of this mode; returns false when
     * nothing was paused for it.
     */
    public boolean resumeMode(PlaybackMode mediaMode) {
        requestAudioFocus();
        if (mode == mediaMode && mediaPlayer != null && savedPosition != null) {
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
            savedPosition = null;
            if (hasFocus && listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onFocusRegained();
            registerNoisyReceiver();
            return true;
        }
        return false;
    }

    /**
     * Returns true when it stopped a playing mode. Otherwise it releases the player, notifies
     * onStopped and clears selection, returning false.
     */
    public boolean toggleMode(PlaybackMode mediaMode) {
        if (isModePlaying(mediaMode)) {
            stopPlayback();
            return true;
        }
        releasePlayer();
        if (listenerRef != null && listenerRef.get() != null)
            listenerRef.get().onStopped();
        resetState();
        return false;
    }

    /**
     * A different mode that is still active is stopped first. mode is set before preparePlayer,
     * which reads its flags. The listener is installed and told only when preparation started.
     */
    public boolean startPlaylist(int position, String[] audioFiles, PlaybackMode mediaMode, PlaybackListener playbackListener) {
        if (this.mode != mediaMode && this.mode != null && this.isModeActive(this.mode))
            stopPlayback();
        this.mode = mediaMode;
        boolean result = preparePlayer(true, position, audioFiles);
        if (result) {
            setListener(playbackListener);
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onPlaylistStarted();
        }
        return result;
    }

    public void setActivity(StartupActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public boolean playSupplicationItem(int position, int itemId, String[] audioFiles, PlaybackListener listener) {
        // currentItem keeps this value even if the start fails.
        currentItem = new PlaybackItem();
        currentItem.itemIndex = position;
        currentItem.itemId = itemId;
        // startPlaylist stops only a different active mode, and that mode's resetState leaves
        // currentItem alone, so the new item survives.
        return startPlaylist(position, audioFiles, PlaybackMode.SUPPLICATION, listener);
    }

    public Integer getChapter() {
        return chapter;
    }

    /**
     * position is an index into paths. allow adds the checkbox. switchShow selects the three-button
     * form with all, one and cancel. Cancel or No prepares again with checkAdEnabled false, which
     * streams.
     */
    private void showDownloadDialog(int position, String[] paths, boolean allow, boolean switchShow) {
        // Relies on activityRef still holding an activity, which preparePlayer checks before
        // calling.
        AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());
        if (allow)
            activityRef.get().attachCheckBox(alert);
        alert.setMessage(R.string.dialog_download_message);
        if (switchShow) {
            alert.setPositiveButton(R.string.dialog_download_all, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (allow)
                        activityRef.get().saveDownloadAlertPref();
                    Intent intent = new Intent(activityRef.get(), DownloadAudioService.class);
                    // Download all sends only flags, with no file list.
                    intent.putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", false);
                    intent.putExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", false);
                    activityRef.get().startService(intent);
                }
            }).setNegativeButton(R.string.dialog_download_one, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activityRef.get().saveDownloadAlertPref();
                    Intent intent = new Intent(activityRef.get(), DownloadAudioService.class);
                    intent.putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", true);
                    intent.putExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", false);
                    // Only the file at position is downloaded.
                    intent.putExtra("INTENT_DOWNLOAD_LIST_FILES", new String[]{paths[position]});
                    activityRef.get().startService(intent);
                }
            }).setNeutralButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    preparePlayer(false, position, paths);
                }
            });
        } else {
            alert.setPositiveButton(R.string.dialog_preference_yes, (dialog, which) -> {
                dialog.dismiss();
                if (allow)
                    activityRef.get().saveDownloadAlertPref();
                Intent intent = new Intent(activityRef.get(), DownloadAudioService.class);
                // Flags a single download when paths has one entry. The sub-directory flag is the
                // inverse of mode.nested, which among the modes only AYA_LIST sets.
                intent.putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", paths.length == 1);
                intent.putExtra("INTENT_DOWNLOAD_EMPTY_SUB_DIRECTORY", !mode.nested);
                intent.putExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", false);
                intent.putExtra("INTENT_DOWNLOAD_LIST_FILES", paths);
                activityRef.get().startService(intent);
            }).setNegativeButton(R.string.dialog_preference_no, (dialog, which) -> {
                dialog.dismiss();
                preparePlayer(false, position, paths);
            });
        }
        alert.show();
    }

    private void initAds(Context context) {
        // Works together with showAdOrLoad. Closing an ad loads the next one, and a reward writes
        // a zero entry for today. Load results act only while the wait dialog is still showing.
        if (adsEnabled) {
            interstitialAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(context);
            interstitialAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdOpened() { }

                @Override
                public void onRewardedVideoStarted() { }

                @Override
                public void onRewardedVideoAdClosed() {
                    loadAd();
                }

                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem error) {
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                            "LIMIT_PLAYBACK_MINUTES",
                            PlaybackOptions.formatKey(date, 0.0)
                    ).apply();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() { }

                @Override
                public void onRewardedVideoCompleted() { }

                @Override
                public void onRewardedVideoAdFailedToLoad(int error) {
                    if (activityRef != null && activityRef.get() != null &&
                            activityRef.get().isWaitDialogShowing()) {
                        activityRef.get().dismissWaitDialog();
                        Toast.makeText(context, R.string.error_message_no_connection, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    if (activityRef != null && activityRef.get() != null &&
                            activityRef.get().isWaitDialogShowing()) {
                        activityRef.get().dismissWaitDialog();
                        // Shows the ad only if the user is still waiting for it.
                        interstitialAd.show();
                    }
                }

            });
        }
    }

    /**
     * Playlist path that uses paths as data sources directly. The current player is reset and
     * reused when the mode is the same or nothing plays; a different playing mode is stopped. A
     * new player gets a partial wake lock and the music stream. On refusal or a data-source error,
     * the host's chapter info is cleared.
     */
    private Boolean preparePlaylist(PlaybackMode mediaMode, String[] paths, int index, PlaybackListener playbackListener) {
        if (paths == null)
            return null;
        // mode still holds the previous mode here, so the comparison is with what was set before
        // this call.
        if (mode == mediaMode || !isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                setListener(playbackListener);
            }
        } else {
            stopPlayback();
            setListener(playbackListener);
        }
        mode = mediaMode;
        if (mediaPlayer == null) {
            setListener(playbackListener);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(App.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
        // The limit check may show its dialog; when it refuses, the player stays reset but
        // unprepared.
        if (checkPlaybackLimit()) {
            try {
                mediaPlayer.setDataSource(paths[index]);
                mediaPlayer.prepareAsync();
                loading = true;
                return true;
            } catch (IOException error) {
                Context context = App.getInstance();
                Toast.makeText(context, context.getString(R.string.error_message_playback), Toast.LENGTH_SHORT).show();
                setChapterInfo(null, 0, null, 0);
                return null;
            }
        }
        setChapterInfo(null, 0, null, 0);
        return false;
    }

    /**
     * Per-mode flags. pausable makes transient focus loss pause instead of stop, and cacheable
     * false plays local files without a cache lookup. nested sets the download sub-directory flag,
     * allowAll adds the dialog checkbox, and allowSingle selects the three-button download form.
     */
    public enum PlaybackMode {

        SUPPLICATION(true, true, false, false, true, true),
        SUPPLICATION_LIST(true, true, true, false, false, false),
        NAMES(true, false, true, false, false, false),
        TASBIH(false, true, false, false, false, false),
        AYA_LIST(true, true, true, true, true, false);

        PlaybackMode(boolean pausable, boolean cacheable, boolean noisy, boolean nested, boolean allowAll, boolean allowSingle) {
            this.pausable = pausable;
            this.cacheable = cacheable;
            this.nested = nested;
            this.allowAll = allowAll;
            this.allowSingle = allowSingle;
        }

        boolean pausable;
        boolean cacheable;
        boolean nested;
        boolean allowAll;
        boolean allowSingle;
    }

}

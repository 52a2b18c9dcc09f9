/*
 * Base screen for lists of ayas that can be played aloud, with a floating player panel. A subclass
 * supplies the playlist, section and completion mode; startPlayback then resolves audio paths in
 * order (downloaded files, cached files, a temporary background download) and hands them to
 * PlayerService as a foreground service. The PlaybackManager singleton is the shared state: this
 * activity registers itself as host, and chapter changes return through onChapterChanged to update
 * the icon, list highlight and panel. Subclasses must assign drawerLayout, navigationView,
 * drawerToggle, playIcon and loadingView, and call initAyaList after setContentView, since this
 * class only reads them.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.player.PlaybackManager;
import app.util.AppUtils;
import app.util.FeatureFlags;
import app.util.FileUtils;
import app.util.PlaybackOptions;
import app.util.QuranFiles;
import app.util.Triple;

import core.app.data.local.db.entity.Note;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.service.DownloadAudioService;
import inc.com.youbo.dailysupplicationsarabic.main.service.PlayerService;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AyaPlaybackActivity extends InterstitialAdActivity implements PlaybackManager.PlaybackHost {
    /**
     * Read once when the class loads. When on, playback is capped at one hour per day, and the
     * downloaded-file lookup and download prompt are skipped, so audio comes only from the cache
     * or a temporary download.
     */
    private static final boolean limitPlaybackEnabled = FeatureFlags.isEnabled();
    RecyclerView ayaList;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    int selectedIndex;
    ActionMode actionMode;
    AppBarLayout appBarLayout;
    boolean inSelectionMode;
    /**
     * Only the most recent download is tracked; cancelDownload cancels it and clears this so
     * isDownloading reports false.
     */
    private AudioDownloadTask downloadTask = null;
    /**
     * Index of the highlighted aya, or -1 for none; highlightPlayingAya sets it and clearSelection
     * resets it, each followed by an adapter refresh.
     */
    int selectedPosition;
    View loadingView;
    private RecyclerView.SmoothScroller scroller;
    LinearLayoutManager layoutManager;
    /**
     * Base URL loaded in onCreate; a file is fetched from serverHost + reciter + "/" + file name.
     */
    private String serverHost;
    TextView progressText;

    // Audio player controls.
    private FloatingActionButton playButton;
    private View audioManagerView;
    private TextView titleText;
    private ImageView hideButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView playPauseButton;
    private FloatingActionButton repeatButton;
    private FloatingActionButton speedButton;
    private TextView repeatValue;
    private TextView speedValue;
    private SeekBar seekBar;
    private NumberFormat numberFormat = NumberFormat.getInstance();
    ImageView playIcon;
    TextView titleLabel;
    TextView subtitleLabel;
    /**
     * Used both as the storage subdirectory and as a URL path segment; it is not assigned in this
     * class.
     */
    String reciter;

    public AyaPlaybackActivity() {
        selectedPosition = -1;
        layoutManager = null;
    }

    /**
     * Fetches every playlist file in sequence and reports percent progress. It returns null on
     * success, "cancel" when cancelled or when the activity is gone, or the first error text from
     * QuranFiles. The weak reference keeps the task from holding a finished activity in memory.
     */
    private static class AudioDownloadTask extends AsyncTask<Void, Integer, String> {
        String baseUrl;
        String[] files;
        int position;
        boolean forceDownload;
        WeakReference<AyaPlaybackActivity> activityRef;
        String reciter;
        private String[] results;


        AudioDownloadTask(AyaPlaybackActivity activity, String[] files, String baseUrl, String reciter,
                          int position, boolean forceDownload) {
            this.results = null;
            this.files = files;
            this.baseUrl = baseUrl;
            this.reciter = reciter;
            this.forceDownload = forceDownload;
            this.position = position;
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        protected String doInBackground(Void... params) {
            // Sized to the playlist; the array is complete only when every file succeeds, which is
            // the only case where onDownloadFinished uses it.
            this.results = new String[files.length];
            publishProgress(0);
            for (int i = 0; i < files.length; i++) {
                // Checked before each file so a cancel between files stops the loop before the
                // next network call.
                if (this.shouldStop()) {
                    return "cancel";
                }
                final String errorMessage = QuranFiles.downloadFile(this.activityRef.get(), reciter, baseUrl + reciter + "/"
                        + files[i], files[i], this.forceDownload);
                if (errorMessage != null) {
                    return errorMessage;
                }
                // Integer percentage after each file: with 3 files this publishes 33, 66 and then
                // 100.
                publishProgress((i + 1) * 100 / files.length);
                if (this.shouldStop()) {
                    return "cancel";
                }

                // Records the local path so the player can be given absolute paths once all files
                // are done.
                results[i] = this.localPathOf(files[i]);
            }
            return null;
        }

        /**
         * Mirrors the forceDownload flag: true gives a path under the audio cache directory for
         * the reciter, false a path under the regular audio directory.
         */
        private String localPathOf(String file) {
            if (this.forceDownload) {
                return new File(FileUtils.getAudioCacheFile(this.activityRef.get(), reciter),
                        file).getAbsolutePath();
            }

            return new File(FileUtils.getAudioFilePath(this.activityRef.get(), reciter),
                    file).getAbsolutePath();
        }

        boolean shouldStop() {
            // A null referent means the activity has been garbage collected, so there is nowhere
            // to report progress or results.
            return this.isCancelled() || this.activityRef.get() == null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // If the activity is gone the outcome is dropped; otherwise it is passed on the UI
            // thread to onDownloadFinished.
            if (this.activityRef.get() != null) {
                this.activityRef.get().onDownloadFinished(errorMessage, this.results, this.position);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Writes the bare percentage number into progressText, which the subclass provides.
            if (!this.shouldStop()) {
                this.activityRef.get().progressText.setText(String.valueOf(progress[0]));
            }
        }
    }


    /**
     * The preference holds today's date and the milliseconds listened, joined by an underscore, as
     * the split shows. If the stored date is today and the total rounds to at least 3,600,000 ms
     * (one hour), playback is refused. For example, a stored 3600000.0 for today rounds to 3600000
     * and returns false. A stored older date is overwritten with today's date and zero, and true
     * is returned. With the flag off this always returns true.
     */
    private boolean isPlaybackAllowed() {
        if (limitPlaybackEnabled) {
            // prefs is inherited and may not be loaded yet, so it is fetched lazily.
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
            }
            // Locale.US keeps the digits ASCII so the string compares equally against the stored
            // date on any device locale.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            String defaultValue = PlaybackOptions.formatKey(currentDate, 0d);
            final String value = prefs.getString("LIMIT_PLAYBACK_MINUTES", defaultValue);
            final String[] dateParts = value.split("_");
            if (TextUtils.equals(currentDate, dateParts[0])) {
                // Have we listened for an hour today?
                final double millis = Double.valueOf(dateParts[1]);
                long millisListened = Math.round(millis);

                if (millisListened >= (60 * 60 * 1000L)) {
                    return false;
                }
            } else {
                // Reset the playback date and duration.
                prefs.edit().putString("LIMIT_PLAYBACK_MINUTES", defaultValue).apply();
            }
        }

        return true;
    }


    /**
     * Swaps the play icon for the spinner; INVISIBLE keeps the icon's layout space so nothing
     * shifts.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
    }

    void clearSelectionIfNoActionMode() {
        if (this.actionMode == null) {
            this.clearSelection();
        }
    }

    /**
     * True only when the manager's current session belongs to this screen's completion mode and
     * section.
     */
    boolean isAyaActive() {
        return PlaybackManager.getInstance(this)
                .isAyaActive(this.isCompletionMode(), this.getSection());
    }

    /**
     * Reuses the single scroller from onCreate; layoutManager must already exist, which
     * initAyaList ensures.
     */
    private void scrollToPosition(int position) {
        this.scroller.setTargetPosition(position);
        this.layoutManager.startSmoothScroll(this.scroller);
    }

    void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        playIcon.setVisibility(View.VISIBLE);
    }

    abstract boolean isCompletionMode();

    /**
     * Animated collapse; the null check lets layouts without an app bar use this class.
     */
    void collapseAppBar() {
        if (this.appBarLayout != null) {
            this.appBarLayout.setExpanded(false, true);
        }
    }

    /**
     * Runs from setContentView, so the views already exist. The panel starts hidden, and the play
     * FAB toggles it.
     */
    void initPlayerViews() {
        this.playButton = findViewById(R.id.play_quran_button);
        this.audioManagerView = findViewById(R.id.audio_manager_view);
        this.audioManagerView.setVisibility(View.GONE);
        this.playButton.setOnClickListener(view -> {
            if (audioManagerView.getVisibility() == View.VISIBLE) {
                audioManagerView.setVisibility(View.GONE);
            } else {
                audioManagerView.setVisibility(View.VISIBLE);
            }
        });

        this.hideButton = findViewById(R.id.hide_btn);
        this.titleText = findViewById(R.id.title);
        this.seekBar = findViewById(R.id.seekbar);
        this.repeatValue = findViewById(R.id.repeat_value);
        this.nextButton = findViewById(R.id.next_track);
        this.prevButton = findViewById(R.id.prev_track);
        this.playPauseButton = findViewById(R.id.play_pause);
        this.repeatButton = findViewById(R.id.fab_repeat);
        this.speedButton = findViewById(R.id.fab_speed);
        this.speedValue = findViewById(R.id.speed_value);

        // The speed control is shown and wired only on API 23 and up; on older versions both speed
        // views are removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedButton.setVisibility(View.VISIBLE);
            speedValue.setVisibility(View.VISIBLE);
            this.speedButton.setOnClickListener(view -> {
                final PlaybackManager playbackManager = PlaybackManager.getInstance(this);
                playbackManager.cycleSpeed();
            });
        } else {
            speedButton.setVisibility(View.GONE);
            speedValue.setVisibility(View.GONE);
        }

        this.hideButton.setOnClickListener(view -> {
            this.audioManagerView.setVisibility(View.GONE);
        });
        // Transport buttons only send action intents to PlayerService; none of them updates this
        // activity's controls directly.
        this.playPauseButton.setOnClickListener(view -> {
            final Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("inc.youbo.ar.playerservice.PLAY");
            startService(intent);
        });
        this.nextButton.setOnClickListener(view -> {
            final Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("inc.youbo.ar.playerservice.NEXT");
            startService(intent);
        });
        this.prevButton.setOnClickListener(view -> {
            final Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("inc.youbo.ar.playerservice.PREVIOUS");
            startService(intent);
        });
        this.repeatButton.setOnClickListener(view -> {
            final Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("inc.youbo.ar.playerservice.REPEAT");
            startService(intent);
        });
    }

    /**
     * Must run after setContentView so the list view exists. Each scroll event is forwarded to the
     * subclass through onListScrolled.
     */
    void initAyaList() {
        this.ayaList = findViewById(R.id.list_ayas_cards);
        this.ayaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                AyaPlaybackActivity.this.onListScrolled();
            }
        });
        this.ayaList.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(AyaPlaybackActivity.this);
        this.ayaList.setLayoutManager(layoutManager);
    }

    protected abstract void onListScrolled();

    /**
     * Only a RUNNING task counts; a finished or cancelled task that is still referenced reports
     * false.
     */
    boolean isDownloading() {
        return this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    boolean isDrawerOpen() {
        return this.drawerLayout.isDrawerOpen(this.navigationView);
    }

    boolean isPlaying() {
        return PlaybackManager.getInstance(this)
                .isAyaPlaying(this.isCompletionMode(), this.getSection());
    }

    public void onLoadingStarted() {
        this.showLoading();
    }

    /**
     * One tap handles three states: stop the active session, abort an in-progress download and
     * restore the play icon, or start the subclass playlist from its first entry. A null playlist
     * does nothing.
     */
    void togglePlayback() {
        if (this.isAyaActive()) {
            this.stopPlayback();
        } else if (this.isDownloading()) {
            this.hideLoading();
            this.cancelDownload();
            this.showPlayIcon();
        } else {
            final Triple<String[], int[], int[]> playlist = this.getPlaylist();
            if (playlist != null) {
                this.startPlayback(playlist, 0, true);
            }
        }
    }

    void showStopIcon() {
        this.playIcon.setImageResource(R.drawable.ic_action_stop);
    }

    public void showPlayIcon() {
        this.playIcon.setImageResource(R.drawable.ic_play_arrow);
    }

    /**
     * Asks the service to tear down, then returns the manager to aya-list mode, but only when the
     * session belonged to this screen.
     */
    void stopPlayback() {
        final Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("inc.youbo.playerservice.DELETE");
        startService(intent);
        if (PlaybackManager.getInstance(this)
                .isAyaActive(this.isCompletionMode(), this.getSection())) {
            PlaybackManager.getInstance(this).toggleMode(PlaybackManager.PlaybackMode.AYA_LIST);
        }

        this.showPlayIcon();
        this.clearSelection();
    }

    abstract int getSection();

    abstract Triple<String[], int[], int[]> getPlaylist();

    /**
     * A null index means the session ended: selection, icon and FAB are reset. Otherwise the app
     * bar collapses so the playing aya has room, and it is highlighted. The panel is refreshed in
     * both cases.
     */
    @Override
    public void onChapterChanged(Integer index, int count, String title, int playbackRepeat, int playbackSpeed) {
        if (index == null) {
            this.clearSelection();
            this.showPlayIcon();
            this.setPlayButtonVisible(false);
        } else {
            this.showStopIcon();
            this.collapseAppBar();
            this.highlightPlayingAya(index);
            this.setPlayButtonVisible(true);
        }
        this.updateControls(index, count, title, playbackRepeat, playbackSpeed);
    }

    /**
     * Acts only while in selection mode: it ends the action mode, moves the selection to the
     * playing aya, then redraws and scrolls to it.
     */
    public void highlightPlayingAya(int position) {
        if (this.inSelectionMode) {
            this.invalidateOptionsMenu();

            // Exit the selection mode.
            if (this.actionMode != null) {
                this.actionMode.finish();
            }
            this.selectedPosition = position;
            if (this.ayaList != null && this.ayaList.getAdapter() != null) {
                this.ayaList.getAdapter().notifyDataSetChanged();
                this.scrollToPosition(this.selectedPosition);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the drawer toggle icon in step with the drawer after a configuration change such
        // as rotation.
        this.drawerToggle.syncState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.serverHost = this.getString(R.string.server_host);
        // SNAP_TO_START places the target aya at the top of the list instead of scrolling it just
        // into view.
        this.scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancels before super so no progress or result is posted to a destroyed activity.
        this.cancelDownload();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Paired with detachAd in onResume, so the manager's ad state follows whether this screen
        // is in the foreground.
        PlaybackManager.getInstance(this).attachAd();
        super.onPause();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * When the session belongs to this screen, the activity re-registers as host and refreshes the
     * panel from the manager's current values, so the controls match the session after returning.
     * Otherwise the FAB is hidden.
     */
    @Override
    protected void onResume() {
        PlaybackManager.getInstance(this).detachAd();
        if (this.isAyaActive()) {
            this.setPlayButtonVisible(true);
            PlaybackManager.getInstance(this).setHost(this);
            this.updateControls(PlaybackManager.getInstance(this).getChapter(),
                    PlaybackManager.getInstance(this).getCount(),
                    PlaybackManager.getInstance(this).getTitle(),
                    PlaybackManager.getInstance(this).getPosition(),
                    PlaybackManager.getInstance(this).getSpeedIndex());
            PlaybackManager.getInstance(this).syncHostState();
        } else {
            this.setPlayButtonVisible(false);
        }

        super.onResume();
    }

    @Override
    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    /**
     * Overridden so initPlayerViews runs after every layout inflation; subclasses get the player
     * controls simply by calling setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final TypedArray array = this.obtainStyledAttributes(new int[]{R.attr.ayaBackground,
                R.attr.ayaSecondBackground});
        array.getDrawable(0);
        array.getDrawable(1);
        array.recycle();

        this.initPlayerViews();
    }

    void cancelDownload() {
        if (this.downloadTask != null) {
            // Passing true lets the running download thread be interrupted.
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }
    }

    void closeDrawer() {
        this.drawerLayout.closeDrawer(this.navigationView);
    }

    /**
     * Needs ayaList and its adapter to be set, or it throws.
     */
    public void clearSelection() {
        this.selectedPosition = -1;
        this.ayaList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hiding the FAB also hides an open panel, so the panel is never left visible without its
     * toggle.
     */
    private void setPlayButtonVisible(boolean visible) {
        this.playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (this.audioManagerView.getVisibility() == View.VISIBLE && !visible) {
            this.audioManagerView.setVisibility(View.GONE);
        }
    }

    /**
     * Next is enabled only when chapter < count - 1 and previous only when chapter > 0. With count
     * 5 and chapter 4, next is disabled and previous enabled; a null chapter disables both. The
     * repeat and speed values index label arrays and must be within their bounds.
     */
    private void updateControls(Integer chapter, int count, String title, int playbackRepeat, int speedIndex) {
        this.titleText.setText(title == null ? "---" : title);
        this.nextButton.setEnabled(chapter != null && chapter < count - 1);
        this.prevButton.setEnabled(chapter != null && chapter > 0);
        this.playPauseButton.setImageResource(
                this.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        this.repeatValue.setText(PlaybackOptions.LABELS[playbackRepeat]);
        this.speedValue.setText(PlaybackOptions.SPEED_LABELS[speedIndex]);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        this.runOnUiThread(runnable);
    }

    /**
     * Order of checks: daily limit, downloaded files when the flag is off, optional download
     * prompt, cached files, and finally a temporary download. Playback starts immediately only
     * when local paths are found. The play icon is restored on every early return.
     */
    void startPlayback(Triple<String[], int[], int[]> triple, int position, boolean mayPromptForDownload) {
        if (!this.isPlaybackAllowed()) {
            new AlertDialog.Builder(this)
                    .setMessage(String.format(this.getResources().getString(R.string.error_message_limit_playback_reached),
                            numberFormat.format(60)))
                    .setPositiveButton(
                            R.string.dialog_preference_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showInterstitialAd();
                                }
                            })
                    .setNegativeButton(
                            R.string.dialog_preference_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            this.showPlayIcon();
            return;
        }

        String[] results = null;
        final boolean isNetworkAvailable = AppUtils.isNetworkAvailable(this);
        // Downloaded files are looked up only when the flag is off; with it on, results stays null
        // and the cache lookup below runs.
        if (!limitPlaybackEnabled) {
            results = FileUtils.getAudioFilePathsIn(this, this.reciter, triple.getFirst());
            // The prompt appears only when no downloaded copy exists, prompting is allowed for
            // this call, and the user has not turned the alert off.
            if (results == null && mayPromptForDownload
                    && this.prefs.getBoolean("SHOW_DOWNLOAD_ALERT", true)) {

                final AlertDialog.Builder downloadDialogBuilder = new AlertDialog.Builder(this);
                AyaPlaybackActivity.this.attachCheckBox(downloadDialogBuilder);
                downloadDialogBuilder.setMessage(R.string.dialog_download_message)
                        .setPositiveButton(
                                R.string.dialog_preference_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        saveDownloadAlertPref();
                                        // Choosing yes only queues a full download of the playlist
                                        // into the reciter's directory; playback is not started
                                        // here.
                                        final Intent intent = new Intent(AyaPlaybackActivity.this, DownloadAudioService.class);
                                        intent.putExtra("INTENT_DOWNLOAD_ONLY_ONE_FILE", false);
                                        intent.putExtra("INTENT_DOWNLOAD_FORCE_DOWNLOAD", false);
                                        intent.putExtra("INTENT_DOWNLOAD_SUB_DIRECTORY", reciter);
                                        intent.putExtra("INTENT_DOWNLOAD_LIST_FILES", triple.getFirst());

                                        startService(intent);
                                    }
                                })
                        .setNegativeButton(
                                R.string.dialog_preference_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retrying with mayPromptForDownload false skips the
                                        // prompt, so the retry falls through to cached files or a
                                        // temporary download instead of showing the dialog again.
                                        AyaPlaybackActivity.this.startPlayback(triple, position, false);
                                    }
                                })
                        .show();

                this.showPlayIcon();
                return;
            }
        }

        if (results == null) {
            results = FileUtils.getCacheFilePathsIn(this, this.reciter, triple.getFirst());
            if (results == null) {
                // We need to download temporarily the files.
                if (isNetworkAvailable) {
                    // forceDownload true makes the task report cache-directory paths; playback
                    // continues in onDownloadFinished once the task ends.
                    this.downloadTask = new AudioDownloadTask(this, triple.getFirst(), this.serverHost,
                            this.reciter, position, true);
                    this.downloadTask.execute();
                    this.onLoadingStarted();
                } else {
                    AyaPlaybackActivity.this
                            .showToast(this.getString(R.string.error_message_no_connection),
                                    Toast.LENGTH_SHORT);
                    this.showPlayIcon();
                }
                return;
            }
        }

        this.startPlayerService(results, position);
    }

    /**
     * Registers this activity as host before starting the service, so chapter callbacks have a
     * target. Completion range extras are added only when getNote returns a note. The service is
     * started as a foreground service through ContextCompat, which uses the foreground start call
     * where the platform requires it.
     */
    public void startPlayerService(String[] results, int position) {
        PlaybackManager.getInstance(this).setHost(this);
        final Intent intent = new Intent(this, PlayerService.class);
        final Note note = this.getNote();
        if (note != null) {
            // Completion.
            intent.putExtra("COMPLETION_AYA_START", note.ayaBegin);
            intent.putExtra("COMPLETION_AYA_END", note.ayaEnd);
            intent.putExtra("COMPLETION_SURAH_START", note.suratBegin);
            intent.putExtra("COMPLETION_SURAH_END", note.suratEnd);
        }

        intent.putExtra("PLAYER_TYPE", 2);
        intent.putExtra("PLAYER_FILES", results);
        intent.putExtra("QURAN_RECITER", reciter);
        intent.putExtra("QURAN_INDEX", position);
        intent.putExtra("QURAN_COMPLETION", this.isCompletionMode());
        intent.putExtra("QURAN_SECTION", this.getSection());
        intent.putExtra("QURAN_SURAHS", this.getPlaylist().getSecond());
        intent.putExtra("QURAN_AYAS", this.getPlaylist().getThird());
        intent.setAction("inc.youbo.ar.playerservice.FOREGROUND");
        ContextCompat.startForegroundService(this, intent);

        this.showStopIcon();
    }

    /**
     * Returns null here, so no completion range is sent unless a subclass overrides it.
     */
    Note getNote() {
        return null;
    }

    /**
     * Called from the task on the UI thread. "cancel" just restores the play icon, any other
     * non-null text is shown as a toast, and null means every file is in place so the service is
     * started with the collected paths.
     */
    public void onDownloadFinished(String errorMessage, String[] results, int position) {
        // Restore the play icon.
        this.hideLoading();
        if (TextUtils.equals(errorMessage, "cancel")) {
            this.showPlayIcon();
        } else if (errorMessage != null) {
            this.showToast(errorMessage, Toast.LENGTH_SHORT);
            this.showPlayIcon();
        } else {
            this.startPlayerService(results, position);
            this.showStopIcon();
        }
    }
}

/*
 * Base fragment for a list of supplications whose audio it plays through PlaybackManager and
 * PlayerService; subclasses supply the adapter callbacks, view model, recycler setup, title and
 * type. The play menu action first checks notifications and a daily limit, then finds local audio
 * paths or downloads them with SupplicationLoadTask before playFiles starts the service in the
 * foreground. PlaybackManager calls back through the listener and host methods to refresh the
 * adapter, the mini player controls and the scroll position. bindViews must have run before
 * onResume or any of those callbacks, since they use the view fields it assigns.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.quran.adapter.SupplicationAdapter;
import app.audio.player.PlaybackManager;
import app.rentavia.SupplicationCategory;
import app.viewmodel.CounterViewModel;
import app.util.AppUtils;
import app.util.FeatureFlags;
import app.util.FileDownloader;
import app.util.FileUtils;
import app.util.PlaybackOptions;
import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.core.data.model.group.SupplicationGroup;
import core.app.data.local.db.entity.Supplication;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.service.PlayerService;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class SupplicationListFragment extends HostedFragment implements PlaybackManager.PlaybackListener, PlaybackManager.PlaybackHost {

    /**
     * Read once when the class loads. When true, a daily playback cap applies and the play action
     * skips getAudioFilePaths, looking only at cache paths.
     */
    static final boolean limitPlayback = FeatureFlags.isEnabled();
    private SharedPreferences prefs;
    /**
     * -1 means no row has been scrolled to; scrollToPlaying sets it and a null chapter resets it.
     */
    private int position = -1;
    private FloatingActionButton playButton;
    private View audioManagerView;
    private ImageView hideButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView playPauseButton;
    private TextView repeatText;
    private SeekBar seekBar;
    private TextView titleText;
    private FloatingActionButton speedButton;
    private TextView speedText;
    private FloatingActionButton repeatButton;
    private String shareText = null;
    SupplicationAdapter adapter = null;
    CounterViewModel viewModel;
    MenuItem playMenuItem;
    SupplicationCategory catalog = null;
    /**
     * Sent to the service as SUPP_PLAYER_INDEX together with catalog.
     */
    int playIndex = 0;
    RecyclerView recyclerView;
    Parcelable savedState;
    /**
     * Consumed once by setItems, and only when greater than zero.
     */
    int pendingScrollPosition = 0;
    private boolean autoScroll = false;
    RecyclerView.LayoutManager layoutManager = null;
    boolean hideOptions = false;
    /**
     * At most one download is tracked; pressing play while it runs cancels it instead of starting
     * another.
     */
    private AsyncTask<Void, Void, String> loadTask;
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Hiding the play button also collapses the audio panel, but showing it leaves the panel as it
     * was.
     */
    private void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible? View.VISIBLE: View.GONE);
        if (audioManagerView.getVisibility() == View.VISIBLE && !visible) {
            audioManagerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackPaused(int position) {
        if (adapter != null) {
            adapter.onPositionChanged(position);
        }
    }

    @Override
    public void onPlaylistStarted() {
        if (adapter != null) {
            adapter.notifyChanged();
        }
    }

    /**
     * Returns false only when the limit is on and today's stored total, rounded, is at least
     * 3600000; for example "<today>_3600000.0" rounds to 3600000 and blocks playback, while a
     * value stored for another day is overwritten with today's zero key and playback is allowed.
     * The stored string must contain "_", since arr[1] is read unchecked.
     */
    private boolean checkPlaybackLimit() {
        if (limitPlayback) {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
            // Locale.US keeps the day string in the same digits whatever the user's locale, so it
            // matches what was stored.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            String key_0 = PlaybackOptions.formatKey(today, 0.0d);
            // Stored as "<day>_<played time>"; a new day resets it
            String str = prefs.getString("LIMIT_PLAYBACK_MINUTES", key_0);
            String[] arr = str.split("_");
            if (TextUtils.equals(today, arr[0])) {
                if (Math.round(Double.valueOf(arr[1])) >= 3600000L) return false;
            } else {
                prefs.edit().putString("LIMIT_PLAYBACK_MINUTES", key_0).apply();
            }
        }
        return true;
    }

    @Override
    public void onFocusRegained() {
        if (adapter != null) adapter.onResume();
    }

    @Override
    public void onReady() {
        if (adapter != null) adapter.invalidateItems();
    }

    @Override
    public void onReleased() {
        if (adapter != null) adapter.refresh();
    }

    @Override
    public void onCompleted() {
        stopPlayback(false);
    }

    @Override
    public void onStopped() {
        if (adapter != null) adapter.reload();
    }

    /**
     * smoothScroller is created in onActivityCreated; layoutManager is not assigned in this class
     * and must be set before any scroll.
     */
    private void smoothScrollTo(int position) {
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Only a RUNNING task counts; a task that is still pending is not seen as running.
     */
    private boolean isTaskRunning() {
        return this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * After cancel, onCancelled runs instead of onPostExecute, so it restores the play icon and no
     * files are played.
     */
    private void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Reloads preferences, lets the subclass redo recycler setup, then reattaches the adapter so
     * every row is bound again with the new settings.
     */
    private void resetAdapter() {
        adapter.loadPreferences();
        setupRecycler();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostActivity must be bound before setupCallbacks and before the smooth scroller, which
        // both use it.
        refreshHost();
        // The listener reads viewModel only when an event fires, so creating the view model after
        // this call is fine.
        setupCallbacks(hostActivity, new SupplicationAdapter.Listener() {
            @Override
            public void onFavoriteChanged(Supplication supplication, int type) {
                viewModel.setFavorite(supplication, type);
            }

            @Override
            public void stop() {
                stopPlayback(true);
            }

            @Override
            public void onShare(String title, String text) {
                shareText(title, text);
            }

            @Override
            public boolean onPlayRequested(List<String> audioFiles, int position) {
                return playItem(audioFiles, position);
            }

            @Override
            public void onCounterChanged(int section, int index, int value) {
                viewModel.updateCounters(section, index, value);
            }

            @Override
            public void onIntentReady(Intent intent) {
                startActivity(intent);
            }
        });

        // Scoped to this fragment, so the same CounterViewModel survives configuration changes
        // while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(CounterViewModel.class);
        setupViewModel();

        smoothScroller = new LinearSmoothScroller(hostActivity) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START brings the playing row to the top of the list rather than just
                // into view.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        shareText = res.getString(R.string.rentavia_share_text);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when options are allowed, elevation is on and a host is bound;
        // otherwise playMenuItem ends up null and the icon dimming in loadRentavia is skipped.
        if (!hideOptions && !isElevationDisabled() && hostActivity != null) {
            inflater.inflate(R.menu.supp_menu, menu);
        }
        playMenuItem = menu.findItem(R.id.action_play);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_play) {
            // Covers the case where the menu was inflated elsewhere and onCreateOptionsMenu found
            // no item.
            if (playMenuItem == null) playMenuItem = item;
            NotificationManagerCompat compat = NotificationManagerCompat.from(hostActivity);
            // With notifications off, the user is offered the notification settings and nothing
            // plays; the action is consumed either way.
            if (!compat.areNotificationsEnabled()) {
                new AlertDialog.Builder(hostActivity)
                        .setMessage(hostActivity.getResources().getString(R.string.notifications_disabled_message))
                        .setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent();
                                    // API 26+ uses EXTRA_APP_PACKAGE; API 21 to 25 pass the
                                    // package and uid as "app_package" and "app_uid"; older
                                    // versions open the app details screen. Any exception falls
                                    // back to the general settings screen.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, hostActivity.getPackageName());

                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra("app_package", hostActivity.getPackageName());
                                        intent.putExtra("app_uid", hostActivity.getApplicationInfo().uid);
                                    } else {
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
                                    }

                                    startActivity(intent);
                                } catch (Exception e) {
                                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                                }
                            }
                        }).setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
            // When the daily limit is reached, a dialog shows the limit formatted as 60; OK
            // dismisses it and shows an interstitial ad through the host cast to MainActivity.
            if (!checkPlaybackLimit()) {
                NumberFormat formatter = NumberFormat.getInstance();
                new AlertDialog.Builder(hostActivity)
                        .setMessage(String.format(hostActivity.getResources().getString(R.string.error_message_limit_playback_reached), formatter.format(60L)))
                        .setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((MainActivity) hostActivity).showInterstitialAd();
                            }
                        }).setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // A second tap during a download acts as cancel.
                if (isTaskRunning()) {
                    cancelLoadTask();
                    return true;
                }
                if (adapter != null && adapter.getData() != null) {
                    final List<String> urls = adapter.getData().getAudioUrls();
                    // Nothing to play unless at least one entry is set
                    boolean hasUrl = false;
                    if (urls != null) {
                        for (String value :urls) {
                            if (value != null) {
                                hasUrl = true;
                                break;
                            }
                        }
                    }
                    if (!hasUrl) return true;

                    // Rebinds the host only if it is still null, before it is used for the network
                    // check and file lookups.
                    ensureHost();
                    boolean networkAvailable = AppUtils.isNetworkAvailable(hostActivity);

                    String[] files;
                    // Without the limit, a null from getAudioFilePaths opens a dialog: Yes calls
                    // loadRentavia with output 1, which sets preferCache false, and Cancel calls
                    // it with output 0, which sets preferCache true, so both choices download and
                    // differ only in where the files go.
                    if (!limitPlayback) {
                        files = FileUtils.getAudioFilePaths(hostActivity, urls);
                        if (files == null) {
                            new AlertDialog.Builder(hostActivity).setMessage(R.string.dialog_download_message)
                                    .setPositiveButton(R.string.dialog_preference_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            loadRentavia(urls, 1);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            loadRentavia(urls, 0);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            return true;
                        }
                    } else files = null;
                    // Reached with files null either because the limit is on or because no local
                    // paths were found. Cached files play at once; otherwise a connection is
                    // required, and the download goes to the cache.
                    if (files == null) {
                        files = FileUtils.getCacheFilePaths(hostActivity, urls);
                        if (files == null) {
                            if (!networkAvailable) {
                                hostActivity.showToast(hostActivity.getResources().getString(R.string.error_message_no_connection), Toast.LENGTH_SHORT);
                                return true;
                            }
                            loadRentavia(urls, 0);
                        } else playFiles(files);
                    } else playFiles(files);
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Paired with detachAd in onResume, which runs before super.onResume.
        PlaybackManager.getInstance(hostActivity).attachAd();
        super.onPause();
    }

    @Override
    public void onResume() {
        PlaybackManager.getInstance(hostActivity).detachAd();
        super.onResume();
        refreshHost();
        // Auto-scroll defaults to on when the preference has never been set.
        autoScroll = prefs.getBoolean(getString(R.string.key_auto_scroll_rentavia), true);
        // This fragment becomes the listener only when its own supplication type is selected. When
        // a list item of this type is selected, it also becomes the host, the controls are filled
        // from the manager's current state and syncHostState is called; otherwise the player
        // button is hidden.
        if (PlaybackManager.getInstance(hostActivity).isSupplicationSelected(getSupplicationType()))
            PlaybackManager.getInstance(hostActivity).setListener(this);
        if (PlaybackManager.getInstance(hostActivity).isListItemSelected(getSupplicationType())) {
            setPlayButtonVisible(true);
            PlaybackManager.getInstance(hostActivity).setHost(this);
            updateControls(PlaybackManager.getInstance(hostActivity).getChapter(), PlaybackManager.getInstance(hostActivity).getCount(),
                    PlaybackManager.getInstance(hostActivity).getTitle(), PlaybackManager.getInstance(hostActivity).getPosition(),
                    PlaybackManager.getInstance(hostActivity).getSpeedIndex());
            PlaybackManager.getInstance(hostActivity).syncHostState();
        } else {
            setPlayButtonVisible(false);
        }

        // adapter stays null until a subclass sets it, so the first resume before that skips the
        // reset.
        if (adapter != null) {
            resetAdapter();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * The manager's result is returned unchanged to the adapter through onPlayRequested.
     */
    private boolean playItem(List<String> audioFiles, int position) {
        String[] arr = audioFiles.toArray(new String[audioFiles.size()]);

        return PlaybackManager.getInstance(hostActivity).playSupplicationItem(position, getSupplicationType(), arr, this);
    }

    private void resetPosition() {
        position = -1;
    }

    /**
     * With auto-scroll off, neither the position is recorded nor the list moved.
     */
    private void scrollToPlaying(int position) {
        if (autoScroll) {
            this.position = position;

            smoothScrollTo(this.position);
        }
    }

    /**
     * Sends the DELETE action to PlayerService. Any exception from startService is ignored, so
     * stopPlayback still goes on to toggle the mode.
     */
    private void stopPlayerService() {
        try {
            Intent i = new Intent(hostActivity, PlayerService.class);
            i.setAction("inc.youbo.playerservice.DELETE");
            hostActivity.startService(i);
        } catch (Exception exception) {

        }
    }

    /**
     * stop is true when the adapter asks to stop, and the mode is toggled only if this type is the
     * one playing; false comes from onCompleted, which toggles the mode unconditionally.
     */
    private void stopPlayback(boolean stop) {
        if (stop) {
            stopPlayerService();

            if (PlaybackManager.getInstance(hostActivity).isSupplicationPlaying(getSupplicationType()))
                PlaybackManager.getInstance(hostActivity).toggleMode(PlaybackManager.PlaybackMode.SUPPLICATION);
        } else {
            stopPlayerService();

            PlaybackManager.getInstance(hostActivity).toggleMode(PlaybackManager.PlaybackMode.SUPPLICATION);
        }
    }

    void setItems(List<Supplication> rentavia) {
        adapter.setItems(rentavia);
        // Scrolls once to a position saved before the items arrived, then clears it so later
        // updates do not jump.
        if (pendingScrollPosition > 0) {
            recyclerView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = 0;
        }
    }

    /**
     * The play icon is dimmed to alpha 100 out of 255 while downloading and set back to 255 in
     * onPostExecute or onCancelled. output 0 makes preferCache true, any other value false.
     */
    private void loadRentavia(List<String> urls, int output) {
        if (playMenuItem != null) {
            playMenuItem.getIcon().setAlpha(100);
        }
        String host = hostActivity.getString(R.string.server_host);

        loadTask = new SupplicationLoadTask(this, urls, host, output == 0);
        loadTask.execute();
    }

    /**
     * Static, holding the fragment only through a WeakReference, so the download does not keep a
     * destroyed fragment alive; each callback checks for null before using it.
     */
    private static class SupplicationLoadTask extends AsyncTask<Void, Void, String> {
        List<String> rentavia;
        String serverHost;
        boolean preferCache;
        WeakReference<SupplicationListFragment> fragmentRef;

        SupplicationLoadTask(SupplicationListFragment fragment, List<String> rentavia, String serverHost, boolean preferCache) {
            this.rentavia = rentavia;
            this.serverHost = serverHost;
            this.preferCache = preferCache;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(Void... params) {
            if (fragmentRef.get() != null)
                return FileDownloader.downloadFiles(fragmentRef.get().hostActivity, this.rentavia, this.serverHost, this.preferCache);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (fragmentRef.get() != null) {
                if (fragmentRef.get().playMenuItem != null) {
                    fragmentRef.get().playMenuItem.getIcon().setAlpha(255);
                }
            }
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (fragmentRef.get() == null) return;
            if (fragmentRef.get().playMenuItem != null) {
                fragmentRef.get().playMenuItem.getIcon().setAlpha(255);
            }
            // A null result means success: paths are read from the location matching preferCache
            // and played; any other result is shown as a toast.
            if (errorMessage == null) {
                String[] files = preferCache? FileUtils.getCacheFilePaths(fragmentRef.get().hostActivity, this.rentavia):FileUtils.getAudioFilePaths(fragmentRef.get().hostActivity, this.rentavia);
                fragmentRef.get().playFiles(files);
            } else fragmentRef.get().hostActivity.showToast(errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Next is enabled only when chapter < count - 1 and previous when chapter > 0; with count 5
     * and chapter 4, next is off and previous on, and a null chapter disables both and shows
     * "---". repeat and speed index the label arrays and must be within their bounds.
     */
    private void updateControls(Integer chapter, int count, String title, int repeat, int speed) {
        titleText.setText(title == null? "---": title);
        nextButton.setEnabled(chapter != null && chapter < count - 1);
        prevButton.setEnabled(chapter != null && chapter > 0);
        boolean isPlaying = PlaybackManager.getInstance(hostActivity).isListItemPlaying(getSupplicationType());
        playPauseButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        repeatText.setText(PlaybackOptions.LABELS[repeat]);
        speedText.setText(PlaybackOptions.SPEED_LABELS[speed]);
    }

    private void playFiles(String[] files) {
        // The host is set before the service starts so that the service's first callbacks reach
        // this fragment.
        PlaybackManager.getInstance(hostActivity).setHost(this);
        Intent intent = new Intent(hostActivity, PlayerService.class);
        intent.putExtra("PLAYER_TYPE", 1);
        intent.putExtra("PLAYER_FILES", files);
        intent.putExtra("SUPP_PLAYER_TITLE", getTitle());
        intent.putExtra("SUPP_PLAYER_SUPPLICATION", catalog);
        intent.putExtra("SUPP_PLAYER_INDEX", this.playIndex);
        intent.putExtra("SUPP_PLAYER_TYPE", getSupplicationType());
        intent.setAction("inc.youbo.ar.playerservice.FOREGROUND");
        // startForegroundService is used because the service is started with the FOREGROUND
        // action.
        ContextCompat.startForegroundService(hostActivity, intent);
        setPlayButtonVisible(true);
    }



    @Override
    public void onStateChanged(int state) {
        // State 1 shows an indefinite snackbar about cache storage until the user taps OK, which
        // stores PREF_SHOW_CACHE_INFO false so it is not shown again; any exception while showing
        // it is ignored.
        if (state == 1) {
            if (prefs.getBoolean("PREF_SHOW_CACHE_INFO", true)) {
                try {
                    Snackbar snackbar = Snackbar.make(recyclerView, R.string.audio_saved_on_cache, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.dialog_preference_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.edit().putBoolean("PREF_SHOW_CACHE_INFO", false).apply();
                        }
                    });
                    snackbar.show();
                } catch (Exception finalEx) {
                }
            }
        }

        // Every state change, not only state 1, redraws the adapter.
        if (adapter != null) {
            adapter.redraw();
        }
    }

    private void shareText(String title, String text) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK start the share target in a fresh
        // task of its own.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The chooser title is the share text loaded in onCreate.
        startActivity(Intent.createChooser(shareIntent, shareText));
    }

    protected abstract void setupCallbacks(Context context, SupplicationAdapter.Listener listener);

    protected abstract void setupViewModel();

    protected abstract void setupRecycler();

    protected abstract int getTitle();

    SupplicationData buildListAt(Context context, SupplicationCategory supplicationCatalog, int position) {
        // position indexes the catalog's groups and must be valid for getItem.
        return buildList(context, supplicationCatalog.getItem(position));
    }

    /**
     * Builds one group's rows. size comes from the texts array, and audio files are read at the
     * same indices, so the two arrays must line up.
     */
    SupplicationData buildList(Context context, SupplicationGroup item) {
        Resources res = getResources();
        TypedArray textTypedArray = res.obtainTypedArray(item.getTextsArrayId());
        TypedArray audioTypedArray = res.obtainTypedArray(item.getAudiosArrayId());
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> audios = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<Integer> favoriteIds = new ArrayList<>();
        ArrayList<String> headers = new ArrayList<>();
        ArrayList<String> references = new ArrayList<>();
        int size = textTypedArray.length();

        for (int i = 0; i < size; i++) {
            texts.add(textTypedArray.getString(i));
            audios.add(audioTypedArray.getString(i));
        }
        // Both arrays are recycled as soon as their strings are copied, since nothing reads them
        // later.
        textTypedArray.recycle();
        audioTypedArray.recycle();
        // Each row gets the group's favorite id and header, and its own index as position; for a
        // size of 3 that gives positions [0, 1, 2] and three copies of the header string.
        for (int i = 0; i < size; i++) {
            int favoriteId = item.getFavoriteId();
            positions.add(i);
            favoriteIds.add(favoriteId);
            headers.add(res.getString(item.getHeaderId()));
        }
        // -1 means the group has no references, and the list stays empty. Its length does not
        // depend on size.
        if (item.getResourcesArrayId() != -1) {
            TypedArray referenceTypedArray = res.obtainTypedArray(item.getResourcesArrayId());
            for (int i = 0; i < referenceTypedArray.length(); i++)
                references.add(referenceTypedArray.getString(i));
            referenceTypedArray.recycle();
        }
        return new SupplicationData(texts, audios, positions, favoriteIds, headers, references);
    }

    abstract int getSupplicationType();

    /**
     * A null chapter means nothing is playing, so the position is reset and the player button
     * hidden; otherwise the list scrolls to the chapter and the button is shown. The controls are
     * updated in both cases.
     */
    @Override
    public void onChapterChanged(Integer chapter, int count, String title, int repeat, int speed) {
        if (chapter == null) {
            resetPosition();
            setPlayButtonVisible(false);
        } else {
            scrollToPlaying(chapter);
            setPlayButtonVisible(true);
        }
        updateControls(chapter, count, title, repeat, speed);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // Lets PlaybackManager run code on the host activity's UI thread; it needs a bound host.
        hostActivity.runOnUiThread(runnable);
    }

    void bindViews(View container) {
        playButton = container.findViewById(R.id.play_rentavia_button);
        audioManagerView = container.findViewById(R.id.audio_manager_view);
        // The panel starts hidden, and the play button toggles it.
        audioManagerView.setVisibility(View.GONE);
        playButton.setOnClickListener(view -> {
            if (audioManagerView.getVisibility() == View.VISIBLE) {
                audioManagerView.setVisibility(View.GONE);
            } else {
                audioManagerView.setVisibility(View.VISIBLE);
            }
        });
        hideButton = container.findViewById(R.id.hide_btn);
        titleText = container.findViewById(R.id.title);
        seekBar = container.findViewById(R.id.seekbar);
        repeatText = container.findViewById(R.id.repeat_value);
        nextButton = container.findViewById(R.id.next_track);
        prevButton = container.findViewById(R.id.prev_track);
        playPauseButton = container.findViewById(R.id.play_pause);
        repeatButton = container.findViewById(R.id.fab_repeat);
        speedButton = container.findViewById(R.id.fab_speed);
        speedText = container.findViewById(R.id.speed_value);

        // The speed controls appear only on API 23+; on older versions they are hidden and get no
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedButton.setVisibility(View.VISIBLE);
            speedText.setVisibility(View.VISIBLE);
            speedButton.setOnClickListener(view -> PlaybackManager.getInstance(hostActivity).cycleSpeed());
        } else {
            speedButton.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
        }
        hideButton.setOnClickListener(view -> audioManagerView.setVisibility(View.GONE));
        // Each control only sends its action to PlayerService; the displayed state changes when
        // the service reports back through onChapterChanged and the listener methods.
        playPauseButton.setOnClickListener(view -> {
            Intent playerIntent = new Intent(hostActivity, PlayerService.class);
            playerIntent.setAction("inc.youbo.ar.playerservice.PLAY");
            hostActivity.startService(playerIntent);
        });
        nextButton.setOnClickListener(view -> {
            Intent playerIntent = new Intent(hostActivity, PlayerService.class);
            playerIntent.setAction("inc.youbo.ar.playerservice.NEXT");
            hostActivity.startService(playerIntent);
        });
        prevButton.setOnClickListener(view -> {
            Intent playerIntent = new Intent(hostActivity, PlayerService.class);
            playerIntent.setAction("inc.youbo.ar.playerservice.PREVIOUS");
            hostActivity.startService(playerIntent);
        });
        repeatButton.setOnClickListener(view -> {
            Intent playerIntent = new Intent(hostActivity, PlayerService.class);
            playerIntent.setAction("inc.youbo.ar.playerservice.REPEAT");
            hostActivity.startService(playerIntent);
        });
    }

}

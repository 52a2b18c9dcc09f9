/*
 * Base activity that migrates old preferences on creation, seeds the local database and fetches
 * Quran data in a background task when flags call for it, and fills preference defaults on the
 * first run. It also wires banner and interstitial ads. Subclasses call setContentView, which
 * applies the stored theme before inflating, and then initAds, which needs the inflated banner
 * views. Progress, wait and alert dialogs are kept in fields: onPause dismisses them, and onResume
 * shows the progress and wait dialogs again if those fields are still set. Two nested AsyncTask
 * classes hold the activity through a WeakReference, report progress as a step/total pair turned
 * into a percent, and on finishing dismiss the progress dialog and clear the task field.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.audio.player.PlaybackManager;
import core.app.data.local.db.entity.CustomSupplication2;
import core.app.data.local.db.entity.NoteEntity;
import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.ArabicNumberFormatter;
import app.rentavia.ArabicTextFormatter;
import app.rentavia.SupplicationCategory;
import app.rentavia.ThemeDefinition;
import app.util.AdRequestFactory;
import app.util.AppUtils;
import app.util.FeatureFlags;
import app.util.InterstitialAds;
import app.util.NotificationChannels;
import app.util.QuranFiles;
import app.util.TownUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.NoteDao;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.SupplicationDao;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.SupplicationTypeDao;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

@SuppressLint("Registered")
public class StartupActivity extends AppCompatActivity {

    /**
     * Determinate or indeterminate dialog for the startup tasks. onPause dismisses it but keeps
     * the reference so onResume can show it again, and only dismissProgressDialog sets it to null.
     */
    private ProgressDialog progressDialog = null;
    private ProgressDialog waitDialog = null;
    private AlertDialog alertDialog = null;

    private AdView adView;
    private RelativeLayout adImagePlaceholder;
    /**
     * Set by the banner listener on a failed load and cleared on a successful one. It decides
     * whether resumeAd reloads or resumes, and whether refreshAd does anything.
     */
    private boolean adFailed = false;
    private final Handler handler = new Handler();
    private final Runnable adRefreshRunnable = new AdRefreshTask();
    /**
     * Becomes true on the first successful banner load and is never reset here. After that,
     * failures no longer show the placeholder or schedule retries, and onStart no longer posts a
     * refresh.
     */
    private boolean adLoaded = false;

    /**
     * Chooses between the theme's style resource (applyThemeStyle) and its theme resource in
     * applyTheme.
     */
    boolean useCustomTheme = false;

    SharedPreferences prefs;

    /**
     * Kept so onDestroy can cancel a running initialisation.
     */
    private DatabaseInitTask dbInitTask = null;

    /**
     * Stays null until applyStatusBarColor resolves colorPrimaryDark from the current theme.
     */
    Integer statusBarColor = null;

    private InterstitialAds adManager = InterstitialAds.getInstance();

    /**
     * Inflated once in onCreate and reused by every dialog that attachCheckBox is given.
     */
    View checkBoxView;
    CheckBox dontShowCheckBox;

    /**
     * Built from the saved town coordinates when they parse, and attached to each banner ad
     * request.
     */
    private Location myLocation = null;


    /**
     * Swaps the banner for the placeholder image. It is used when building or sending the request
     * throws.
     */
    private void showAdPlaceholder() {
        adImagePlaceholder.setVisibility(View.VISIBLE);
        adView.setVisibility(View.GONE);
    }

    private void clearDbTask() {
        dbInitTask = null;
    }

    /**
     * A failed banner has nothing loaded to pause, so pausing is skipped.
     */
    private void pauseAd() {
        if (adView != null && !adFailed) {
            adView.pause();
        }
    }

    /**
     * After a failed load, resuming retries the request instead of resuming the view.
     */
    private void resumeAd() {
        if (adView != null) {
            if (adFailed) {
                loadAd();
            } else {
                adView.resume();
            }
        }
    }

    /**
     * Any exception thrown by show is swallowed so lifecycle callbacks cannot crash on it.
     */
    private void showWaitDialog() {
        try {
            if (waitDialog != null) {
                waitDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void showProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When showAd returns true, the default back handling is skipped. The callback registered in
     * onCreate runs super.onBackPressed once the ad reports it has finished.
     */
    private boolean handleBackPressed() {
        return adManager.showAd(true);
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLayoutDirection exists from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        adFailed = false;
        // The returned instance is not kept; the tasks fetch it again through the same call.
        AppDatabase.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before INIT_RENTAVIA is read below. The migration sets that flag back to
        // true, and apply() updates the in-memory preferences at once, so the same onCreate
        // already sees it.
        migrateOldPreferences();

        // Both init flags default to true, so a fresh install seeds both parts. The task writes
        // false after each part is done, and PREF_QURAN_DOWNLOADED defaults to false so the Quran
        // step also runs.
        boolean initRentavia = prefs.getBoolean("INIT_RENTAVIA", true);
        boolean initNotes = prefs.getBoolean("INIT_NOTES", true);
        boolean shouldInitQuran = !prefs.getBoolean("PREF_QURAN_DOWNLOADED", false);

        // showInitDialogIfNeeded sets this extra to true when it opens InitActivity, so that
        // screen skips all of the download logic below.
        boolean shouldNotDownload = getIntent().getBooleanExtra("SHOULD_NOT_DOWNLOAD", false);
        // Uniform over 0..3. Only the value 2 allows the update check below, so about one start in
        // four.
        int chance = new Random().nextInt(4);
        if (!shouldNotDownload) {
            if (initRentavia || initNotes || shouldInitQuran) {
                // Notes and rentavia are seeded from local resources, so they start without a
                // network. A run that only needs the Quran files waits until a connection is
                // available.
                if (initNotes || initRentavia || AppUtils.isNetworkAvailable(this)) {
                    // Not cancellable and determinate. It is created before the task starts so the
                    // first progress update has a dialog to fill.
                    startProgressDialog(getString(R.string.database_initialisation_title), getString(R.string.database_initialisation_content), false);
                    dbInitTask = new DatabaseInitTask(this, initRentavia, initNotes, shouldInitQuran);
                    dbInitTask.execute();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && chance == 2 && this instanceof MainActivity && savedInstanceState == null) {
                QuranDownloadTask downloadTask = new QuranDownloadTask(this, getString(R.string.database_initialisation_title), getString(R.string.database_initialisation_content));
                downloadTask.execute();
            }
        }

        // setDefaultValues with readAgain false writes XML defaults only for keys that have no
        // value yet. The flag is cleared afterwards so this block runs once.
        boolean initPrefs = prefs.getBoolean("FIRST_PREFS_INIT", true);
        if (initPrefs) {//first run after first install
            PreferenceManager.setDefaultValues(this, R.xml.preference_home_layout, false);
            PreferenceManager.setDefaultValues(this, R.xml.preference_hijri_layout, false);
            PreferenceManager.setDefaultValues(this, R.xml.preference_quran_layout, false);
            PreferenceManager.setDefaultValues(this, R.xml.preference_supplication_layout, false);
            PreferenceManager.setDefaultValues(this, R.xml.preference_rentavia_notifications_layout, false);
            prefs.edit().putBoolean("FIRST_PREFS_INIT", false).apply();
        }

        // Index 0 is used as latitude and index 1 as longitude. A null result leaves myLocation
        // null, and ad requests then carry no location.
        double[] coordinates = TownUtils.parseCoordinates(prefs.getString(getResources().getString(R.string.key_choose_town), null));
        if (coordinates != null) {
            myLocation = new Location("MyPosition");
            myLocation.setLatitude(coordinates[0]);
            myLocation.setLongitude(coordinates[1]);
        }

        // Runs the back press that handleBackPressed deferred; any exception from it is swallowed.
        adManager.init(this, new InterstitialAds.AdCallback() {
            @Override
            public void onAdFinished() {
                try {
                    StartupActivity.super.onBackPressed();
                } catch (Exception ignored) {
                }
            }
        });
        adManager.loadAd();
        // Inflated with no parent so attachCheckBox can place it into any dialog builder.
        checkBoxView = View.inflate(this, R.layout.checkbox, null);
        dontShowCheckBox = checkBoxView.findViewById(R.id.checkbox);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before the activity is torn down so it stops touching its
        // resources.
        cancelDbTask();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The dialogs are dismissed but the fields are kept, so onResume shows the progress and
        // wait dialogs again. The alert dialog is cleared by dismissAlertDialog in onResume, so it
        // does not come back.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        pauseAd();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            showProgressDialog();
            showWaitDialog();
        } catch (Exception ignored) {
        }
        // With false, the interstitial is attempted on about half of the resumes.
        maybeShowInterstitialAd(false);
        resumeAd();
        dismissAlertDialog();
        // PlaybackManager is handed the activity that is now in the foreground.
        PlaybackManager.getInstance(this).setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The refresh is posted at once while no banner has loaded. refreshAd only reloads when
        // adFailed is true, so before any failure this post does nothing.
        if (!adLoaded && adView != null) {
            handler.post(adRefreshRunnable);
        }
        adManager.loadIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            // Removing the runnable stops the 65-second retry loop while the activity is not
            // visible.
            handler.removeCallbacks(adRefreshRunnable);
        }
        adManager.cancelReload();
    }

    /**
     * Reads the theme name and stores the default name when it is empty. An unknown name makes
     * fromName return null, and then no theme or status bar colour is applied. It must run before
     * views are inflated, which the setContentView override ensures.
     */
    void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String name = prefs.getString(resources.getString(R.string.key_themes_screen), null);
        if (TextUtils.isEmpty(name)) {
            name = resources.getString(R.string.value_default_theme);
            prefs.edit().putString(resources.getString(R.string.key_themes_screen), name).apply();
        }
        ThemeDefinition theme = ThemeDefinition.fromName(name, resources);
        if (theme != null) {
            if (useCustomTheme) {
                applyThemeStyle(theme);
            } else {
                setTheme(theme.getThemeRes());
            }
            // Window.setStatusBarColor exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                applyStatusBarColor();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarColor() {
        // With resolveRefs true, typedValue.data holds the final colour rather than a reference,
        // and that colour is cached in statusBarColor before being applied.
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        statusBarColor = typedValue.data;
        getWindow().setStatusBarColor(statusBarColor);
    }

    /**
     * Applying the theme first matters because inflated views read theme attributes when they are
     * created.
     */
    @Override
    public void setContentView(int layoutResID) {
        applyTheme();
        super.setContentView(layoutResID);
    }

    void setActionBarElevation() {
        float px = getResources().getDimension(R.dimen.action_bar_elevation);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(px);
        }
    }

    /**
     * Expects adView to be non-null; every caller checks it. The builder comes from
     * AdRequestFactory, and the saved location is added when there is one.
     */
    private void loadAd() {
        AdRequest.Builder builder = AdRequestFactory.createTestRequestBuilder();
        if (myLocation != null) {
            builder.setLocation(myLocation);
        }
        AdRequest request = builder.build();
        adView.loadAd(request);
    }

    /**
     * Reloads only after a failure, then calls the onAdRefreshed hook, which is empty here and can
     * be overridden.
     */
    void refreshAd() {
        if (adFailed && adView != null) {
            loadAd();
            onAdRefreshed();
        }
    }

    /**
     * Posted through handler, both immediately from onStart and with a 65-second delay after a
     * failed load.
     */
    private class AdRefreshTask implements Runnable {

        @Override
        public void run() {
            refreshAd();
        }
    }

    void onAdRefreshed() {
    }

    /**
     * The preference defaults to true and this class never sets it to false, so each call opens
     * InitActivity while it stays unset. The extra stops that activity from starting downloads.
     */
    void showInitDialogIfNeeded() {
        boolean shouldShowInitDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SHOULD_SHOW_INIT_DIALOG", true);
        if (shouldShowInitDialog) {
            Intent initIntent = new Intent(this, InitActivity.class);
            initIntent.putExtra("SHOULD_NOT_DOWNLOAD", true);
            startActivity(initIntent);
        }
    }

    /**
     * Writes only when the box is ticked, so an unticked box leaves any earlier false value in
     * place. It reads the box placed by attachCheckBox.
     */
    public void saveDownloadAlertPref() {
        if (dontShowCheckBox.isChecked()) {
            prefs.edit().putBoolean("SHOW_DOWNLOAD_ALERT", false).apply();
        }
    }

    /**
     * Progress is dropped while the dialog is missing or hidden, for example between onPause and
     * onResume.
     */
    private void updateProgress(int percentInt) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(percentInt);
        }
    }

    void releaseInterstitialAds() {
        adManager.release();
    }


    /**
     * Must be called after the layout is set. A layout without R.id.adView leaves ads off
     * entirely.
     */
    void initAds() {
        adView = findViewById(R.id.adView);
        if (adView != null) {
            adImagePlaceholder = findViewById(R.id.ad_image_replacement);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Before any success, a failure shows the placeholder and schedules one retry
                    // 65 seconds later. Removing callbacks first keeps only one retry queued. Each
                    // failed retry schedules the next, so attempts repeat every 65 seconds until
                    // one loads.
                    if (!adLoaded) {
                        adImagePlaceholder.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.GONE);
                        handler.removeCallbacks(adRefreshRunnable);
                        handler.postDelayed(adRefreshRunnable, 65000L);
                    }
                    adFailed = true;
                }

                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    adFailed = false;
                    adImagePlaceholder.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                }
            });
            // If building or sending the request throws, the placeholder is shown in place of the
            // banner.
            try {
                loadAd();
            } catch (Exception ignored) {
                showAdPlaceholder();
            }
        }
    }

    public boolean isWaitDialogShowing() {
        return waitDialog != null && waitDialog.isShowing();
    }

    boolean isAdsAvailable() {
        return FeatureFlags.isEnabled();
    }

    private void startWaitDialog(String title, String msg, boolean cancellable, boolean showCancelButton) {
        startWaitDialog(this, title, msg, cancellable, showCancelButton);
    }

    /**
     * Determinate and without a cancel button. It is skipped while finishing, and exceptions are
     * swallowed so a failing dialog does not stop onCreate or a task callback.
     */
    private void startProgressDialog(String title, String msg, boolean cancellable) {
        try {
            if (!isFinishing()) {
                startProgressDialog(title, msg, cancellable, false, false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Indeterminate and with a cancel button that calls onProgressCancelled. Unlike the
     * three-argument form, exceptions are not caught here.
     */
    void startCancellableProgressDialog(String title, String msg, boolean cancellable) {
        if (!isFinishing()) {
            startProgressDialog(title, msg, cancellable, true, true);
        }
    }

    /**
     * Empty hook that the cancel buttons call; subclasses override it to stop their own work.
     */
    void onProgressCancelled() {
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Asks the server for the Quran database version and downloads the databases only when it is
     * newer than the stored one. The progress dialog is created only if a download starts.
     */
    static class QuranDownloadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Weak, so a pending task does not keep a destroyed activity alive. Each callback checks
         * get() before using it.
         */
        private WeakReference<StartupActivity> activityRef = null;
        private String title;
        private String message;

        QuranDownloadTask(StartupActivity activity, String title, String message) {
            setActivity(activity);
            this.title = title;
            this.message = message;
        }

        void setActivity(StartupActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            if (activityRef.get() != null) {
                StartupActivity activity = activityRef.get();
                Integer remoteDbVersion = QuranFiles.fetchRemoteDbVersion(activity);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                Boolean shouldDownloadQuranData = QuranFiles.isNewerDbVersion(prefs, remoteDbVersion);
                String baseUrl = activity.getString(R.string.server_host);
                if (shouldDownloadQuranData) {
                    // Steps over 5 become 0%, 40%, 80% and 100%. The step 0 update is what creates
                    // the dialog on the UI thread.
                    publishProgress(0, 5);
                    publishProgress(2, 5);
                    Boolean downloadSuccess = QuranFiles.downloadDatabases(activity, baseUrl);
                    publishProgress(4, 5);
                    if (Boolean.TRUE.equals(downloadSuccess)) {
                        // The downloaded flag and the remote version are saved only after success.
                        // A failed download leaves the stored version untouched.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREF_QURAN_DOWNLOADED", true).apply();
                        QuranFiles.saveDbVersion(prefs, remoteDbVersion);
                    }
                    publishProgress(5, 5);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Multiplying before dividing keeps integer math from truncating. Step 2 of 5 is 200 /
            // 5 = 40, while 2 / 5 * 100 would give 0.
            int percentInt = values[0] * 100 / values[1];
            if (activityRef.get() != null) {
                if (values[0] == 0) {
                    activityRef.get().startProgressDialog(this.title, this.message, false);
                }
                activityRef.get().updateProgress(percentInt);
            }
        }


        @Override
        protected void onPostExecute(Boolean aVoid) {
            // AsyncTask calls onCancelled instead of this method after cancel, so a cancelled task
            // does not dismiss the dialog here.
            if (activityRef.get() != null) {
                activityRef.get().dismissProgressDialog();
                activityRef.get().clearDbTask();
            }
        }
    }

    /**
     * Seeds supplication types and counters from resources and inserts the built-in notes. It then
     * optionally downloads the Quran databases and finally schedules the reminder alarms. Each
     * part is guarded by the flag passed from onCreate.
     */
    static class DatabaseInitTask extends AsyncTask<Void, Integer, Boolean> {
        private boolean initRentavia, initNotes, initQuran;

        private WeakReference<StartupActivity> activityRef = null;

        DatabaseInitTask(StartupActivity activity, boolean mInitRentavia, boolean mInitNotes, boolean mInitQuran) {
            this.setActivity(activity);
            this.initRentavia = mInitRentavia;
            this.initNotes = mInitNotes;
            this.initQuran = mInitQuran;
        }

        void setActivity(StartupActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Built-in notes get fixed ids 0 and 1, and the priority argument is stored in the surat
         * field.
         */
        private void addNote(NoteDao notesDao, int index, String title, String content, int dayCode, int timeCode, int priority) {
            NoteEntity note = new NoteEntity();
            note.id = index;
            note.isBuiltIn = 1;
            note.title = title;
            note.content = content;
            note.reminderDate = dayCode;
            note.reminderHour = timeCode;
            note.supplication = -1;
            note.surat = priority;
            note.type = 6;
            notesDao.insertNote(note);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            if (activityRef.get() != null) {
                StartupActivity activity = activityRef.get();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SupplicationTypeDao supplicationTypesDao = AppDatabase.getInstance(activity).supplicationTypeDao();
                SupplicationDao supplicationDao = AppDatabase.getInstance(activity).supplicationDao();
                NoteDao notesDao = AppDatabase.getInstance(activity).noteDao();

                SupplicationCategory[] categories = SupplicationCategory.getPublicValues();

                // Work is measured in units: one per category, 2 for notes, and 10 for the Quran
                // step. With 5 categories and all three flags, the total is 17, and updates read
                // 29%, 41%, 82% and 100% (500/17, 700/17, 1400/17, 1700/17). onCreate starts the
                // task only when a flag is true.
                int progress = 0;
                int taskSize = 0;
                if (initRentavia) {
                    taskSize += categories.length;
                }
                if (initNotes) {
                    taskSize += 2;
                }
                if (initQuran) {
                    taskSize += 10;
                }
                Resources resources = activity.getResources();
                if (initRentavia) {
                    for (SupplicationCategory category : categories) {
                        if (isCancelled()) {
                            return null;
                        }
                        // For each group, one type row is inserted with the group's id. Then one
                        // counter row is upserted per entry of its key array, using the entry
                        // index as order. DefaultGroup reads start values from its parallel values
                        // array, and other groups start at 0.
                        int len = category.getItems().length;
                        for (int pid = 0; pid < len; pid++) {
                            int detail = category.getGroupId(pid);
                            SupplicationGroup supplication = category.getItems()[pid];
                            CustomSupplication2 type = new CustomSupplication2();
                            type.id = detail;
                            type.defaultSupplication = 1;
                            supplicationTypesDao.insert(type);
                            // Each obtained TypedArray is recycled once its loop is done.
                            TypedArray keys = resources.obtainTypedArray(supplication.getArrayRes());
                            if (supplication instanceof DefaultGroup) {
                                TypedArray values = resources.obtainTypedArray(((DefaultGroup) supplication).getValuesRes());
                                for (int order = 0; order < keys.length(); order++) {
                                    supplicationDao.upsert(order, detail, values.getInteger(order, 0), "2000-01-01");
                                }
                                values.recycle();
                            } else {
                                for (int order = 0; order < keys.length(); order++) {
                                    supplicationDao.upsert(order, detail, 0, "2000-01-01");
                                }
                            }
                            keys.recycle();
                        }
                        // Progress advances once per category, not per group.
                        progress++;
                        publishProgress(progress, taskSize);
                    }
                    // commit writes synchronously on this background thread. If the run is
                    // cancelled inside the loop, the flag stays true and seeding runs again on the
                    // next start.
                    prefs.edit().putBoolean("INIT_RENTAVIA", false).commit();
                }
                if (isCancelled()) {
                    return null;
                }
                if (initNotes) {
                    // getResourceEntryName returns the resource's entry name, not its text, so the
                    // note stores that name.
                    addNote(notesDao, 0, resources.getResourceEntryName(R.string.notes_title_1),
                            resources.getResourceEntryName(R.string.notes_content_1),
                            ArabicNumberFormatter.EVERY_FRIDAY.getDayCode(),
                            ArabicTextFormatter.AFTERNOON.getTimeCode(), 18
                    );
                    addNote(notesDao, 1, resources.getResourceEntryName(R.string.notes_title_2),
                            resources.getResourceEntryName(R.string.notes_content_2),
                            ArabicNumberFormatter.EVERY_DAY.getDayCode(),
                            ArabicTextFormatter.EVENING.getTimeCode(), 67
                    );
                    prefs.edit().putBoolean("INIT_NOTES", false).commit();
                    progress += 2;
                    publishProgress(progress, taskSize);
                }
                if (isCancelled()) {
                    return null;
                }
                // The download counts for 7 units and the version save for 3. The version is
                // fetched only after a successful download.
                if (initQuran) {
                    Boolean downloadSuccess = QuranFiles.downloadDatabases(activity, resources.getString(R.string.server_host));
                    progress += 7;
                    publishProgress(progress, taskSize);
                    // Checking here means a run cancelled during the download never marks the data
                    // as downloaded.
                    if (isCancelled()) {
                        return null;
                    }
                    if (Boolean.TRUE.equals(downloadSuccess)) {
                        Integer dbVersion = QuranFiles.fetchRemoteDbVersion(activity);
                        prefs.edit().putBoolean("PREF_QURAN_DOWNLOADED", true).commit();
                        QuranFiles.saveDbVersion(prefs, dbVersion);
                    }
                    progress += 3;
                    publishProgress(progress, taskSize);
                }
                if (isCancelled()) {
                    return null;
                }
                // Alarms are scheduled on every completed run. A checkbox preference with no
                // stored value counts as enabled.
                AlarmReceiver alarmReceiver = new AlarmReceiver();
                if (prefs.getBoolean(resources.getString(R.string.key_notification_thank_checkbox), true)) {
                    alarmReceiver.scheduleRandomDayAlarm(activity, false);
                }
                if (prefs.getBoolean(resources.getString(R.string.key_notification_salat_checkbox), true)) {
                    alarmReceiver.scheduleFridayAlarm(activity, false);
                }

                // Each home category's first item must be a DefaultGroup. Its key resource names
                // the preference that enables that category's daily alarm, and a null item is
                // skipped.
                Map<SupplicationCategory, Integer> dailyCategories = SupplicationCategory.getHomeTitles();
                for (Map.Entry<SupplicationCategory, Integer> trackableCategory : dailyCategories.entrySet()) {
                    SupplicationCategory supplicationCategory = trackableCategory.getKey();
                    DefaultGroup group = (DefaultGroup) supplicationCategory.getItem(0);
                    if (group == null) {
                        continue;
                    }
                    boolean checked = prefs.getBoolean(resources.getString(group.getKeyRes()),
                            true);
                    if (checked) {
                        alarmReceiver.scheduleDailyAlarm(activity, supplicationCategory, false);
                    }
                }

                // true is returned only when every step ran. Cancellation or a lost activity
                // returns null, and onPostExecute ignores the value.
                return true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int percentInt = values[0] * 100 / values[1];
            if (activityRef.get() != null) {
                activityRef.get().updateProgress(percentInt);
            }
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            if (activityRef.get() != null) {
                activityRef.get().dismissProgressDialog();
                activityRef.get().clearDbTask();
            }
        }
    }

    /**
     * Runs once: the stored OLD_DB_VERSION moves from below 2 to 2. Quran text size is copied from
     * string to int directly. Widget and supplication sizes are stored as the index of their value
     * in the matching resource array. It also resets notification channels and sets INIT_RENTAVIA
     * back to true.
     */
    private void migrateOldPreferences() {
        int version = prefs.getInt("OLD_DB_VERSION", 1);
        if (version < 2) {
            SharedPreferences.Editor editor = prefs.edit();
            Resources resources = getResources();
            String textSize = prefs.getString(resources.getString(R.string.key_quran_text_size), "0");
            editor.putInt(resources.getString(R.string.key_quran_text_size_int), Integer.parseInt(textSize));

            String widgetSize = prefs.getString(resources.getString(R.string.key_widget_text_size),
                    resources.getString(R.string.normal_widget_size_value));
            int[] widgetKeys = resources.getIntArray(R.array.text_widget_sizes_values_keys);
            editor.putInt(resources.getString(R.string.key_widget_text_size_int), indexOfValue(Integer.parseInt(widgetSize), widgetKeys));

            String supplicationSize = prefs.getString(resources.getString(R.string.key_supplication_size),
                    resources.getString(R.string.normal_text_size_value));
            int[] supplicationKeys = resources.getIntArray(R.array.text_sizes_values_keys);
            editor.putInt(resources.getString(R.string.key_supplication_size_int), indexOfValue(Integer.parseInt(supplicationSize), supplicationKeys));

            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            NotificationChannels.resetChannels(prefs, notificationManager);

            // Forces the rentavia to be seeded again after the migration.
            editor.putBoolean("INIT_RENTAVIA", true);
            editor.putInt("OLD_DB_VERSION", 2);
            editor.apply();
        }
    }

    /**
     * Returns the first matching position, or 0 when nothing matches. Value 14 in [12, 14, 16]
     * gives 1, and a value missing from the array falls back to the first entry.
     */
    private static int indexOfValue(int value, int[] array) {
        for (int position = 0; position < array.length; position++) {
            if (value == array[position]) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Clearing the field stops onResume from showing the dialog again.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void maybeShowInterstitialAd(boolean always) {
        // Unless always is true, the ad is attempted on about half the calls (a result of 1 from
        // nextInt(2) skips it).
        if (!always) {
            if (new Random().nextInt(2) == 1) {
                return;
            }
        }
        adManager.showAd(false);
    }

    /**
     * Overridable hook; applyTheme uses it only when useCustomTheme is true.
     */
    void applyThemeStyle(ThemeDefinition theme) {
        setTheme(theme.getStyleRes());
    }

    /**
     * Replaces any earlier wait dialog in the field. The dismiss listener runs on every dismissal,
     * including the one in onPause. So a cancellable dialog clears its field and is not shown
     * again on resume, while a non-cancellable one is shown again.
     */
    private void startWaitDialog(Context context, String title, String msg, boolean cancellable, final boolean showCancelButton) {
        waitDialog = new ProgressDialog(context);
        waitDialog.setIndeterminate(true);
        waitDialog.setTitle(title);
        waitDialog.setMessage(msg);
        waitDialog.setCancelable(cancellable);
        if (showCancelButton) {
            waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.dialog_preference_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StartupActivity.this.onProgressCancelled();
                        }
                    });
        }
        if (cancellable) {
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    StartupActivity.this.dismissWaitDialog();
                }
            });
        }
        showWaitDialog();
    }

    /**
     * Indeterminate, with no cancel button. It is skipped while finishing, and errors are
     * swallowed.
     */
    public void showWaitDialogSafely(String title, String msg, boolean cancellable) {
        try {
            if (!isFinishing()) {
                startWaitDialog(title, msg, cancellable, false);
            }
        } catch (Exception ignored) {
        }
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private void startProgressDialog(String title, String msg, boolean cancellable,
                                     final boolean showCancelButton, final boolean indeterminate) {
        startProgressDialog(this, title, msg, cancellable, showCancelButton, indeterminate);
    }

    /**
     * Determinate dialogs get a horizontal bar with max 100, which matches the percent values the
     * tasks send. As with the wait dialog, a cancellable one clears its field on any dismissal, so
     * it is not shown again on resume.
     */
    private void startProgressDialog(Context context, String title, String msg, boolean cancellable,
                                     final boolean showCancelButton, final boolean indeterminate) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancellable);
        if (showCancelButton) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.dialog_preference_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StartupActivity.this.onProgressCancelled();
                        }
                    });
        }

        if (cancellable) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    StartupActivity.this.dismissProgressDialog();
                }
            });
        }
        showProgressDialog();
    }

    /**
     * Ignored when no progress dialog exists.
     */
    void setProgressMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. A task that is still PENDING or already
     * FINISHED is not cancelled; only the reference is dropped.
     */
    private void cancelDbTask() {
        if (dbInitTask != null) {
            if (dbInitTask.getStatus() == AsyncTask.Status.RUNNING) {
                dbInitTask.cancel(true);
            }
            dbInitTask = null;
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * The dialog is kept in alertDialog so onPause and onResume can close it. Without the OK
     * button, it can only close by cancel (when allowed) or through those lifecycle calls.
     */
    void showAlertDialog(String title, String message, boolean allowCancel, boolean showOkButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(allowCancel);
        if (showOkButton) {
            builder.setPositiveButton(R.string.dialog_preference_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        alertDialog = builder.show();
    }

    public void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        toast.show();
    }

    /**
     * A view can have only one parent, so the shared checkbox view is detached from any earlier
     * dialog first. The box is reset to unticked each time, and saveDownloadAlertPref later reads
     * it.
     */
    public void attachCheckBox(AlertDialog.Builder builder) {
        View parentCheckBox = checkBoxView;
        if (parentCheckBox.getParent() != null) {
            ((ViewGroup) parentCheckBox.getParent()).removeView(parentCheckBox);
        }
        dontShowCheckBox.setChecked(false);
        builder.setView(parentCheckBox);
    }
}

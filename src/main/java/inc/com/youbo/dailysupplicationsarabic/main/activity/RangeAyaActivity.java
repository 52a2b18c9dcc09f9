/*
 * Shows one reading part of the Quran as a scrolling list of ayas, with a side drawer for
 * switching parts, and tracks reading progress. onCreate reads the range from the launching Intent
 * and starts LoadAyasTask. On a background thread that task groups juz boundaries per surat, loads
 * the part list, queries the ayas and fills items with surat header rows and aya rows tagged with
 * their juz. On the main thread bindAdapters then attaches DrawerAdapter and AyaAdapter and
 * restores scroll and playback state. onPause saves the first visible aya as a preference key that
 * the drawer's first entry reopens, and MarkCompletedTask marks the part read and finishes, which
 * clears that key.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.player.PlaybackManager;
import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.AyaRow;
import core.app.data.local.db.entity.Note;
import core.app.data.local.db.entity.SuratJuz;
import app.rentavia.ThemeDefinition;
import app.util.AppUtils;
import app.util.DateFormatUtils;
import app.util.QuranFiles;
import app.util.Triple;
import app.holiday.calendar.HijriHolidays;

import org.joda.time.LocalDate;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RangeAyaActivity extends AyaPlaybackActivity {
    /**
     * All parts from the completion table, loaded in the background task; it stays null until
     * loading ends, so the drawer and play clicks check it and ignore input before then.
     */
    private List<Note> juzList;
    /**
     * The entry of juzList at partPosition, returned by getNote for the base playback code.
     */
    private Note currentPart;
    /**
     * Rows shown by AyaAdapter: header rows (ayaId -1) and aya rows, in display order; positions
     * here match forcedViewTypes keys and the first field of the saved last-aya key.
     */
    private List<ItemRow> items;
    private NumberFormat numberFormat3;
    private LocalDate hijriDate;
    private int hijriCorrection;
    private ListView drawerList;
    /**
     * Cached from currentPart.isRead so the done-reading menu action runs MarkCompletedTask at
     * most once per opened part.
     */
    private boolean partCompleted;
    /**
     * Index of this part in juzList; the drawer shows it one row lower when a last-read entry
     * occupies row 0.
     */
    private int partPosition;
    private int selectedColor;
    private int normalColor;
    private int textColor;
    /**
     * Set only after a part is marked read, so onPause removes the saved last-aya key instead of
     * overwriting it.
     */
    private boolean finishing = false;
    private String bismillahText;
    private int textSizeLevel;
    /**
     * Juz starts as surat number to a map of aya number to juz number, filled by the AyaAdapter
     * constructor and read by getItemViewType and onBindViewHolder.
     */
    private SparseArray<SparseIntArray> juzNumbers;
    /**
     * Item position of each surat header row mapped to whether that surat has a bismillah; any
     * position found here is drawn as a header, whatever its aya number.
     */
    private SparseBooleanArray forcedViewTypes;
    /**
     * One date per drawer part, rebuilt on every onResume; DrawerAdapter indexes it by part
     * position.
     */
    private LocalDate[] dayDates;
    private String[] suratArabicNames;
    /**
     * SuratJuz rows grouped by surat number, kept in the order the database returned them inside
     * each surat.
     */
    private SortedMap<Integer, List<SuratJuz>> suratAyas = new TreeMap<>();
    /**
     * Multipliers for the base aya text size of 25 sp, indexed by the text size preference level 0
     * to 2.
     */
    private double[] textScales = {1, 1.2, 1.5};
    /**
     * Audio playlist built from items in bindAdapters; stays null until loading ends.
     */
    private Triple<String[], int[], int[]> suratTable = null;
    private Typeface quranTypeface;
    private boolean customTheme;
    private int[] bismillahSurats;
    /**
     * Layout manager state kept across recreation under the "SCROLL_POSITION" bundle key.
     */
    private Parcelable scrollState;
    private ThemeDefinition themeSettings;

    private ItemRow newItemRow(){
        return new ItemRow();
    }

    /**
     * Runs on the database thread from LoadAyasTask.doInBackground.
     */
    private List<SuratJuz> loadSuratJuzList(){
        return AppDatabase.getInstance(this).ayaDao().getSuratJuzList();
    }

    private void resetForcedViewTypes(){
        forcedViewTypes = new SparseBooleanArray();
    }

    /**
     * Both checks are needed because scrollState is only set after a save or a restore, and
     * layoutManager may not exist yet.
     */
    private void restoreScrollPosition(){
        if(scrollState != null && layoutManager != null)
            layoutManager.onRestoreInstanceState(scrollState);
    }
    private void saveScrollPosition(){
        if(layoutManager != null)
            scrollState = layoutManager.onSaveInstanceState();
    }

    /**
     * Must run off the main thread; partPosition must already hold the Intent value or this reads
     * the wrong part, and an index outside juzList throws.
     */
    private void loadJuzList(){
        juzList = AppDatabase.getInstance(this).quranCompletionDao().getAll();
        currentPart = juzList.get(partPosition);
        partCompleted = currentPart.isRead == 1;
    }
    /**
     * With the custom theme the window background is also painted with the aya background colour
     * so it matches the list; otherwise only the default theme is set.
     */
    private void applyQuranTheme(){
        if(customTheme){
            setTheme(themeSettings.getQuranTheme());
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.ayaBackground));
        }
        else
            setTheme(themeSettings.getDefaultTheme());
    }
    /**
     * Sets finishing before finish() so the onPause that follows clears the saved last-aya key.
     */
    private void finishAndClearProgress(){
        finishing = true;
        finish();
    }
    /**
     * Titles follow the first visible row; when nothing is laid out yet (-1) row 0 is used. Header
     * rows carry a surat and juz too, so any row gives both titles.
     */
    private void updateTitles(){
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if(firstVisibleItemPosition == -1)
            firstVisibleItemPosition = 0;

        ItemRow item = items.get(firstVisibleItemPosition);
        int suratNumber = item.suratNumber;
        String surahPattern = getString(R.string.surat_name_placeholder);
        String suratTitle = String.format(surahPattern, numberFormat3.format(suratNumber), getArabicSuratName(suratNumber));
        titleLabel.setText(suratTitle);
        String juzPattern = getString(R.string.juz_number_placeholder);
        int juzNumber = item.juzNumber;
        subtitleLabel.setText(String.format(juzPattern, numberFormat3.format(juzNumber)));
    }

    /**
     * getNote, getPlaylist and getSection supply the current part, its audio table and its index
     * to the playback base class.
     */
    @Override
    Note getNote() {
        return currentPart;
    }

    @Override
    Triple<String[], int[], int[]> getPlaylist() {
        return suratTable;
    }

    @Override
    int getSection() {
        return partPosition;
    }

    @Override
    protected void onListScrolled() {
        updateTitles();
    }

    @Override
    protected void applyThemeStyle(ThemeDefinition themeSettings) {
        this.themeSettings = themeSettings;
        applyQuranTheme();
    }

    /**
     * Order matters here: the range extras and partPosition are read before startLoading, since
     * the background task uses partPosition to pick currentPart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useCustomTheme = true;
        customTheme = prefs.getBoolean(getString(R.string.key_quran_custom_theme_checkbox), false);
        setContentView(R.layout.range_aya_activity);

        numberFormat3 = NumberFormat.getInstance();
        // The correction preference is kept as a string and defaults to 0 days.
        hijriCorrection = Integer.parseInt(prefs.getString(getResources().getString(R.string.key_hijri_correction), "0"));
        hijriDate = HijriHolidays.ramadanStart(hijriCorrection).toLocalDate();
        reciter = prefs.getString(getString(R.string.key_reciter_quran), getString(R.string.reciter_default_value));

        // One TypedValue is reused; each resolveAttribute overwrites its data before the next
        // colour is copied out.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryOnClear, tv, true);
        selectedColor = tv.data;
        getTheme().resolveAttribute(R.attr.drawerBackgroundColor, tv, true);
        normalColor = tv.data;
        getTheme().resolveAttribute(R.attr.textPrimaryColor, tv, true);
        textColor = tv.data;
        // Auto-scroll preference, on by default.
        inSelectionMode = prefs.getBoolean(getString(R.string.key_auto_scroll_quran), true);

        appBarLayout = findViewById(R.id.app_bar);
        Intent intent = getIntent();
        // Missing range extras default to 0; RANGE_LAST_READ_AYA defaults to -1, meaning no
        // position to scroll to.
        int ayaBegin = intent.getIntExtra("RANGE_AYA_BEGIN", 0);
        int suratBegin = intent.getIntExtra("RANGE_SURAT_BEGIN", 0);
        int ayaEnd = intent.getIntExtra("RANGE_AYA_END", 0);
        int suratEnd = intent.getIntExtra("RANGE_SURAT_END", 0);
        partPosition = intent.getIntExtra("RANGE_PART_POS", 0);
        int lastReadAya = intent.getIntExtra("RANGE_LAST_READ_AYA", -1);

        final ProgressBar bar = findViewById(R.id.surat_progress);
        progressText = findViewById(R.id.surat_progress_text);
        playIcon = findViewById(R.id.surat_play);
        titleLabel = findViewById(R.id.custom_toolbar_title);
        subtitleLabel = findViewById(R.id.custom_toolbar_subtitle);
        toolbar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.progress_container);
        // Tapping the loading overlay cancels an active download and brings back the play icon;
        // while not downloading the tap is swallowed.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDownloading()) {
                    hideLoading();
                    cancelDownload();
                    showPlayIcon();
                }
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Key written by onPause in the form item_part_surat_aya; when present the drawer shows an
        // extra first row that reopens it.
        String lastAya = prefs.getString(getString(R.string.key_quran_completion_last_aya), null);
        boolean hasLastAya = lastAya != null;

        bismillahText = getString(R.string.bismillah_text);
        bismillahSurats = getResources().getIntArray(R.array.surat_has_bismillah);
        suratArabicNames = getResources().getStringArray(R.array.surat_arabic_names);

        String textSizeKey = getString(R.string.key_quran_text_size_int);
        textSizeLevel = prefs.getInt(textSizeKey, 0);

        // Font preference is a string index, defaulting to 1.
        int fontIndex = Integer.parseInt(prefs.getString(getString(R.string.key_font_quran), "1"));
        quranTypeface = AppUtils.loadFont(RangeAyaActivity.this, fontIndex);

        // Before Lollipop the indeterminate drawable is tinted white through a DrawableCompat
        // wrapper; later versions take a SRC_IN colour filter directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(bar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, android.R.color.white));
            bar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }
        else {
            bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        }

        navigationView = findViewById(R.id.right_drawer);
        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(juzList == null)
                    return;

                // Opening another part finishes this activity and starts a fresh one carrying that
                // part's range, so every part change rebuilds all rows.
                view.setSelected(true);
                Note part;
                if(hasLastAya) {
                    // the first entry reopens the last read position
                    if(position == 0) {
                        Intent intent = new Intent(RangeAyaActivity.this, RangeAyaActivity.class);
                        // Key fields: 0 is the item position to scroll to and 1 is the part index;
                        // e.g. "12_3_2_150" reopens part 3 scrolled to row 12.
                        String[] data = lastAya.split("_");
                        int lastReadAya = Integer.parseInt(data[0]);
                        int partPos = Integer.parseInt(data[1]);
                        part = juzList.get(partPos);
                        intent.putExtra("RANGE_AYA_BEGIN", part.ayaBegin);
                        intent.putExtra("RANGE_SURAT_BEGIN", part.suratBegin);
                        intent.putExtra("RANGE_AYA_END", part.ayaEnd);
                        intent.putExtra("RANGE_SURAT_END", part.suratEnd);
                        intent.putExtra("RANGE_PART_POS", partPos);
                        intent.putExtra("RANGE_LAST_READ_AYA", lastReadAya);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        finish();
                        startActivity(intent);
                        return;
                    }
                    else
                        position--;
                }

                part = juzList.get(position);
                Intent intent = new Intent(RangeAyaActivity.this, RangeAyaActivity.class);
                intent.putExtra("RANGE_AYA_BEGIN", part.ayaBegin);
                intent.putExtra("RANGE_SURAT_BEGIN", part.suratBegin);
                intent.putExtra("RANGE_AYA_END", part.ayaEnd);
                intent.putExtra("RANGE_SURAT_END", part.suratEnd);
                intent.putExtra("RANGE_PART_POS", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                finish();
                startActivity(intent);
            }
        });
        drawerLayout = findViewById(R.id.quran_range_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Any open contextual action mode is closed when the drawer opens.
                invalidateOptionsMenu();
                if(actionMode != null)
                    actionMode.finish();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // items is recreated here, before the task appends to it from its background thread.
        startLoading(savedInstanceState, lastAya, lastReadAya, suratBegin, ayaBegin, suratEnd, ayaEnd);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(juzList == null)
                    return;

                togglePlayback();
            }
        });
        setTitle("");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout manager state is captured at save time so rotation restores the exact offset,
        // not just an item index.
        saveScrollPosition();
        outState.putParcelable("SCROLL_POSITION", scrollState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quran_completion_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_done_reading:
                // Already-read parts skip the task, so the menu item does nothing for them.
                if(!partCompleted) {
                    new MarkCompletedTask(this, partPosition).execute();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    boolean isCompletionMode() {
        return true;
    }

    @Override
    protected void onPause() {
        // After completion the saved last-aya key is removed, since putString with null clears it,
        // so the drawer drops its resume row.
        if(finishing) {
            prefs.edit().putString(getString(R.string.key_quran_completion_last_aya), null).apply();
        }
        else if(layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            if(firstVisible != -1) {
                ItemRow info = items.get(firstVisible);
                // a surat header has no aya, use a neighbouring row instead
                if(info.ayaId == -1) {
                    if(firstVisible == items.size() - 1) {
                        firstVisible--;
                        info = items.get(firstVisible);
                    }
                    else {
                        firstVisible++;
                        info = items.get(firstVisible);
                    }
                }
                int suratNumber = info.suratNumber;
                int ayaNumber = info.ayaNumber;
                // Locale.US keeps plain ASCII digits so the split and parseInt calls in the drawer
                // code can read the key back.
                String lastAya = String.format(Locale.US, "%d_%d_%d_%d", firstVisible, partPosition, suratNumber, ayaNumber);
                prefs.edit().putString(getString(R.string.key_quran_completion_last_aya), lastAya).apply();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first date comes from the Ramadan start computed in onCreate, converted with the
        // same correction; day i is that date plus i days.
        dayDates = new LocalDate[29];
        LocalDate firstDay = HijriHolidays.hijriToGregorian(hijriDate, hijriCorrection).toLocalDate();
        for(int i = 0; i < dayDates.length; i++)
            dayDates[i] = firstDay.plusDays(i);
    }

    @Override
    void applyTheme() {
        // Night mode picks the dark theme and, from Lollipop on, a matching status bar colour;
        // otherwise the base theme applies.
        boolean darkTheme = prefs.getBoolean(getString(R.string.key_night_mode), false);
        if(darkTheme) {
            setTheme(R.style.AppTheme_Base_NoActionBar_DarkTheme);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                applyStatusBarColor();
        }
        else
            super.applyTheme();
    }

    private String getSuratName(int surat){
        // Surat numbers are 1-based while the array is 0-based, so surat 1 reads index 0.
        return suratArabicNames[surat - 1];
    }

    private List<SuratJuz> getSuratAyas(int surat) {
        return suratAyas.get(surat);
    }

    private String getArabicSuratName(int surat) {
        return suratArabicNames[surat - 1];
    }

    private boolean hasBismillah(int surat) {
        // The resource array holds 1 for surats that show a bismillah line in their header.
        return bismillahSurats[surat - 1] == 1;
    }
    private void saveCompletedPart(int partPosition) {
        AppDatabase.getInstance(this).quranCompletionDao().markRead(partPosition);
    }

    /**
     * Adds a header row with ayaId -1; position must equal the row's index in items so
     * getItemViewType finds it in forcedViewTypes.
     */
    private void addSectionHeader(int suratNumber, int juzNumber, int ayaNumber, int position) {
        ItemRow item = new ItemRow();
        item.ayaId = -1;
        final String suratName = getSuratName(suratNumber);
        item.suratNumber = suratNumber;
        item.ayaNumber = ayaNumber;
        if(hasBismillah(suratNumber))
            item.text = bismillahText;
        item.juzNumber = juzNumber;
        items.add(item);
        forcedViewTypes.put(position, hasBismillah(suratNumber));
    }

    /**
     * The TreeMap keeps surats sorted; rows within one surat keep the database order, which the
     * juz search in LoadAyasTask relies on.
     */
    private void groupAyasBySurat(List<SuratJuz> dbResult) {
        for(SuratJuz sa : dbResult){
            int suratNumber = sa.suratNumber;
            if(!suratAyas.containsKey(suratNumber))
                suratAyas.put(suratNumber, new ArrayList<SuratJuz>());
            suratAyas.get(suratNumber).add(sa);
        }
    }

    /**
     * Returns the ayas per surat in reading order; the LinkedHashMap keeps insertion order, which
     * matters when the range wraps. Passing -1 as a bound means that side of the surat is not
     * limited.
     */
    private Map<Integer, List<Aya>> queryAyaRanges(int suratBegin, int ayaBegin, int suratEnd, int ayaEnd) {
        final Map<Integer, List<Aya>> data = new LinkedHashMap<>();
        if(suratBegin == suratEnd) {
            List<Aya> ayas = AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratBegin, ayaBegin, ayaEnd);
            data.put(suratBegin, ayas);
        }
        else if(suratEnd > suratBegin) {
            for(int i=suratBegin; i<=suratEnd; i++) {
                if(suratBegin == i)
                    data.put(i, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratBegin, ayaBegin, -1));
                else if(suratEnd == i)
                    data.put(i, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratEnd, -1, ayaEnd));
                else
                    data.put(i, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(i,-1, -1));
            }
        }
        else {
            // the range wraps past the last surat back to the first one
            int total = 115 - suratBegin + suratEnd;
            for(int i=1; i<=total; i++) {
                if(i == 1)
                    data.put(suratBegin, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratBegin, ayaBegin, -1));
                else if(i == total)
                    data.put(suratBegin, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratBegin,-1, ayaEnd));
                else
                    data.put(suratBegin, AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getAyas(suratBegin,-1, -1));
                // Steps to the next surat and wraps 114 back to 1.
                suratBegin = (suratBegin % 114) + 1;
            }
        }
        return data;
    }


    /**
     * Runs on the main thread after loading, so items and juzList are complete here.
     */
    private void bindAdapters(Bundle savedInstanceState, String lastAya, int lastReadAya, List<AyaRow> juzInfo) {
        boolean hasLastAya = lastAya != null;
        DrawerAdapter drawerAdapter = new DrawerAdapter(this, lastAya);
        drawerList.setAdapter(drawerAdapter);
        // The drawer's row index is shifted by one when the last-read row sits at the top.
        drawerList.setSelection(hasLastAya ? partPosition + 1 : partPosition);
        suratTable = QuranFiles.audioFilesFor(items);
        initAyaList();

        AyaAdapter ayaAdapter = new AyaAdapter(items, juzInfo);
        ayaList.setAdapter(ayaAdapter);

        // A fresh start scrolls to the stored item position with a zero offset; a recreated
        // activity restores the saved layout manager state instead.
        if(savedInstanceState == null) {
            if(lastReadAya != -1) {
                if(layoutManager != null)
                    layoutManager.scrollToPositionWithOffset(lastReadAya, 0);
                else
                    ayaList.scrollToPosition(lastReadAya);
            }
        }
        else {
            scrollState = savedInstanceState.getParcelable("SCROLL_POSITION");
            restoreScrollPosition();
        }

        // If audio is still active, the stop icon is shown, and after recreation the playing
        // chapter is highlighted again.
        if(isAyaActive()) {
            showStopIcon();
            if(savedInstanceState != null) {
                Integer chapter = PlaybackManager.getInstance(RangeAyaActivity.this).getChapter();
                if(chapter != null)
                    highlightPlayingAya(chapter);
            }
        }
        else
            showPlayIcon();
        updateTitles();
    }

    private void addItem(ItemRow item) {
        items.add(item);
    }
    private List<AyaRow> queryJuzInfo(Integer[] suratNumbers) {
        return AppDatabase.getInstance(RangeAyaActivity.this).ayaDao().getJuzStarts(suratNumbers);
    }

    private void startLoading(Bundle savedInstanceState, String lastAya, int lastReadAya, int suratBegin, int ayaBegin, int suratEnd, int ayaEnd) {
        items = new ArrayList<>();
        new LoadAyasTask(this, savedInstanceState, lastAya, lastReadAya, suratBegin, ayaBegin, suratEnd, ayaEnd).execute();
    }

    /**
     * Drawer list for parts with two view types: type 0 is the optional last-read row at position
     * 0, and type 1 is one row per part.
     */
    class DrawerAdapter extends BaseAdapter{
        private final int[] layouts = {R.layout.quran_completion_last_aya_item_layout, R.layout.quran_completion_item_layout};
        private Context context;
        private String lastReadKey;
        private boolean hasLastRead;
        private int count;

        DrawerAdapter(Context context, String lastRead) {
            this.context = context;
            lastReadKey = lastRead;
            hasLastRead = lastReadKey != null;
            // One extra row when a last-read key exists.
            count = hasLastRead ? juzList.size() + 1 : juzList.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return layouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 && hasLastRead ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Recycled views are only handed back for the same view type because
                // getViewTypeCount reports both layouts.
                convertView = inflater.inflate(layouts[viewType], null);
            }

            if(viewType == 0) {
                TextView lastAyaLabel = convertView.findViewById(R.id.last_aya_text);
                // Fields 2 and 3 of the saved key are the surat and aya numbers shown to the user.
                String parts[] = lastReadKey.split("_");
                int suratNumber = Integer.parseInt(parts[2]);
                int ayaNumber = Integer.parseInt(parts[3]);
                String pattern = getString(R.string.quran_completion_last_aya_placeholder);
                lastAyaLabel.setText(String.format(pattern, getArabicSuratName(suratNumber), ayaNumber));
            }
            else if(viewType == 1){
                // Maps the list row back to a juzList index by skipping the last-read row.
                int pos = hasLastRead ? position - 1 : position;
                Note currentPart = juzList.get(pos);
                boolean selected = partPosition == pos;
                convertView.setBackgroundColor(selected ? selectedColor : normalColor);

                TextView title = convertView.findViewById(R.id.title_item_drawer);
                TextView subtitle = convertView.findViewById(R.id.subtitle_item_drawer);

                title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                title.setTextColor(selected ? Color.WHITE : textColor);
                title.setText(String.format(getString(R.string.quran_completion_array_item_title), pos + 1));

                subtitle.setTextColor(selected ? Color.WHITE : textColor);
                // Needs onResume to have filled dayDates, and pos must be below its 29 entries.
                subtitle.setText(DateFormatUtils.formatDate(dayDates[pos].toDate()));

                ImageView icon = convertView.findViewById(R.id.image_item_drawer);
                icon.setColorFilter(selected ? Color.WHITE : selectedColor);
                // The check icon keeps its space when hidden (INVISIBLE), so rows stay aligned.
                icon.setVisibility(currentPart.isRead == 1 ? View.VISIBLE : View.INVISIBLE);
            }
            return convertView;
        }
    }

    // One row of the aya list; ayaId is -1 for surat header rows.
    public class ItemRow {
        public int ayaId;
        public String text;
        public int suratNumber;
        public int ayaNumber;
        int juzNumber;
    }

    /**
     * Marks a part read off the main thread, then finishes the activity; the weak reference lets
     * the activity be collected while the task runs.
     */
    private static class MarkCompletedTask extends AsyncTask<Void, Void, Boolean>{
        private WeakReference<RangeAyaActivity> activityRef = null;

        private int partPosition;
        MarkCompletedTask(RangeAyaActivity activity, int part){
            setActivity(activity);
            partPosition = part;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A collected activity makes the result null, which onPostExecute treats as "do
            // nothing".
            if(activityRef.get() == null)
                return null;
            activityRef.get().saveCompletedPart(partPosition);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result != null && result && activityRef.get() != null)
                activityRef.get().finishAndClearProgress();
        }

        private void setActivity(RangeAyaActivity activity){
            activityRef = new WeakReference<>(activity);
        }
    }

    private class AyaAdapter extends RecyclerView.Adapter<AyaAdapter.AyaViewHolder> {
        private List<ItemRow> rows;
        private int itemCount;

        /**
         * Builds juzNumbers from the juz start rows; the item count is fixed here, so items must
         * not change after the adapter is attached.
         */
        AyaAdapter(List<ItemRow> list, List<AyaRow> juzInfo) {
            rows = list;
            juzNumbers = new SparseArray<>();
            for(AyaRow info : juzInfo) {
                int suratNumber = info.surat;
                if(juzNumbers.indexOfKey(suratNumber) < 0)
                    juzNumbers.put(suratNumber, new SparseIntArray());
                SparseIntArray ayaList = juzNumbers.get(suratNumber);
                ayaList.put(info.aya, info.juz);
            }
            itemCount = rows.size();
        }

        @Override
        public void onBindViewHolder(AyaViewHolder viewHolder, int position) {
            ItemRow row = rows.get(position);
            if (viewHolder.numberView != null) {
                viewHolder.numberView.setText(numberFormat3.format(row.ayaNumber));
            }

            String text = row.text;
            if (viewHolder.textView != null) {
                viewHolder.textView.setText(text);
            }

            int suratNumber = row.suratNumber;
            double textScale = textScales[textSizeLevel];
            boolean selectable = viewHolder.container != null;

            if (selectable) {
                // Only layouts with a container view take selection highlight and scaled text;
                // e.g. level 1 gives (int)(1.2 * 25) = 30 sp.
                viewHolder.container.setSelected(selectedPosition == position);
                if(viewHolder.textView != null)
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textScale * 25));
            }
            if(viewHolder.juzView != null) {
                // Only a row in juzNumbers can be looked up here; a missing surat key gives null
                // and a missing aya key gives 0.
                int juzSuratPosition = juzNumbers.get(suratNumber).get(row.ayaNumber);
                String pattern = getString(R.string.juz_number_placeholder);
                viewHolder.juzView.setText(String.format(pattern, numberFormat3.format(juzSuratPosition)));
            }
            if(viewHolder.suratNameView != null) {
                viewHolder.suratNameView.setText(getSuratName(suratNumber));
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            ItemRow row = rows.get(position);
            int suratNumber = row.suratNumber;
            int ayaNumber = row.ayaNumber;
            // True for odd aya numbers: aya 1 gives (0 % 2) == 0.
            boolean isOdd = (ayaNumber - 1) % 2 == 0;

            // Header positions are checked first: 0 with bismillah, 1 without. Juz start ayas come
            // next as 3 (odd) or 5 (even), and all other ayas are 2 (odd) or 4 (even), so the row
            // layouts alternate.
            if (forcedViewTypes.indexOfKey(position) >= 0) {
                boolean hasBismillah = forcedViewTypes.get(position);
               return hasBismillah ? 0 : 1;
            }
            else if(juzNumbers.indexOfKey(suratNumber) >= 0 && juzNumbers.get(suratNumber).indexOfKey(ayaNumber) >= 0) {
                return isOdd ? 3 : 5;
            }
            else
                return isOdd ? 2 : 4;
        }

        @NonNull
        @Override
        public AyaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            if (viewType == 0)
                layoutId = R.layout.surat_name_bismillah_item_layout;
            else if (viewType == 1)
                layoutId = R.layout.surat_name_item_layout;
            else if (viewType == 3)
                layoutId = R.layout.range_aya_juz_item_layout;
            else if (viewType == 5)
                layoutId = R.layout.range_aya_juz_item_layout_secondary;
            else if (viewType == 4)
                layoutId = R.layout.range_aya_item_layout_secondary;
            else
                layoutId = R.layout.range_aya_item_layout;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            return new AyaViewHolder(view);
        }


        class AyaViewHolder extends RecyclerView.ViewHolder{
            View container;
            TextView textView;
            TextView numberView = null;
            TextView juzView = null;
            TextView suratNameView = null;

            /**
             * Each lookup may return null when the inflated layout lacks that view, and
             * onBindViewHolder checks each one for null before use.
             */
            AyaViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                View bookmarkIcon = view.findViewById(R.id.aya_bookmark);
                View favouriteIcon = view.findViewById(R.id.aya_favorite);
                textView = view.findViewById(R.id.text);
                suratNameView = view.findViewById(R.id.surat_name_text);
                if(quranTypeface != null && textView != null)
                    textView.setTypeface(quranTypeface);
                numberView = view.findViewById(R.id.number);
                juzView = view.findViewById(R.id.juz_aya);
            }
        }
    }

    /**
     * Builds items on a background thread and returns the juz start rows for the surats in range;
     * every step calls back into the activity through the weak reference.
     */
    private static class LoadAyasTask extends AsyncTask<Void, Void, List<AyaRow>>{
        private int suratBegin;
        private int suratEnd;
        private int ayaBegin;
        private int ayaEnd;
        private Bundle bundle;
        private int lastReadAya;
        private String lastAyaKey;
        private WeakReference<RangeAyaActivity> activityRef = null;

        LoadAyasTask(RangeAyaActivity activity, Bundle bundle, String lastAyaKey, int lastReadAya, int suratBegin, int ayaBegin, int suratEnd, int ayaEnd) {
            setActivity(activity);
            this.suratBegin = suratBegin;
            this.suratEnd = suratEnd;
            this.ayaBegin = ayaBegin;
            this.ayaEnd = ayaEnd;
            this.bundle = bundle;
            this.lastAyaKey = lastAyaKey;
            this.lastReadAya = lastReadAya;
        }

        @Override
        protected List<AyaRow> doInBackground(Void... voids) {
            if(activityRef.get() == null)
                return null;
            activityRef.get().groupAyasBySurat(activityRef.get().loadSuratJuzList());
            activityRef.get().loadJuzList();
            // Counts rows added so far, so each header is recorded at its index in items.
            int itemPosition = 0;
            Map<Integer, List<Aya>> data = activityRef.get().queryAyaRanges(suratBegin, ayaBegin, suratEnd, ayaEnd);
            activityRef.get().resetForcedViewTypes();

            SuratJuz juz;
            for(int suratNumber : data.keySet()) {
                List<SuratJuz> ayaList = activityRef.get().getSuratAyas(suratNumber);
                List<Aya> ayas = data.get(suratNumber);
                Aya firstAya = ayas.get(0);
                Aya lastAya = ayas.get(ayas.size() - 1);

                int ayaPos = 0;
                // A header row is added only when the range starts at aya 1 of a surat; a range
                // that starts mid-surat continues without one.
                if(firstAya.ayaNumber == 1) {
                    juz = ayaList.get(ayaPos);
                    activityRef.get().addSectionHeader(suratNumber, juz.juzNumber, firstAya.ayaNumber, itemPosition);
                    itemPosition++;
                }
                else {
                    // find the juz the range starts in
                    for(SuratJuz aj : ayaList) {
                        if(aj.ayaNumber >= firstAya.ayaNumber)
                            break;
                        ayaPos++;
                    }
                    if(ayaPos > ayaList.size() - 1)
                        ayaPos--;
                    juz = ayaList.get(ayaPos);
                }
                SuratJuz nextJuz;

                int startAyaPos = firstAya.ayaNumber;
                int endAyaPos = lastAya.ayaNumber;

                // nextJuz is the next boundary to watch for; with one boundary in the surat it is
                // null, and every aya keeps the same juz.
                if(ayaList.size() > 1) {
                    if(ayaPos < ayaList.size() - 1)
                        ayaPos++;
                    nextJuz = ayaList.get(ayaPos);
                }
                else
                    nextJuz = null;

                for(Aya aya : ayas){
                    ItemRow item = activityRef.get().newItemRow();
                    item.ayaId = aya.id;
                    item.text = aya.text;
                    item.suratNumber = suratNumber;
                    item.ayaNumber = aya.ayaNumber;
                    // When an aya reaches nextJuz, that boundary becomes the current juz and the
                    // watch moves one entry on; at the last entry it stays put and cannot match
                    // again, because aya numbers only increase.
                    if(nextJuz != null && item.ayaNumber == nextJuz.ayaNumber) {
                        juz = ayaList.get(ayaPos);
                        if(ayaPos < ayaList.size() - 1)
                            ayaPos++;
                        nextJuz = ayaList.get(ayaPos);
                    }
                    item.juzNumber = juz.juzNumber;
                    activityRef.get().addItem(item);
                    itemPosition++;
                }
            }
            // The surat numbers in range, in the map's order, select which juz starts AyaAdapter
            // receives.
            Integer[] suratNumbers = new Integer[data.keySet().size()];
            suratNumbers = data.keySet().toArray(suratNumbers);
            return activityRef.get().queryJuzInfo(suratNumbers);
        }

        @Override
        protected void onPostExecute(List<AyaRow> juzInfo) {
            RangeAyaActivity activity = activityRef.get();
            // A finishing or recreating activity is skipped; a recreated one starts its own task
            // from onCreate.
            if(activity == null || activity.isFinishing() || activity.isChangingConfigurations())
                return;
            activity.bindAdapters(bundle, lastAyaKey, lastReadAya, juzInfo);
        }

        private void setActivity(RangeAyaActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}

/*
 * Shows the ayas of one surat in a RecyclerView, with an optional bismillah header row that shifts
 * every adapter position by one, and a side drawer holding reading settings and expandable lists
 * of the bookmark, favorites, notes and juz starts. onCreate reads preferences, builds the audio
 * playlist, starts background tasks that query AppDatabase and pass their results to the
 * update*Section methods on the main thread, and observes NoteViewModel for the surat's ayas.
 * Theme and night-mode changes restart the activity and pass the RecyclerView scroll state through
 * the intent. Other setting changes replace the aya adapter and restore the saved scroll state.
 * Several fields come from AyaPlaybackActivity and are used here without being declared, including
 * prefs, ayaList, layoutManager, reciter, selectedIndex and inSelectionMode.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.player.PlaybackManager;
import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.AyaRow;
import core.app.data.local.db.entity.SuratJuz;
import app.rentavia.ThemeDefinition;
import app.util.Triple;
import app.util.AppUtils;
import app.util.QuranFiles;
import app.util.ViewHolderUtils;
import app.viewmodel.NoteViewModel;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.view.ToolbarSpinner;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Overrides the playback hooks of AyaPlaybackActivity (getPlaylist, getSection, isCompletionMode,
 * onListScrolled, applyTheme, applyThemeStyle) and adds the drawer, note, bookmark and favorite
 * handling on top of the inherited aya list.
 */
public class SuratDetailActivity extends AyaPlaybackActivity {

    /**
     * The value decides the path in onSettingChanged: THEME and NIGHTMODE restart the activity,
     * and SIZE, BOOKMARK and FONT re-read one preference and rebuild the aya adapter in place.
     */
    private enum SettingChange {
        SIZE,
        THEME,
        NIGHTMODE,
        BOOKMARK,
        FONT
    }

    private ImageView nextSuratButton;
    private ImageView prevSuratButton;
    /**
     * The Aya shown in the bookmark drawer group, or null when nothing is bookmarked. The bookmark
     * id itself is kept separately in bookmarkAya.
     */
    private Aya bookmarkedAya;

    private String[] arabicSuratNames;
    /**
     * Default-locale formatter used for every number shown on screen: aya numbers, surat numbers
     * and juz numbers.
     */
    private NumberFormat numberFormat4;
    private String suratName;
    private TextView juzText;
    /**
     * Indexed by textSizeIndex and multiplied by a 25 sp base in onBindViewHolder, so index 0
     * gives 25 sp, index 1 gives (int) 30.0 = 30 sp and index 2 gives (int) 37.5 = 37 sp. The
     * stored size index must stay within these three entries.
     */
    private double[] textSizeScales = {1, 1.2, 1.5};
    private String[] suratTypeNames;
    /**
     * One entry per surat, used as an index into suratTypeNames, so each value must be 0 or 1.
     */
    private int[] suratTypes;
    /**
     * Playlist for the whole surat, built once in onCreate and handed to the playback base class
     * through getPlaylist and startPlayback.
     */
    private Triple<String[], int[], int[]> audioData;
    private ToolbarSpinner ayaSpinner;
    private TextView sizeValueView;
    private TextView reciterValueView;
    private TextView fontValueView;
    private ProgressBar progressBar;

    /**
     * Ayas of this surat in display order, without the bismillah header. resetAyaAdapter sets it
     * to an empty list, and the NoteViewModel observer replaces it.
     */
    private List<Aya> ayas;
    /**
     * Maps aya number to juz number for each juz start that falls inside this surat. A key's
     * presence makes AyaAdapter choose a juz layout for that row.
     */
    private SparseIntArray juzMarkers = new SparseIntArray();
    /**
     * Each of these four lists holds exactly one child list, because each drawer list has a single
     * group. The update*Section methods replace the outer list rather than editing it.
     */
    private List<List<Map<String, String>>> juzSections = new ArrayList<>();
    private List<List<Map<String, String>>> bookmarkSections = new ArrayList<>();
    private List<List<Map<String, String>>> favoriteSections = new ArrayList<>();
    private List<List<Map<String, String>>> noteSections = new ArrayList<>();

    /**
     * Juz start rows across all surats, in the order the DAO returns them. refreshJuzMarkers
     * filters them down to this surat.
     */
    private List<AyaRow> juzEntries = new ArrayList<>();
    private ExpandableListView juzListView;
    private ExpandableListView bookmarkListView;
    private ExpandableListView favoriteListView;
    private ExpandableListView noteListView;
    /**
     * Makes the observer restore the saved scroll state only on the first delivery of ayas. Later
     * deliveries leave the scroll where it is.
     */
    private boolean firstLoad = true;
    /**
     * Parallel to reciterKeys: the same index names the same reciter, and selectedIndex points
     * into both arrays.
     */
    private String[] reciterNames;
    private String[] reciterKeys;
    private String textSizeKey;
    private String bismillahText;
    private String[] fontNames;
    private String[] textSizeNames;
    private NoteViewModel ayaViewModel;
    private ThemeDefinition appTheme;

    /**
     * Format taking a surat name and an aya number, used for every bookmark, favorite and note
     * drawer entry.
     */
    private String childTextFormat;
    /**
     * Format taking a juz number, a surat name and an aya number, used for juz drawer entries.
     */
    private String juzFormat;
    private int[] expandableHeaderIds = {R.id.expandable_header};
    private int[] expandableChildIds = {R.id.expandable_child};


    /**
     * customTheme and nightMode hold the preference values and are re-read by onSettingChanged
     * before it restarts the activity.
     */
    private boolean customTheme;
    private boolean nightMode;
    private int textSizeIndex;
    private int fontIndex;
    /**
     * String form of fontIndex, because the font preference is stored as a string.
     */
    private String fontIndexString;
    private DrawerAdapter drawerAdapter;

    private DrawerGroupAdapter juzDrawerAdapter;
    private DrawerGroupAdapter bookmarkDrawerAdapter;
    private DrawerGroupAdapter favoriteDrawerAdapter;
    private DrawerGroupAdapter noteDrawerAdapter;

    /**
     * 1-based aya to scroll to when the first ayas arrive. It is set only when neither saved state
     * nor the intent carries a scroll position, and it is cleared after use.
     */
    private Integer pendingAya = null;
    private int suratNumber;
    private int bookmarkColor;
    private int favoriteColor;
    private int iconTint;
    /**
     * Id of the bookmarked aya as stored under "BOOKMARK_AYA", with -1 meaning no bookmark. Only
     * one aya can be bookmarked at a time.
     */
    private int bookmarkAya;
    private boolean hasBismillah;
    /**
     * favoriteAyas and noteAyas stay null until their load tasks finish. Drawer child clicks index
     * them by child position, which matches because each drawer entry is built from the same list
     * in the same order.
     */
    private List<Aya> favoriteAyas;
    private List<Aya> noteAyas;
    /**
     * -1 until setJuzStarts runs. While it is -1, updateJuzLabel leaves the juz label untouched.
     */
    private int currentJuz = -1;
    /**
     * Start aya number mapped to juz number for the juz that begin in this surat. The keys are
     * ascending because it is a TreeMap.
     */
    private SortedMap<Integer, Integer> juzStartMap = new TreeMap<>();
    private Typeface quranTypeface;
    private AyaAdapter ayaAdapter;
    /**
     * LayoutManager state carried across adapter replacement, activity restarts (as the
     * SCROLL_POSITION intent extra) and instance-state saves.
     */
    private Parcelable scrollPosition;

    /**
     * These DAO queries run inside AsyncTask.doInBackground, off the main thread.
     */
    private List<Aya> loadFavoriteAyas() {
        return AppDatabase.getInstance(this).ayaDao().getFavoriteAyas();
    }

    private List<Aya> loadNoteAyas() {
        return AppDatabase.getInstance(this).ayaDao().getNoteAyas();
    }

    private Aya loadBookmarkAya() {
        // Uses the bookmarkAya id read in onCreate, which runs before BookmarkLoadTask is started.
        return AppDatabase.getInstance(this).ayaDao().getAya(bookmarkAya);
    }

    private List<SuratJuz> loadJuzMarkers() {
        // Returns the juz start rows for this surat only. setJuzStarts takes the first row as the
        // reference for currentJuz.
        return AppDatabase.getInstance(this).ayaDao().getSuratJuzStarts(suratNumber);
    }

    /**
     * Gives the adapter an empty list so getItemCount works before the ViewModel delivers. With a
     * bismillah the list shows only the header row until then.
     */
    private void resetAyaAdapter() {
        ayas = new ArrayList<>();
        ayaAdapter = new AyaAdapter();
        ayaList.setAdapter(ayaAdapter);
    }

    /**
     * The adapter captures the bookmarkSections list that exists at call time. Because
     * updateBookmarkSection replaces that list, this must be called again afterwards, which
     * refreshBookmarkDrawer does. The "NAME_GROUP" and "NAME_CHILD" keys must match the keys used
     * when the entries are built.
     */
    private void buildBookmarkDrawerGroup() {
        List<Map<String, String>> groupData = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("NAME_GROUP", getString(R.string.bookmark_text));
        groupData.add(header);
        bookmarkDrawerAdapter = new DrawerGroupAdapter(this,
                groupData, R.layout.drawer_expandable_header_item, new String[]{"NAME_GROUP"}, expandableHeaderIds,
                bookmarkSections,
                R.layout.drawer_expandable_child_item, new String[]{"NAME_CHILD"}, expandableChildIds
        );
    }

    private void readBookmarkAya() {
        // Same key that toggleBookmark writes, so it reads back the value just written.
        bookmarkAya = prefs.getInt("BOOKMARK_AYA", -1);
    }

    private void buildFavoriteDrawerGroup() {
        List<Map<String, String>> groupData = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("NAME_GROUP", getString(R.string.favorite_text));
        groupData.add(header);
        favoriteDrawerAdapter = new DrawerGroupAdapter(this,
                groupData, R.layout.drawer_expandable_header_item, new String[]{"NAME_GROUP"}, expandableHeaderIds,
                favoriteSections,
                R.layout.drawer_expandable_child_item, new String[]{"NAME_CHILD"}, expandableChildIds
        );
    }

    private void readFontSettings() {
        // Stored as a string with default "1". The font dialog writes String.valueOf(index), so
        // the value parses as an int.
        fontIndexString = prefs.getString(getString(R.string.key_font_quran), "1");
        fontIndex = Integer.parseInt(fontIndexString);
        // The typeface is applied only when view holders are constructed, so a change needs a new
        // adapter to take effect.
        quranTypeface = AppUtils.loadFont(this, fontIndex);
    }

    /**
     * As with the bookmark group, the adapter captures the current juzSections list and must be
     * rebuilt after updateJuzSection replaces it.
     */
    private void buildJuzDrawerGroup() {
        List<Map<String, String>> groupData = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("NAME_GROUP", getString(R.string.juz));
        groupData.add(header);
        juzDrawerAdapter = new DrawerGroupAdapter(this,
                groupData, R.layout.drawer_expandable_header_item, new String[]{"NAME_GROUP"}, expandableHeaderIds,
                juzSections,
                R.layout.drawer_expandable_child_item, new String[]{"NAME_CHILD"}, expandableChildIds
        );
    }

    private void readNightMode() {
        nightMode = prefs.getBoolean(getString(R.string.key_night_mode), false);
    }

    /**
     * Captures noteSections at call time, so refreshNoteDrawer calls this again after each
     * rebuild.
     */
    private void buildNoteDrawerGroup() {
        List<Map<String, String>> groupData = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("NAME_GROUP", getString(R.string.help_notes_title));
        groupData.add(header);
        noteDrawerAdapter = new DrawerGroupAdapter(this,
                groupData, R.layout.drawer_expandable_header_item, new String[]{"NAME_GROUP"}, expandableHeaderIds,
                noteSections,
                R.layout.drawer_expandable_child_item, new String[]{"NAME_CHILD"}, expandableChildIds
        );
    }

    private void readReciter() {
        reciter = prefs
                .getString(getString(R.string.key_reciter_quran),
                        getString(R.string.reciter_default_value)
                );
    }

    private void readTextSize() {
        // textSizeKey must already be set, which onCreate does just before the first call.
        textSizeIndex = prefs.getInt(textSizeKey, 0);
    }

    private void readCustomTheme() {
        customTheme = prefs
                .getBoolean(getString(R.string.key_quran_custom_theme_checkbox), false);
    }

    /**
     * Theme and night mode restart the activity because setTheme only affects views inflated after
     * it. The other changes can be shown by rebinding rows with the new values.
     */
    private void onSettingChanged(SettingChange change) {
        if (SettingChange.THEME.equals(change)) {
            readCustomTheme();
            restartActivity();
        } else if (SettingChange.NIGHTMODE.equals(change)) {
            readNightMode();
            restartActivity();
        } else { // no restart necessary
            // The state is saved before the adapter is replaced, because setAdapter resets the
            // list, and it is restored right after.
            saveScrollPosition();

            if (SettingChange.SIZE.equals(change)) {
                readTextSize();
            } else  if (SettingChange.BOOKMARK.equals(change)) {
                readBookmarkAya();
            } else  if (SettingChange.FONT.equals(change)) {
                readFontSettings();
            }
            // The preference fields must be updated before this point so that every row rebinds
            // with the new size, font or bookmark.
            rebindAyaAdapter();
            restoreScrollPosition();
        }
    }

    /**
     * Relaunches with the same intent, so the surat number and chosen aya extras are kept, and
     * adds the current scroll state, which onCreate reads back. The two
     * overridePendingTransition(0, 0) calls suppress the exit and enter animations.
     */
    private void restartActivity() {
        if (isDrawerOpen()) {
            closeDrawer();
        }
        finish();
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        // The layout manager can still be read here even though finish() has been called.
        scrollPosition = layoutManager.onSaveInstanceState();
        intent.putExtra("SCROLL_POSITION", scrollPosition);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    private void restoreScrollPosition() {
        if (scrollPosition != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(scrollPosition);
        }
    }

    /**
     * layoutManager may be null, in which case the previous scrollPosition is kept.
     */
    private void saveScrollPosition () {
        if (layoutManager != null) {
            scrollPosition = layoutManager.onSaveInstanceState();
        }
    }

    private List<AyaRow> loadJuzEntries() {
        // Not filtered by surat, because the juz drawer lists the juz starts of the whole book.
        return AppDatabase.getInstance(this).ayaDao().getJuzStarts();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1114 is the request code the note icon uses. AYA_POS is an index into ayas, with the
        // bismillah offset already removed.
        if (requestCode == 1114) {
            if (resultCode == RESULT_OK && data != null) {
                int ayaPos = data.getIntExtra("AYA_POS", -1);
                if (ayaPos != -1) {
                    String note = data.getStringExtra("AYA_NOTE");
                    Aya ayaNote = ayas.get(ayaPos);
                    // Keeps noteAyas in step with the result. A null note removes an existing
                    // entry, and a non-null note for an aya not yet in the list appends it, so
                    // saving a first note for ayas[4] appends it and a later null result removes
                    // it. An aya already in the list with a non-null note stays where it is.
                    boolean found = false;
                    for (int i = 0; i < noteAyas.size(); i++) {
                        if (noteAyas.get(i).id.equals(ayaNote.id)) {
                            if (note == null) {
                                noteAyas.remove(i);
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found && note != null) {
                        noteAyas.add(ayaNote);
                    }
                    updateNoteSection(noteAyas);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first and leaves the activity only when the drawer is
        // already closed.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numberFormat4 = NumberFormat.getInstance();

        // Must be set before readTextSize, which uses it as the preference key.
        textSizeKey = getString(R.string.key_quran_text_size_int);

        readTextSize();

        readReciter();

        readFontSettings();

        readCustomTheme();

        readNightMode();

        readBookmarkAya();

        // Auto-scroll defaults to on. The drawer switch at position 4 toggles the same flag.
        inSelectionMode = prefs.getBoolean(getString(R.string.key_auto_scroll_quran), true);

        Intent intent = getIntent();

        // Defaults to 1. It is used as suratNumber - 1 to index several resource arrays, so it
        // must lie between 1 and the length of those arrays.
        suratNumber = intent.getIntExtra("DETAIL_SURAT_NUMBER", 1);
        int ayaCount = getResources().getIntArray(R.array.surat_ayas_nb)[suratNumber - 1];

        hasBismillah = getResources().getIntArray(R.array.surat_has_bismillah)[suratNumber - 1] == 1;

        // Built once per activity. A reciter change does not rebuild it.
        audioData = QuranFiles.audioFilesWithBismillah(suratNumber, hasBismillah, ayaCount);

        // Started before the views below are looked up. Its onPostExecute runs on the main thread,
        // which is busy with this method, so juzText and the list are set up before setJuzStarts
        // can run.
        new JuzMarkerLoadTask(this).execute();

        suratTypes = getResources().getIntArray(R.array.surat_type);
        suratTypeNames = new String[] {
            getString(R.string.surat_mekka_type),
            getString(R.string.surat_medina_type)
        };
        // suratTypes holds 0 or 1 per surat, which picks the Mekka or Medina label.
        String suratType = suratTypeNames[suratTypes[suratNumber - 1]];
        useCustomTheme = true;
        setContentView(R.layout.surat_detail_activity);
        bookmarkColor = ContextCompat.getColor(this, R.color.bookmark_color);
        favoriteColor = ContextCompat.getColor(this, R.color.favorite_color);
        // Resolves the favIconTint attribute against the theme already applied, giving the color
        // used for unset bookmark, favorite and note icons.
        TypedValue value2 = new TypedValue();
        getTheme().resolveAttribute(R.attr.favIconTint, value2, true);
        iconTint = value2.data; // favIconTint

        arabicSuratNames = getResources().getStringArray(R.array.surat_arabic_names);

        toolbar = findViewById(R.id.toolbar);
        ayaSpinner = findViewById(R.id.aya_spinner_nav);
        titleLabel = findViewById(R.id.custom_toolbar_title);
        playIcon = findViewById(R.id.surat_play);
        progressText = findViewById(R.id.surat_progress_text);
        loadingView = findViewById(R.id.progress_container);
        appBarLayout = findViewById(R.id.app_bar);
        progressBar = findViewById(R.id.surat_progress);
        // Both branches make the indeterminate spinner white. Before Lollipop this goes through a
        // DrawableCompat wrapper, and later through a SRC_IN color filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable wrappedDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, android.R.color.white));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrappedDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Tapping the loading overlay during a download cancels it and brings back the play icon.
        // A tap at any other time does nothing.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading()) {
                    hideLoading();
                    cancelDownload();
                    showPlayIcon();
                }
            }
        });

        childTextFormat = getString(R.string.surat_aya_placeholder);

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });


        nextSuratButton = findViewById(R.id.next_button);
        prevSuratButton = findViewById(R.id.prev_button);

        nextSuratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 114 is treated as the last surat, so the button does nothing there, just as the
                // previous button does nothing on surat 1.
                if (suratNumber == 114) {
                    return ;
                }
                Intent newIntent = AppUtils.createSuratDetailIntent(SuratDetailActivity.this, suratNumber + 1);
                // Any pending download is cancelled before this activity finishes. The slide-left
                // animation is then applied to the switch.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                cancelDownload();
                finish();
                startActivity(newIntent);
                overridePendingTransition(R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left);
            }
        });

        prevSuratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suratNumber == 1) {
                    return ;
                }
                Intent newIntent = AppUtils.createSuratDetailIntent(SuratDetailActivity.this, suratNumber - 1);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                cancelDownload();
                finish();
                startActivity(newIntent);
                overridePendingTransition(R.anim.anim_slide_in_right,
                   R.anim.anim_slide_out_right);            }
        });
        subtitleLabel = findViewById(R.id.custom_toolbar_subtitle);
        juzText = findViewById(R.id.custom_toolbar_subsubtitle);
        String ayaPlaceholder = getString(R.string.aya_placeholder);

        // prepare spinner content
        String[] items = new String[ayaCount];
        for (int i = 1; i <= ayaCount; i++) {
            items[i - 1] = String.format(ayaPlaceholder, numberFormat4.format(i));
        }

        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.right_drawer);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerLayout = findViewById(R.id.quran_drawer_layout);

        // Opening the drawer also finishes any running action mode, so a selection toolbar does
        // not stay over the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                SuratDetailActivity.this.invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                SuratDetailActivity.this.invalidateOptionsMenu();
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        };
        drawerAdapter = new DrawerAdapter(this, getString(R.string.title_settings_activity));
        drawerLayout.addDrawerListener(drawerToggle);

        drawerList.setAdapter(drawerAdapter);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        reciterNames = getResources().getStringArray(R.array.reciters_quran);
        reciterKeys = getResources().getStringArray(R.array.reciters_quran_keys);
        // Finds the stored reciter key in reciterKeys. If no key matches, selectedIndex keeps its
        // previous value.
        for (int i = 0; i < reciterKeys.length; i++) {
            if (TextUtils.equals(reciterKeys[i], reciter)) {
                selectedIndex = i;
                break;
            }
        }
        fontNames = getResources().getStringArray(R.array.fonts_quran);
        getResources().getIntArray(R.array.fonts_quran_keys);
        bismillahText = getString(R.string.bismillah_text);
        textSizeNames = getResources().getStringArray(R.array.text_sizes);

        initAyaList();

        // currentJuz is still -1 here, so this returns at once. The label is first filled when
        // setJuzStarts runs.
        updateJuzLabel();

        int chosenAya;
        // chosenAya is 1-based and defaults to 0 when the extra is absent.
        if (intent.hasExtra("DETAIL_CHOSEN_AYA")) {
            chosenAya = intent.getIntExtra("DETAIL_CHOSEN_AYA", 0);
        } else {
            chosenAya = 0;
        }

        setTitle("");
        // suratName is also passed to the note screen as the "SURAT" extra.
        suratName= arabicSuratNames[suratNumber - 1];
        setTitleAndSubtitle(
                String.format(
                        getString(R.string.surat_name_placeholder),
                        numberFormat4.format(suratNumber),
                        suratName
                ),
                String.format(
                        getString(R.string.parenthesis_string),
                        suratType,
                        numberFormat4.format(ayaCount)
                )
        );

        juzFormat = getString(R.string.juz_surat_number_placeholder);

        // Each drawer list follows the same order: create an empty single child list, build the
        // adapter over it, then start the task whose result replaces it. The drawer list views do
        // not exist yet, so the refresh methods skip reattaching until DrawerAdapter.getView binds
        // them.
        juzSections = new ArrayList<>();
        List<Map<String, String>> juzChildrenData = new ArrayList<>();
        juzSections.add(juzChildrenData);
        buildJuzDrawerGroup();
        new JuzEntryLoadTask(this).execute();

        bookmarkSections = new ArrayList<>();
        List<Map<String, String>> bookmarkChildrenData = new ArrayList<>();
        bookmarkSections.add(bookmarkChildrenData);
        buildBookmarkDrawerGroup();
        new BookmarkLoadTask(this).execute();

        favoriteSections = new ArrayList<>();
        List<Map<String, String>> favoriteChildrenData = new ArrayList<>();
        favoriteSections.add(favoriteChildrenData);
        buildFavoriteDrawerGroup();
        new FavoriteLoadTask(this).execute();

        noteSections = new ArrayList<>();
        List<Map<String, String>> noteChildrenData = new ArrayList<>();
        noteSections.add(noteChildrenData);
        buildNoteDrawerGroup();
        new NoteLoadTask(this).execute();

        // Must come before the observer is registered, because the observer calls
        // notifyDataSetChanged on ayaAdapter.
        resetAyaAdapter();

        ayaViewModel = new ViewModelProvider(this).get(NoteViewModel.class);
        // Runs on the main thread each time the surat's ayas change. The first delivery either
        // jumps to pendingAya or restores the saved scroll once. Later deliveries only refresh the
        // rows.
        ayaViewModel.getSuratAyas(suratNumber).observe(this, newItems -> {
            ayas = newItems;
            if (pendingAya != null) {
                // scrollToAya with smooth true also sets the adapter again, so the rows bind to
                // the list just assigned.
                scrollToAya(pendingAya, true);
                pendingAya = null;
                firstLoad = false;
            } else {
                ayaAdapter.notifyDataSetChanged();
                if (firstLoad) {
                    restoreScrollPosition();
                    firstLoad = false;
                }
            }
        });
        CenteredSpinnerAdapter<String> adapter = new CenteredSpinnerAdapter<>(
                this, R.layout.simple_dropfown_center_item_1line, items);
        ayaSpinner.setAdapter(adapter);
        // The same object listens for touches and selections, so only selections that follow a
        // touch scroll the list.
        SpinnerNavListener spinnerNavListener = new SpinnerNavListener();
        ayaSpinner.setOnItemSelectedListener(spinnerNavListener);
        ayaSpinner.setOnTouchListener(spinnerNavListener);

        // Saved state takes priority, then a scroll position from restartActivity, and only then
        // the chosen aya. A given scroll state therefore overrides DETAIL_CHOSEN_AYA.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getParcelable("SCROLL_POSITION");
        } else if (intent.hasExtra("SCROLL_POSITION")) {
            scrollPosition = intent.getParcelableExtra("SCROLL_POSITION");
        } else {
            pendingAya = chosenAya;  // set pending only if no scroll position
        }
        // When audio is already active, the stop icon is shown. Only on recreation from saved
        // state is the playing chapter highlighted again.
        if (isAyaActive()) {
            showStopIcon();
            if (savedInstanceState != null) {
                Integer playingChapter = PlaybackManager.getInstance(this).getChapter();
                if (playingChapter != null) {
                    highlightPlayingAya(playingChapter);
                }
            }
        } else {
            showPlayIcon();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stores the id of the first visible aya as the last-read aya. Adapter position pos maps
        // to ayas index pos - 1 when there is a bismillah (position 0, the header, maps to index
        // 0), so with a bismillah the position 5 gives ayas[4].
        if (layoutManager != null) {
            int pos = layoutManager.findFirstVisibleItemPosition();
            // With a bismillah the item count is ayas.size() + 1, so the last position fails this
            // check and nothing is saved.
            if (pos >= 0 && pos < ayas.size()) {
                int index = hasBismillah && pos > 0 ? pos - 1 : pos;
                int ayaId = ayas.get(index).id;
                // An id of -1 is replaced by the id at ayas index pos + 1, when that index is in
                // range.
                if (ayaId == -1) {
                    pos++;
                    if (pos < ayas.size()) {
                        ayaId = ayas.get(pos).id;
                    }
                }

                prefs.edit().putInt(
                        getString(R.string.key_quran_last_aya),
                        ayaId
                ).apply();

            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the latest scroll state before putting it in the bundle, which onCreate reads
        // back on recreation.
        saveScrollPosition();
        outState.putParcelable("SCROLL_POSITION", scrollPosition);
    }

    /**
     * pos is an index into ayas. Tapping the bookmarked aya clears the bookmark (-1), and tapping
     * any other aya moves the single bookmark to it, so with id 17 bookmarked, tapping it again
     * empties the bookmark group.
     */
    private void toggleBookmark(int pos) {
        Aya aya = ayas.get(pos);
        int newBookmark = (aya.id == bookmarkAya ? -1 : aya.id);
        // Written before onSettingChanged, which re-reads bookmarkAya from preferences and rebinds
        // the rows.
        prefs.edit().putInt("BOOKMARK_AYA", newBookmark).commit();
        onSettingChanged(SettingChange.BOOKMARK);
        // Checks bookmarkAya after the re-read, so the drawer shows the new bookmark, or nothing
        // when it was just cleared.
        bookmarkedAya = (bookmarkAya == -1 ? null : aya);
        updateBookmarkSection(bookmarkedAya);
    }

    private void shareAya(int pos) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // pos is an index into ayas. The subject carries the surat name and aya number, and the
        // body carries only the aya text.
        Aya item = ayas.get(pos);
        int ayaNumber = item.ayaNumber;
        String ayaText = item.text;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                String.format(getString(R.string.number_string),
                        arabicSuratNames[suratNumber - 1],
                        numberFormat4.format(ayaNumber)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, ayaText);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.rentavia_share_text)));

    }

    @Override
    Triple<String[], int[], int[]> getPlaylist() {
        // The playback base class reads the playlist through this hook, and getSection reports the
        // current surat.
        return audioData;
    }

    @Override
    int getSection() {
        return suratNumber;
    }

    @Override
    protected void onListScrolled() {
        // Keeps the juz label in the toolbar in step with scrolling.
        updateJuzLabel();
    }

    private void updateJuzLabel() {
        if (currentJuz == -1) {
            return;
        }
        // Uses the last visible adapter position. With a bismillah that position already equals
        // the aya number because the header takes position 0, and without one 1 is added.
        int firstCompleteAyaIndex = layoutManager.findLastVisibleItemPosition();
        if (firstCompleteAyaIndex != RecyclerView.NO_POSITION) {
            firstCompleteAyaIndex = firstCompleteAyaIndex + (hasBismillah ? 0 : 1); // shift
            int juz = currentJuz;
            // Walks the starts in ascending order and keeps the last one that is not past the aya,
            // falling back to currentJuz. With starts {10→5} and currentJuz 4, aya 9 shows juz 4
            // and aya 12 shows juz 5.
            for (int pos : juzStartMap.keySet()) {
                if (firstCompleteAyaIndex >= pos) {
                    juz = juzStartMap.get(pos);
                } else {
                    break;
                }
            }
            juzText.setText(String.format(getString(R.string.juz_number_placeholder), numberFormat4.format(juz)));
        }
    }

    private void applyQuranTheme() {
        // The custom Quran style also paints the window background with ayaBackground. appTheme
        // must be set first, which applyThemeStyle does.
        if (customTheme) {
            setTheme(appTheme.quranThemeStyle());
            getWindow().getDecorView()
                    .setBackgroundColor(ContextCompat
                            .getColor(this, R.color.ayaBackground));
        } else {
            setTheme(appTheme.themeStyle());
        }
    }

    @Override
    void applyTheme() {
        // Reads the preference itself rather than the nightMode field, which onCreate fills only
        // after super.onCreate returns. In night mode the custom theme setting has no effect here.
        if (prefs.getBoolean(getString(R.string.key_night_mode), false)) {
            setTheme(R.style.AppTheme_Base_NoActionBar_DarkTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                applyStatusBarColor();
            }
        } else {
            super.applyTheme();
        }
    }

    /**
     * Replaces juzStartMap with start aya → juz. The TreeMap keeps its keys ascending, which the
     * early break in updateJuzLabel depends on. currentJuz is set from the first entry, as the juz
     * of the ayas before that start, which also lifts the -1 guard in updateJuzLabel.
     */
    private void setJuzStarts(List<SuratJuz> items) {
        juzStartMap = new TreeMap<>();

        for (int i = 0, lim = items.size(); i < lim; i++) {
            SuratJuz entry = items.get(i);
            if (i == 0) {
                // Example: a first entry starting at aya 10 in juz 5 sets currentJuz to 4, since
                // ayas 1 to 9 still belong to the previous juz. An entry starting at aya 1 sets it
                // to the entry's own juz.
                this.currentJuz = entry.ayaNumber > 1 ? entry.juzNumber - 1 : entry.juzNumber;
            }
            juzStartMap.put(entry.ayaNumber, entry.juzNumber);
        }
        // currentJuz is now set, so the label can be filled for the current scroll.
        updateJuzLabel();
    }

    /**
     * Rebuilds the single child list from newNoteAyas, with each entry labelled by surat name and
     * aya number. item.suratNumber is 1-based, hence the - 1 into arabicSuratNames.
     */
    private void updateNoteSection(List<Aya> newNoteAyas) {
        // A new outer list is needed because the next buildNoteDrawerGroup captures whatever list
        // noteSections holds.
        noteSections = new ArrayList<>();
        noteAyas = newNoteAyas;
        List<Map<String, String>> childrenData = new ArrayList<>();
        for (Aya item : noteAyas) {
            Map<String, String> line = new HashMap<>();
            line.put("NAME_CHILD", String.format(childTextFormat, arabicSuratNames[item.suratNumber - 1], numberFormat4.format(item.ayaNumber)));
            childrenData.add(line);
        }
        noteSections.add(childrenData);
        refreshNoteDrawer();
    }

    private void updateJuzSection(List<AyaRow> newJuzEntries) {
        juzSections = new ArrayList<>();
        juzEntries = newJuzEntries;
        List<Map<String, String>> childrenData = new ArrayList<>();
        for (AyaRow item : juzEntries) {
            Map<String, String> line = new HashMap<>();
            // Each label uses the row's own surat, so entries from other surats show their surat
            // names.
            line.put("NAME_CHILD", String.format(juzFormat, numberFormat4.format(item.juz), arabicSuratNames[item.surat - 1], numberFormat4.format(item.aya)));
            childrenData.add(line);
        }
        juzSections.add(childrenData);
        refreshJuzDrawer();
        // Juz markers come from the same rows, so the aya layouts are refreshed together with the
        // drawer.
        refreshJuzMarkers();
    }

    private void updateFavoriteSection(List<Aya> newFavoriteAyas) {
        favoriteSections = new ArrayList<>();
        favoriteAyas = newFavoriteAyas;
        List<Map<String, String>> childrenData = new ArrayList<>();
        for (Aya item : favoriteAyas) {
            Map<String, String> line = new HashMap<>();
            line.put("NAME_CHILD", String.format(childTextFormat, arabicSuratNames[item.suratNumber - 1], numberFormat4.format(item.ayaNumber)));
            childrenData.add(line);
        }
        favoriteSections.add(childrenData);
        refreshFavoriteDrawer();
    }

    private void toggleFavorite(int pos) {
        Aya aya = ayas.get(pos);
        // Flips 0 and 1, so 1 becomes 0 and 0 becomes 1. The Aya is changed in place, and it is
        // the same object held by ayas.
        aya.favorite = (aya.favorite + 1) % 2;
        // Persists through the ViewModel, then mirrors the change in favoriteAyas: a removal finds
        // the entry by id, and an addition is appended at the end of the drawer list.
        ayaViewModel.updateAya(aya);
        if (aya.favorite != 1) {
            for (int i = 0; i < favoriteAyas.size(); i++) {
                if (favoriteAyas.get(i).id.equals(aya.id)) {
                    favoriteAyas.remove(i);
                    break;
                }
            }
        } else {
            favoriteAyas.add(aya);
        }
        updateFavoriteSection(favoriteAyas);
    }

    private void updateBookmarkSection(Aya aya) {
        bookmarkedAya = aya;
        bookmarkSections = new ArrayList<>();
        List<Map<String, String>> childrenData = new ArrayList<>();
        // A null aya leaves the child list empty, so the bookmark group shows only its header.
        if (bookmarkedAya != null) {
            Map<String, String> line = new HashMap<>();
            line.put("NAME_CHILD", String.format(childTextFormat, arabicSuratNames[bookmarkedAya.suratNumber - 1], numberFormat4.format(bookmarkedAya.ayaNumber)));
            childrenData.add(line);
        }
        bookmarkSections.add(childrenData);
        refreshBookmarkDrawer();
    }

    @Override
    protected void applyThemeStyle(ThemeDefinition nextThemeDef) {
        // appTheme must be assigned before applyQuranTheme reads it.
        appTheme = nextThemeDef;
        applyQuranTheme();
    }

    private void setTitleAndSubtitle(String title, String subtitle) {
        titleLabel.setText(title);
        subtitleLabel.setText(subtitle);
    }

    /**
     *
     * @param ayaPosition starts with 1
     */
    private void scrollToAya(int ayaPosition, boolean smooth) {
        // With a bismillah, aya N sits at adapter position N, and without one at N - 1. Aya 5 is
        // therefore position 5 or 4.
        int targetPosition = (hasBismillah ? ayaPosition : (ayaPosition - 1)); // emulating bismillah
        if (smooth) {
            // Sets the adapter again, which rebinds every row from the current ayas, before
            // jumping to the target.
            ayaList.setAdapter(ayaAdapter);
            ayaList.scrollToPosition(targetPosition);
        } else {
            if (layoutManager != null) {
                // Puts the target row flush with the top of the list.
                layoutManager.scrollToPositionWithOffset(targetPosition, 0); // not smooth
            } else {
                ayaList.scrollToPosition(targetPosition);
            }
        }
    }

    /**
     * Each expandable list sits inside a row of the drawer ListView, so it gets a fixed height
     * equal to its content instead of scrolling itself. The group row is always counted. Child
     * rows, each with a divider, are counted only when expanded is true. For example, a 48 px
     * header, three 40 px children and 1 px dividers give 48 + 3 × 41 = 171 px. The (count - 1)
     * divider term adds nothing when there is a single group.
     */
    private void measureListHeight(ExpandableListView expandableListView, int groupPosition, boolean expanded) {

        ExpandableListAdapter listAdapter = expandableListView.getExpandableListAdapter();

        int totalHeight = 0;

        // Rows are measured at the list's real width, so text wraps as it will on screen, and with
        // no height limit, so each row takes its natural height.
        int childWidth = View.MeasureSpec.makeMeasureSpec(expandableListView.getWidth(), View.MeasureSpec.EXACTLY);
        int childHeight = View.MeasureSpec.UNSPECIFIED;

        // No view is passed for reuse, so each measurement uses a freshly created view.
        View groupItem = listAdapter.getGroupView(groupPosition, false, null, expandableListView);
        groupItem.measure(childWidth, childHeight);

        totalHeight += groupItem.getMeasuredHeight() + 0;

        int count = listAdapter.getGroupCount();

        if (count > 0) {
            if (expanded) {
                for (int j = 0; j < listAdapter.getChildrenCount(groupPosition); j++) {
                    View listItem = listAdapter.getChildView(groupPosition, j, false, null, expandableListView);
                    listItem.measure(childWidth, childHeight);
                    totalHeight += listItem.getMeasuredHeight() + expandableListView.getDividerHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        totalHeight += expandableListView.getDividerHeight() * (count - 1);
        params.height = totalHeight;
        expandableListView.setLayoutParams(params);
        expandableListView.requestLayout();
    }
    private void sizeListToContent(ExpandableListView expandableListView) {
        // Uses the group's current state. The refresh methods collapse the group just before, so
        // they shrink the list to its header height.
        boolean expanded = expandableListView.isGroupExpanded(0);
        measureListHeight(expandableListView, 0, expanded);
    }
    private void sizeListGroupToContent(ExpandableListView expandableListView, int groupPosition) {
        // The group click listener runs before the list toggles the group, and it returns false so
        // the toggle still happens. Negating the current state gives the state after the click.
        boolean expanded = !expandableListView.isGroupExpanded(groupPosition);
        measureListHeight(expandableListView, groupPosition, expanded);
    }

    /**
     * @param aya 1-based
     */
    private void openAya(int surat, int aya) {
        // A target in this surat is only scrolled to, without animation. Any other surat opens a
        // new detail screen and finishes this one.
        if (suratNumber == surat) {
            scrollToAya(aya, false);
        } else {
            Intent intent = AppUtils.createAyaDetailIntent(SuratDetailActivity.this, surat, aya);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
            startActivity(intent);
        }

    }

    @Override
    boolean isCompletionMode() {
        // Always false for this screen.
        return false;
    }

    private static class CenteredSpinnerAdapter<T> extends ArrayAdapter<String> {
        CenteredSpinnerAdapter(Context context, int resource, String[] strings) {
            super(context, resource, strings);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = view.findViewById(android.R.id.text1);
            // Blanks the text in the closed spinner view. The dropdown rows come from
            // getDropDownView, which is not overridden, so they still show the aya labels.
            text.setText("");
            return view;
        }
    }

    /**
     * A fixed list of eleven drawer rows. Every position in rowViewTypes is paired with a
     * hard-coded position check in getView, so adding or moving a row means changing both.
     */
    private class DrawerAdapter extends BaseAdapter {

        /**
         * Indexed by view type, so the values 0 to 3 in viewTypeIds must follow this order.
         */
        private final int[] layoutIds = new int[] {
                R.layout.drawer_switch_item,
                R.layout.drawer_expendable_listview_item,
                R.layout.drawer_header_item,
                R.layout.drawer_regular_item,
        };
        private final int[] viewTypeIds = new int[] {0, 1, 2, 3};

        private final int switchViewType = viewTypeIds[0];
        private final int listViewType = viewTypeIds[1];
        private final int headerViewType = viewTypeIds[2];
        private final int regularViewType = viewTypeIds[3];
        private final int[] rowViewTypes = new int[] {
                headerViewType, // "Settings" section title
                regularViewType, // Size
                regularViewType, // Font
                regularViewType, // Reciter
                switchViewType, // auto scroll
                switchViewType, // night mode
                switchViewType, // special theme
                listViewType, // title "Bookmark"
                listViewType, // Title "Favorite"
                listViewType, // Notes
                listViewType, // Title "Juz"
        };

        private Context context;
        private String sectionTitle;

        DrawerAdapter(Context context, String sectionTitle) {
            this.context = context;
            this.sectionTitle = sectionTitle;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeIds.length;
        }

        @Override
        public int getItemViewType(int position) {
            return rowViewTypes[position];
        }

        @Override
        public int getCount() {
            return rowViewTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            View view = convertView;
            if (view == null) {
                // A reused convertView already has the right layout for its type. Its listeners
                // and texts are set again below on every call.
                view = LayoutInflater.from(context).inflate(layoutIds[viewType], null);
            }
            if (viewType == listViewType) {
                // The list is kept in a field so the refresh methods can later swap its adapter
                // and resize it.
                ExpandableListView listView = view.findViewById(R.id.expendable_listview);
                // Force ListView size to expand, to allow scroll
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                        sizeListGroupToContent(parent, groupPosition);
                        return false;
                    }
                });

                // The bookmark group has at most one child, so the child position is not used and
                // bookmarkedAya is opened.
                if (position == 7) {
                    bookmarkListView = listView;
                    bookmarkListView.setAdapter(bookmarkDrawerAdapter);
                    bookmarkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            closeDrawer();
                            if (bookmarkedAya != null) {
                                int ayaNumber = bookmarkedAya.ayaNumber;
                                int suratNumber1 = bookmarkedAya.suratNumber;
                                openAya(suratNumber1, ayaNumber);
                            }
                            return false;
                        }
                    });
                } else if (position == 8) {
                    favoriteListView = listView;
                    favoriteListView.setAdapter(favoriteDrawerAdapter);
                    favoriteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            closeDrawer();
                            Aya item = favoriteAyas.get(childPosition);
                            int ayaNumber = item.ayaNumber;
                            int suratNumber1 = item.suratNumber;
                            openAya(suratNumber1, ayaNumber);
                            return false;
                        }
                    });
                } else if (position == 10) {
                    juzListView = listView;
                    juzListView.setAdapter(juzDrawerAdapter);
                    juzListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            closeDrawer();
                            // Child position 0 is taken as juz 1, and the first matching row in
                            // juzEntries is opened. This matches the clicked label only when the
                            // rows list each juz once in ascending order from 1.
                            int juzNumber = childPosition + 1;
                            for (int i = 0; i < juzEntries.size(); i++) {
                                if (juzEntries.get(i).juz == juzNumber) {
                                    AyaRow item = juzEntries.get(i);
                                    int ayaNumber = item.aya;
                                    int suratNumber = item.surat;
                                    openAya(suratNumber, ayaNumber);
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                } else if (position == 9) {
                    noteListView = listView;
                    noteListView.setAdapter(noteDrawerAdapter);
                    noteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            closeDrawer();
                            Aya item = noteAyas.get(childPosition);
                            int ayaNumber = item.ayaNumber;
                            int suratNumber = item.suratNumber;
                            openAya(suratNumber, ayaNumber);
                            return false;
                        }
                    });
                }

                // Sizes the list to its current content every time the row is bound.
                sizeListToContent(listView);
            } else if (viewType == headerViewType) {
                TextView headerTextView = view.findViewById(R.id.section_header);
                headerTextView.setText(sectionTitle);
                // A no-op listener makes the title clickable, so taps on it stay on the title.
                headerTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (viewType == switchViewType) {
                SwitchCompat switchView = view.findViewById(R.id.drawer_switch);
                if (position == 6) {
                    switchView.setText(R.string.quran_use_special_theme);
                   // setChecked runs before the new listener is attached.
                   switchView.setChecked(customTheme);
                    switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            prefs.edit()
                                    .putBoolean(
                                            getString(R.string.key_quran_custom_theme_checkbox),
                                            isChecked
                                    ).commit();
                            // Theme changes only restart outside night mode, because applyTheme
                            // uses the dark style there and the custom theme would not show.
                            if (!nightMode) {
                                onSettingChanged(SettingChange.THEME); // update theme if not night theme
                            }
                        }
                    });
                } else if (position == 5) {
                    switchView.setText(R.string.night_mode_title);
                    switchView.setChecked(nightMode);
                    switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            prefs.edit()
                                    .putBoolean(
                                            getString(R.string.key_night_mode),
                                            isChecked
                                    ).commit();
                            onSettingChanged(SettingChange.NIGHTMODE);
                        }
                    });
                } else if (position == 4) {
                    switchView.setText(R.string.auto_scroll_quran_title);
                    switchView.setChecked(inSelectionMode);
                    switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Changes the inherited flag right away and also stores it. Turning it
                            // off calls clearSelectionIfNoActionMode.
                            inSelectionMode = isChecked;

                            prefs.edit()
                                    .putBoolean(
                                            getString(R.string.key_auto_scroll_quran),
                                            isChecked
                                    ).commit();
                            if (!isChecked) {
                                clearSelectionIfNoActionMode();
                            }
                        }
                    });
                }
            } else if (viewType == regularViewType) {
                View container = view.findViewById(R.id.regular_item_container);
                TextView titleView = view.findViewById(R.id.drawer_item);
                TextView valueView = view.findViewById(R.id.drawer_subitem);
                if (position == 1) {
                    titleView.setText(R.string.size_quran_text);
                    sizeValueView = valueView;
                    sizeValueView.setText(textSizeNames[textSizeIndex]);
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SuratDetailActivity.this);
                            builder.setTitle(getString(R.string.size_quran_text));
                            builder.setSingleChoiceItems(textSizeNames, textSizeIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the font and reciter dialogs, this runs even when the
                                    // current size is chosen again, so the rows are rebuilt
                                    // anyway.
                                    textSizeIndex = which;
                                    prefs.edit()
                                            .putInt(
                                                    textSizeKey,
                                                    textSizeIndex
                                            ).commit();

                                    // Re-reads textSizeIndex from the value just written and
                                    // rebinds the rows at the new scale.
                                    onSettingChanged(SettingChange.SIZE);

                                    sizeValueView.setText(textSizeNames[which]);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // The dialog closes only through an item or the Cancel button, not by
                            // tapping outside or pressing back.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                } else if (position == 3) {
                    titleView.setText(R.string.reciter_quran_text);
                    reciterValueView = valueView;
                    reciterValueView.setText(reciterNames[selectedIndex]);
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SuratDetailActivity.this);
                            builder.setTitle(getString(R.string.reciter_quran_text));
                            builder.setSingleChoiceItems(reciterNames, selectedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a different reciter stops playback, updates the
                                    // inherited reciter field and saves it. The aya rows are not
                                    // rebound because they do not show the reciter.
                                    if (which != selectedIndex) {
                                        selectedIndex = which;
                                        stopPlayback();
                                        reciter = reciterKeys[selectedIndex];
                                        prefs.edit()
                                                .putString(
                                                        getString(R.string.key_reciter_quran),
                                                        reciter
                                                ).commit();
                                        reciterValueView.setText(reciterNames[selectedIndex]);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                } else if (position == 2) {
                    titleView.setText(R.string.quran_font_text);
                    fontValueView = valueView;
                    fontValueView.setText(fontNames[fontIndex]);
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SuratDetailActivity.this);
                            builder.setTitle(getString(R.string.quran_font_text));
                            builder.setSingleChoiceItems(fontNames, fontIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which != fontIndex) {
                                        fontIndex = which;
                                        // Saved as a string to match readFontSettings.
                                        // onSettingChanged then loads the typeface, and new view
                                        // holders apply it.
                                        fontIndexString = String.valueOf(fontIndex);
                                        prefs.edit()
                                                .putString(
                                                        getString(R.string.key_font_quran),
                                                        fontIndexString
                                                ).commit();
                                        onSettingChanged(SettingChange.FONT);
                                        fontValueView.setText(fontNames[which]);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                }
            }

            return view;
        }
    }

    private class DrawerGroupAdapter extends SimpleExpandableListAdapter {

        DrawerGroupAdapter(Context context, List<? extends Map<String, ?>> groupData, int expandedGroupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Swaps the arrow icon to follow the expanded state. The header text comes from the
            // base adapter.
            View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            ImageView iconView = view.findViewById(R.id.expandable_icon);
            iconView.setImageResource(isExpanded ?
                    R.drawable.ic_expand_less_black_18dp :
                    R.drawable.ic_expand_more_black_18dp);
            return view;
        }
    }

    private void rebindAyaAdapter() {
        ayaAdapter = new AyaAdapter();
        // A new adapter also rereads hasBismillah and bismillahText in its constructor.
        ayaList.setAdapter(ayaAdapter); // triggers rebind of existing items
    }

    /**
     * Adapter positions include the bismillah header when hasBismillah is true. Click handlers and
     * onBindViewHolder subtract one to reach ayas.
     */
    private class AyaAdapter extends RecyclerView.Adapter<AyaAdapter.AyaViewHolder> {

        private Aya headerAya;


        AyaAdapter() {
            if (hasBismillah) {
                // A synthetic Aya with id -1 that is shown at position 0 and is not part of ayas.
                headerAya = new Aya();
                headerAya.id = -1;
                headerAya.text = bismillahText;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // logicalPosition is the aya number and fixedPosition is the index into ayas. An even
            // index selects the primary layouts (1, or 2 at a juz start) and an odd index selects
            // the secondary ones (3 or 4). Without a bismillah, position 0 is aya 1 at index 0,
            // which gives type 1, or type 2 when juz marker 1 exists.
            int logicalPosition = (hasBismillah ? position : (position + 1));
            int fixedPosition = (hasBismillah ? (position - 1) : position);
            boolean even = (fixedPosition % 2 == 0);
            return (hasBismillah && position == 0) ? 0
                    : (juzMarkers.indexOfKey(logicalPosition) >= 0 ? (even ? 2 : 4) : (even ? 1 : 3));
        }

        @Override
        public int getItemCount() {
            return hasBismillah ? ayas.size() + 1 : ayas.size();
        }

        @NonNull
        @Override
        public AyaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Types 2 and 4 use the juz layouts, types 3 and 4 the secondary variants, type 0 the
            // bismillah layout, and type 1 the default aya layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    (viewType == 0 ? R.layout.bismillah_item_layout :
                            (viewType == 2 ? R.layout.aya_juz_item_layout :
                                    (viewType == 4 ? R.layout.aya_juz_item_layout_secondary:
                                            (viewType == 3 ? R.layout.aya_item_layout_secondary:
                                                    R.layout.aya_item_layout)))), parent, false);

            return new AyaViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull AyaAdapter.AyaViewHolder holder, int position) {
            // For the header row ayaNumber works out to 0, and the aya is headerAya rather than an
            // entry of ayas.
            boolean isBismillah = getItemViewType(position) == 0;
            int fixedPosition = (hasBismillah ? (position - 1) : position);
            Aya aya = isBismillah ? headerAya : ayas.get(fixedPosition);
            int ayaNumber = (hasBismillah ? position : (position + 1));

            if (holder.numberView != null) {
                holder.numberView.setText(numberFormat4.format(ayaNumber));
            }
            // Compares by id, so the row icon follows the bookmarkAya that onSettingChanged
            // re-reads.
            boolean bookmarked = aya.id == bookmarkAya;

            if (holder.bookmarkIcon != null) {
                if (bookmarked) {
                    holder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_black_24dp);
                    holder.bookmarkIcon.setColorFilter(bookmarkColor);
                } else {
                    holder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                    holder.bookmarkIcon.setColorFilter(iconTint);
                }
            }

            if (holder.favoriteIcon != null) {
                if (aya.favorite == 1) {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
                    holder.favoriteIcon.setColorFilter(favoriteColor);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    holder.favoriteIcon.setColorFilter(iconTint);
                }
            }

            if (holder.noteIcon != null) {
                if (aya.note != null) {
                    holder.noteIcon.setImageResource(R.drawable.ic_create_black_24dp);
                    holder.noteIcon.setColorFilter(bookmarkColor);
                } else {
                    holder.noteIcon.setImageResource(R.drawable.ic_create_empty_black_24dp);
                    holder.noteIcon.setColorFilter(iconTint);
                }
            }

            AppUtils.identity(aya.text);
            holder.ayaText.setText(aya.text);

            double scale = textSizeScales[textSizeIndex];
            if (holder.container != null) {
                // selectedPosition is an adapter position, so it is compared with position and not
                // with the ayas index.
                holder.container.setSelected(selectedPosition == position);
                if (!isBismillah) {
                    // The header row keeps the text size from its layout. Aya rows get 25 sp times
                    // the chosen scale, truncated to an int.
                    holder.ayaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (25 * scale));
                }
            }

            if (!isBismillah) {
                if (holder.juzLabelView != null) {
                    // Only the juz layouts are expected to have juzLabelView. SparseIntArray.get
                    // returns 0 for an aya with no marker.
                    if (juzMarkers.size() > 0) {
                        holder.juzLabelView.setText(String.format(getString(R.string.juz_number_placeholder), numberFormat4.format(juzMarkers.get(ayaNumber))));
                    }
                }
            }
        }


        /**
         * Click listeners are attached once per holder and read the adapter position at click
         * time, so the same holder serves whichever aya it shows.
         */
        class AyaViewHolder extends RecyclerView.ViewHolder {
            View container;
            ImageView bookmarkIcon;
            ImageView favoriteIcon;
            ImageView noteIcon;
            ImageView shareIcon;
            TextView ayaText;
            ImageView playIcon;
            TextView numberView = null;
            TextView juzLabelView = null;

            AyaViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);

                bookmarkIcon = itemView.findViewById(R.id.aya_bookmark);
                if (bookmarkIcon != null) {
                    bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int realPos = ViewHolderUtils.getSafePosition(AyaViewHolder.this);
                            // The adapter position minus one with a bismillah gives the ayas index
                            // that toggleBookmark and toggleFavorite expect.
                            toggleBookmark(hasBismillah ? (realPos - 1) : realPos);
                        }
                    });
                }

                favoriteIcon = itemView.findViewById(R.id.aya_favorite);
                if (favoriteIcon != null) {
                    favoriteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int realPos = ViewHolderUtils.getSafePosition(AyaViewHolder.this);
                            toggleFavorite(hasBismillah ? (realPos - 1) : realPos);
                        }
                    });
                }

                noteIcon = itemView.findViewById(R.id.aya_note);
                if (noteIcon != null) {
                    noteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SuratDetailActivity.this, SuratNoteActivity.class);
                            int realPos = ViewHolderUtils.getSafePosition(AyaViewHolder.this);
                            if (hasBismillah) {
                                realPos--;
                            }
                            Aya ayaNote = ayas.get(realPos);
                            intent.putExtra("AYA_ID", ayaNote.id);
                            intent.putExtra("SURAT", suratName);
                            intent.putExtra("AYA_NOTE", ayaNote.note);
                            // The ayas index is sent out and comes back as AYA_POS, where
                            // onActivityResult uses it to find the aya.
                            intent.putExtra("AYA_POS", realPos);
                            intent.putExtra("AYA_NUMBER", ayaNote.ayaNumber);
                            startActivityForResult(intent, 1114);
                        }
                    });
                }

                shareIcon = itemView.findViewById(R.id.aya_share);
                if (shareIcon != null) {
                    shareIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int realPos = ViewHolderUtils.getSafePosition(AyaViewHolder.this);
                            shareAya(hasBismillah ? (realPos - 1) : realPos);
                        }
                    });
                }

                playIcon = itemView.findViewById(R.id.aya_play);
                if (playIcon != null) {
                    playIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int realPos = ViewHolderUtils.getSafePosition(AyaViewHolder.this);
                            // Any current playback is stopped first. If a download is running, the
                            // tap cancels it. Otherwise playback starts from this row, using the
                            // adapter position itself rather than the ayas index.
                            if (isPlaying()) {
                                stopPlayback();
                            }
                            if (isDownloading()) {
                                hideLoading();
                                cancelDownload();
                                showPlayIcon();
                            } else {
                                startPlayback(audioData, realPos, true);
                            }
                        }
                    });
                }
                ayaText = itemView.findViewById(R.id.text);
                // The typeface is set only here, which is why a font change needs new holders.
                if (quranTypeface != null) {
                    ayaText.setTypeface(quranTypeface);
                }
                // Either view can be null for layouts that lack it. onBindViewHolder checks before
                // using them.
                numberView = itemView.findViewById(R.id.number);
                juzLabelView = itemView.findViewById(R.id.juz_aya);
            }


        }

    }

    /**
     * Each refresh rebuilds the adapter over the current section list. If the drawer row has
     * already been bound, the refresh reattaches the adapter, collapses the group and shrinks the
     * list to its header. Otherwise DrawerAdapter.getView attaches the newest adapter when the row
     * is first shown.
     */
    private void refreshNoteDrawer() {
        buildNoteDrawerGroup();
        if (noteListView != null) {
            noteListView.setAdapter(noteDrawerAdapter);
            noteListView.collapseGroup(0);
            sizeListToContent(noteListView);
        }
    }

    private void refreshFavoriteDrawer() {
        buildFavoriteDrawerGroup();
        if (favoriteListView != null) {
            favoriteListView.setAdapter(favoriteDrawerAdapter);
            favoriteListView.collapseGroup(0);
            sizeListToContent(favoriteListView);
        }
    }

    private void refreshBookmarkDrawer() {
        buildBookmarkDrawerGroup();
        if (bookmarkListView != null) {
            bookmarkListView.setAdapter(bookmarkDrawerAdapter);
            bookmarkListView.collapseGroup(0);
            sizeListToContent(bookmarkListView);
        }
    }

    private void refreshJuzDrawer() {
        buildJuzDrawerGroup();
        if (juzListView != null) {
            juzListView.setAdapter(juzDrawerAdapter);
            juzListView.collapseGroup(0);
            sizeListToContent(juzListView);
        }
    }

    private void refreshJuzMarkers() {
        // Keeps only rows of this surat, keyed by aya. A row for this surat at aya 10 in juz 5
        // gives {10→5}, so aya 10 gets a juz layout with a juz 5 label.
        juzMarkers = new SparseIntArray();
        for (AyaRow item : juzEntries) {
            if (item.surat == suratNumber) {
                juzMarkers.put(item.aya, item.juz);
            }
        }
        // Item view types depend on juzMarkers, so every row is rebound.
        ayaAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity weakly, so the task keeps no hard reference to it. The query runs in the
     * background and the result is applied on the main thread. A null result or a collected
     * activity is ignored.
     */
    private static class JuzMarkerLoadTask extends AsyncTask<Void, Void, List<SuratJuz>> {

        private WeakReference<SuratDetailActivity> activityRef = null;

        JuzMarkerLoadTask(SuratDetailActivity activity) {
            bindActivity(activity);
        }

        @Override
        protected List<SuratJuz> doInBackground(Void... unused) {
            if (activityRef.get() != null) {
                return activityRef.get().loadJuzMarkers();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<SuratJuz> items) {
            if (activityRef.get() != null && items != null) {
                activityRef.get().setJuzStarts(items);
            }
        }

        private void bindActivity(SuratDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }

    /**
     * Same pattern for all juz starts, whose result goes to updateJuzSection.
     */
    private static class JuzEntryLoadTask extends AsyncTask<Void, Void, List<AyaRow>> {

        private WeakReference<SuratDetailActivity> activityRef = null;

        JuzEntryLoadTask(SuratDetailActivity activity) {
            bindActivity(activity);
        }

        @Override
        protected List<AyaRow> doInBackground(Void... unused) {
            if (activityRef.get() != null) {
                return activityRef.get().loadJuzEntries();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AyaRow> items) {
            if (activityRef.get() != null) {
                activityRef.get().updateJuzSection(items);
            }
        }

        private void bindActivity(SuratDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }
    /**
     * Loads the bookmarked Aya by the stored id. The result, possibly null, goes to
     * updateBookmarkSection.
     */
    private static class BookmarkLoadTask extends AsyncTask<Void, Void, Aya> {

        private WeakReference<SuratDetailActivity> activityRef = null;

        BookmarkLoadTask(SuratDetailActivity activity) {
            bindActivity(activity);
        }

        @Override
        protected Aya doInBackground(Void... unused) {
            if (activityRef.get() == null) {
                return null;
            }
            return activityRef.get().loadBookmarkAya();
        }

        @Override
        protected void onPostExecute(Aya item) {
            if (activityRef.get() != null) {
                activityRef.get().updateBookmarkSection(item);
            }
        }

        private void bindActivity(SuratDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }

    private class SpinnerNavListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set by a touch and cleared after one selection, so selections the spinner reports on its
         * own, such as the initial one, do not scroll the list.
         */
        boolean userTouched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (userTouched) {
                // Spinner index i is aya i + 1, and the jump is not animated.
                scrollToAya(i + 1, false);
                userTouched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            userTouched = true;
            // Returns false so the spinner still handles the touch and opens its dropdown.
            return false;
        }
    }

    /**
     * Same pattern for favorite ayas, whose result goes to updateFavoriteSection.
     */
    private static class FavoriteLoadTask extends AsyncTask<Void, Void, List<Aya>> {

        private WeakReference<SuratDetailActivity> activityRef = null;

        FavoriteLoadTask(SuratDetailActivity activity) {
            bindActivity(activity);
        }

        @Override
        protected List<Aya> doInBackground(Void... unused) {
            if (activityRef.get() == null) {
                return null;
            }
            return activityRef.get().loadFavoriteAyas();
        }

        @Override
        protected void onPostExecute(List<Aya> items) {
            if (activityRef.get() != null) {
                activityRef.get().updateFavoriteSection(items);
            }
        }

        private void bindActivity(SuratDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }

    /**
     * Same pattern for ayas with notes, whose result goes to updateNoteSection.
     */
    private static class NoteLoadTask extends AsyncTask<Void, Void, List<Aya>> {

        private WeakReference<SuratDetailActivity> activityRef = null;

        NoteLoadTask(SuratDetailActivity activity) {
            bindActivity(activity);
        }

        @Override
        protected List<Aya> doInBackground(Void... unused) {
            if (activityRef.get() == null) {
                return null;
            }
            return activityRef.get().loadNoteAyas();
        }

        @Override
        protected void onPostExecute(List<Aya> items) {
            if (activityRef.get() != null) {
                activityRef.get().updateNoteSection(items);
            }
        }

        private void bindActivity(SuratDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

    }
}

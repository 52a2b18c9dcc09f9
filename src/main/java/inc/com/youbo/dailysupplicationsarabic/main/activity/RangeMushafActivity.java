/*
 * Shows the Quran pages of one part of a Ramadan completion plan, with a side drawer that lists
 * every part and its date. LoadPartsTask reads the parts from the completion table off the UI
 * thread, then attaches the drawer adapter. Picking a drawer row finishes this activity and starts
 * a fresh one for that part's page range. Every pause stores the reading position as
 * "page_part_X_X", and the drawer shows that as an extra first row. "Done reading" runs
 * SaveLastReadTask, which marks the part read and finishes with the stored position cleared.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import core.app.data.local.db.entity.Note;
import app.util.DateFormatUtils;
import app.holiday.calendar.HijriHolidays;

import com.google.android.material.navigation.NavigationView;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class RangeMushafActivity extends MushafActivity
{
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private int selectedColor;
    private int backgroundColor;
    private int drawerTextColor;
    /**
     * True when the current part's row has isRead == 1. It is set in loadParts and stops the part
     * from being marked again.
     */
    private boolean completed;

    private Toolbar toolbar;
    private ListView drawerList;
    private org.joda.time.LocalDate startDate;
    /**
     * One date per drawer part: entry i is i days after the first date computed in onResume.
     */
    private org.joda.time.LocalDate[] juzDates;
    /**
     * Completion rows, where list index = part position. This is null until LoadPartsTask has
     * loaded it, so drawer clicks are ignored before then.
     */
    private List<Note> parts;
    private DrawerAdapter drawerAdapter;
    /**
     * Index into parts, taken from the RANGE_PART_POS extra in createPageAdapter.
     */
    private int currentPart;
    private int hijriCorrection;

    /**
     * Set by finishAndClearProgress. It tells onPause to clear the saved position instead of
     * recording the current page.
     */
    private boolean finishRequested = false;

    private void finishAndClearProgress()
    {
        finishRequested = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Written by onPause as "page_part_X_X". It is null when it has never been written or
        // after a finished part cleared it.
        String lastReadKey = prefs.getString(getString(R.string.key_quran_completion_last_aya), null);
        boolean hasLastRead = lastReadKey != null;

        // The correction is stored as a string preference, so it is parsed here. A non-numeric
        // value throws NumberFormatException.
        hijriCorrection = Integer.parseInt(prefs.getString(getResources().getString(R.string.key_hijri_correction), "0"));
        startDate = HijriHolidays.ramadanStart(hijriCorrection).toLocalDate();

        TypedValue selectedTV = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryOnClear, selectedTV, true);
        selectedColor = selectedTV.data;

        TypedValue backgroundTV = new TypedValue();
        getTheme().resolveAttribute(R.attr.drawerBackgroundColor, backgroundTV, true);
        backgroundColor = backgroundTV.data;

        TypedValue textTV = new TypedValue();
        getTheme().resolveAttribute(R.attr.textPrimaryColor, textTV, true);
        drawerTextColor = textTV.data;

        NavigationView right_drawer = findViewById(R.id.right_drawer);

        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (parts == null)
                    return;

                view.setSelected(true);
                Intent intent;

                // When a last-read row exists it takes position 0, and each part row sits one
                // lower. For example, position 3 opens part 2.
                if (hasLastRead)
                {
                    if (position == 0)
                    {
                        intent = new Intent(RangeMushafActivity.this, RangeMushafActivity.class);

                        // For example, "57_4_X_X" gives page 57 and part 4. Part 4's range is then
                        // reopened with RANGE_LAST_READ_PAGE 57.
                        String[] tmp = lastReadKey.split("_");
                        int lastRead = Integer.parseInt(tmp[0]);
                        int savedPart = Integer.parseInt(tmp[1]);

                        Note note = parts.get(savedPart);

                        intent.putExtra("RANGE_PAGE_BEGIN", note.suratBegin);
                        intent.putExtra("RANGE_PAGE_END", note.suratEnd);
                        intent.putExtra("RANGE_PART_POS", savedPart);
                        intent.putExtra("RANGE_LAST_READ_PAGE", lastRead);

                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // This instance is finished before the new one is started for the chosen
                        // range. REORDER_TO_FRONT is set on the new intent.
                        finish();
                        startActivity(intent);
                        return;
                    }
                    else
                        position -= 1;
                }

                Note note = parts.get(position);

                intent = new Intent(RangeMushafActivity.this, RangeMushafActivity.class);
                intent.putExtra("RANGE_PAGE_BEGIN", note.suratBegin);
                intent.putExtra("RANGE_PAGE_END", note.suratEnd);
                intent.putExtra("RANGE_PART_POS", position);

                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                finish();
                startActivity(intent);
            }
        });

        drawerLayout = findViewById(R.id.quran_range_drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close){
            @Override
            public void onDrawerClosed(View view) {
                // The options menu is rebuilt whenever the drawer opens or closes.
                RangeMushafActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                RangeMushafActivity.this.invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Loading is asynchronous: parts, drawerAdapter and completed are only filled once
        // LoadPartsTask has run.
        startLoadingParts(lastReadKey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.quran_completion_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done_reading:
                // Nothing happens for a part that is already read. Otherwise the task marks
                // currentPart in the database and then finishes the activity.
                if (!completed)
                    new SaveLastReadTask(this, currentPart).execute();
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onPause()
    {
        // After a part is marked complete the stored position is cleared, so the next drawer shows
        // no last-read row.
        if (finishRequested)
            prefs.edit().putString(getString(R.string.key_quran_completion_last_aya), null).apply();
        else
        {
            // For example, page 57 of part 4 is stored as "57_4_X_X". Locale.US keeps ASCII
            // digits, so the later split("_") and parseInt can read it back.
            String lastReadKey = String.format(Locale.US, "%d_%d_X_X", currentPage, currentPart);
            prefs.edit().putString(getString(R.string.key_quran_completion_last_aya), lastReadKey).apply();
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 29 entries, one per day from the first date, so only part positions 0 to 28 have a date
        // for getView to show.
        juzDates = new org.joda.time.LocalDate[29];

        // The first drawer date m is derived from startDate and the same hijri correction.
        org.joda.time.LocalDate m = HijriHolidays.hijriToGregorian(startDate, hijriCorrection).toLocalDate();

        for (int i = 0; i < juzDates.length; i++)
        {
            juzDates[i] = m.plusDays(i);
        }
    }

    @Override
    void applyTheme()
    {
        boolean darkTheme = prefs.getBoolean(getString(R.string.key_night_mode), false);

        // The dark theme comes from the night-mode preference; otherwise the parent's theme
        // applies.
        if (darkTheme)
        {
            setTheme(R.style.AppTheme_Base_NoActionBar_DarkTheme);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                applyStatusBarColor();
        }
        else
            super.applyTheme();
    }

    @Override
    MushafPageAdapter createPageAdapter()
    {
        Intent intent = getIntent();
        // The page range comes from intent extras, with 0 when an extra is absent. startPage and
        // firstPage both begin at the range start.
        startPage = intent.getIntExtra("RANGE_PAGE_BEGIN", 0);
        firstPage = startPage;
        int endPage = intent.getIntExtra("RANGE_PAGE_END", 0);
        // The part position is read here along with the page range.
        currentPart = intent.getIntExtra("RANGE_PART_POS", 0);

        toolbar = findViewById(R.id.toolbar);

        return new MushafPageAdapter(this, firstPage, endPage, fullScreen);
    }

    @Override
    void initContent()
    {
        useCustomTheme = true;
        setContentView(R.layout.completion_mushaf_activity);
    }

    @Override
    boolean isRangeMode()
    {
        return true;
    }

    private void loadParts(String last_aya)
    {
        AppDatabase db = AppDatabase.getInstance(this);
        // This runs in LoadPartsTask.doInBackground. drawerAdapter is built right after because
        // its constructor reads parts.size().
        parts = db.quranCompletionDao().getAll();

        drawerAdapter = new DrawerAdapter(this, last_aya);
        // isRead 1 marks a finished part.
        completed = parts.get(currentPart).isRead == 1;
    }

    private void startLoadingParts(String last_aya)
    {
        LoadPartsTask task = new LoadPartsTask(this, last_aya);
        task.execute();
    }

    private void showParts(String last_aya)
    {
        drawerList.setAdapter(drawerAdapter);
        boolean hasLastRead = last_aya != null;
        // The selection shifts down by one when the last-read row occupies position 0.
        int part = hasLastRead ? currentPart + 1 : currentPart;
        drawerList.setSelection(part);
    }

    @Override
    void showSurahName(String surah_name)
    {
        // The toolbar title is only set once toolbar is assigned.
        if (toolbar != null)
            toolbar.setTitle(surah_name);
    }

    //Why this can't be placed on loadParts?
    private void saveCompletedPart(int position)
    {
        AppDatabase db = AppDatabase.getInstance(this);
        // Called from SaveLastReadTask.doInBackground, so the database write stays off the UI
        // thread.
        db.quranCompletionDao().markRead(position);
    }

    private static class SaveLastReadTask extends AsyncTask<Void, Void, Boolean>
    {
        private WeakReference<RangeMushafActivity> activityRef = null;
        private int part;

        SaveLastReadTask(RangeMushafActivity context, int part)
        {
            bindActivity(context);
            this.part = part;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Returns false when the activity has been collected, so onPostExecute does not try to
            // finish it.
            if (activityRef.get() == null)
                return false;
            activityRef.get().saveCompletedPart(part);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid)
        {
            // Once the part is marked complete, finishAndClearProgress finishes the activity.
            if (aVoid != null && aVoid == true && activityRef.get() != null)
                activityRef.get().finishAndClearProgress();
        }

        private void bindActivity(RangeMushafActivity context)
        {
            activityRef = new WeakReference<>(context);
        }
    }

    private static class LoadPartsTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<RangeMushafActivity> activityRef = null;
        private String last_aya;

        LoadPartsTask(RangeMushafActivity context, String last_aya)
        {
            bindActivity(context);
            this.last_aya = last_aya;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (activityRef.get() != null)
                activityRef.get().loadParts(last_aya);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs on the UI thread after loadParts, so the adapter and selection are applied with
            // parts already loaded.
            if (activityRef.get() != null)
                activityRef.get().showParts(last_aya);
        }

        private void bindActivity(RangeMushafActivity context)
        {
            activityRef = new WeakReference<>(context);
        }
    }

    class DrawerAdapter extends BaseAdapter
    {
        /**
         * Array index = view type: 0 is the last-read row and 1 is a part row. getViewTypeCount
         * returns 2, so the ListView only reuses a row view for a row of the same type.
         */
        private final int[] layoutIds = new int[] {
                R.layout.quran_completion_last_aya_item_layout,
                R.layout.quran_completion_item_layout
        };

        private Context context;
        private String lastReadInfo;

        private int count;
        private boolean hasLastRead;

        DrawerAdapter(Context context, String lastReadInfo)
        {
            this.context = context;
            this.lastReadInfo = lastReadInfo;
            hasLastRead = this.lastReadInfo != null;
            // One extra row when a last-read entry exists. For example, 29 parts give 30 rows.
            count = hasLastRead ? parts.size() + 1 : parts.size();
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only position 0, and only when a last-read entry exists, uses the last-read layout.
            if (position == 0 && hasLastRead)
                return 0;

            return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return layoutIds.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int viewType = getItemViewType(position);

            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                // A new row view is inflated only when no view of the same type is available to
                // reuse.
                convertView = inflater.inflate(layoutIds[viewType], null);
            }

            if (viewType == 0)
            {
                TextView text = convertView.findViewById(R.id.last_aya_text);

                // Only the first field, the page number, is shown in this row.
                String[] tmp = lastReadInfo.split("_");
                int lastRead = Integer.parseInt(tmp[0]);

                String strLastRead = getString(R.string.quran_completion_last_page_placeholder);
                strLastRead = String.format(strLastRead, lastRead);

                text.setText(strLastRead);
            }
            else if (viewType == 1)
            {
                // Moves the row position back to a part index so parts and juzDates line up.
                if (hasLastRead)
                    position -= 1;

                // The current part's row gets the highlight color, a bold title and white text and
                // icon.
                boolean selected = currentPart == position;

                convertView.setBackgroundColor(selected ? selectedColor : backgroundColor);

                TextView title_item_drawer = convertView.findViewById(R.id.title_item_drawer);
                TextView subtitle_item_drawer = convertView.findViewById(R.id.subtitle_item_drawer);

                title_item_drawer.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                title_item_drawer.setTextColor(selected ? Color.WHITE : drawerTextColor);

                String juzString = getString(R.string.quran_completion_array_item_title);
                // Part numbers shown start at 1, so position 0 is titled with 1.
                title_item_drawer.setText(String.format(juzString, position + 1));

                subtitle_item_drawer.setTextColor(selected ? Color.WHITE : drawerTextColor);
                subtitle_item_drawer.setText(DateFormatUtils.formatDate(juzDates[position].toDate()));

                ImageView imageView = convertView.findViewById(R.id.image_item_drawer);
                imageView.setColorFilter(selected ? Color.WHITE : selectedColor);
                // The icon shows only for parts with isRead == 1. INVISIBLE keeps its space, so
                // row layout does not shift.
                imageView.setVisibility(parts.get(position).isRead == 1 ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

    }
}

/*
 * Runs a three-page setup wizard for a Quran completion plan inside a ViewPager, driven by Next
 * and Previous buttons that share the currentPage index with swipe handling. The first page picks
 * a Hijri date correction, the second the number of completions (one to four) and a plan type, and
 * the third whether month alarms are set. Next saves each page's choice to the shared preferences
 * before advancing. On the second page it locks navigation and runs CompletionScheduleTask, which
 * rebuilds the completion table in the background and then unlocks and advances. Next on the last
 * page finishes the activity.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.app.data.local.db.entity.Aya2;
import core.app.data.local.db.entity.Note;
import app.util.DateFormatUtils;
import app.util.QuranFiles;
import app.holiday.calendar.HijriHolidays;

import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AyaDao;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.QuranCompletionDao;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuranCompletionActivity extends StartupActivity {

    /**
     * Layout for each pager position, set in onCreate; instantiateItem and onNextClicked choose
     * their behaviour by comparing against these layout ids.
     */
    private int[] pageLayouts;
    private RadioGroup typeRadioGroup;
    /**
     * Row indexes highlighted by timesAdapter and correctionsAdapter; selectedCorrectionIndex also
     * indexes correctionKeys when the correction is saved.
     */
    private int selectedTimeIndex =  0, selectedCorrectionIndex;
    private ViewPager pager;
    /**
     * Index of the shown page, 0 to 2; changed by the buttons and by swipes through
     * onPageScrolled, and saved under CURR_ITEM.
     */
    private int currentPage;
    private ArrayAdapter<String> timesAdapter, correctionsAdapter;
    private TextView nextButton, prevButton;
    private int normalTextColor, selectedTextColor;
    private TextView hijriExplanation;
    private List<String> monthNames;
    /**
     * Result of updateHijriDate for the current correction; shown on the first page and used as
     * the date for the expiry check on the last.
     */
    private DateTime hijriCalendar;
    /**
     * One more than the chosen time row, so 1 to 4; passed to the task as cycleIndex.
     */
    private int completionTimes = 1;
    private CheckBox notifyCheckBox;
    /**
     * True while the schedule task runs; onBackPressed checks it while the buttons are disabled.
     */
    private boolean navigationLocked = false;
    /**
     * Parallel arrays from resources: keys are integer strings saved as the correction, and labels
     * are what the list shows.
     */
    private String[] correctionKeys;
    private String[] correctionLabels;



    /**
     * Advances one page, or finishes the activity when already on the last of the three pages,
     * which is how OK on the end page closes the wizard.
     */
    private void showNextPage() {
        if (currentPage + 1 < 3) {
            currentPage += 1;
            pager.setCurrentItem(currentPage, true);
            updateNavigationButtons();
        } else {
            finish();
        }
    }

    private void showPreviousPage() {
        if (currentPage > 0) {
            currentPage -= 1;
            pager.setCurrentItem(currentPage, true);
            updateNavigationButtons();
        }
    }

    private QuranCompletionDao getCompletionDao() {
        return AppDatabase.getInstance(this).quranCompletionDao();
    }

    /**
     * Hides Previous on the first page and labels Next as OK on the last; INVISIBLE rather than
     * GONE keeps the button's space in the layout.
     */
    private void updateNavigationButtons() {
        if (currentPage == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.dialog_preference_next);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            if (currentPage == 2) {
                nextButton.setText(R.string.text_button_ok);
            } else {
                nextButton.setText(R.string.dialog_preference_next);
            }
        }
    }

    private void showHijriDate() {
        hijriExplanation.setText(HijriHolidays.formatHijriDate(hijriCalendar, monthNames));
    }

    private AyaDao getAyaDao() {
        return AppDatabase.getInstance(this).ayaDao();
    }

    private void unlockNavigation() {
        navigationLocked = false;
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
    }

    /**
     * Disables both buttons and, through navigationLocked, the back key while the schedule task
     * writes; unlockNavigation reverses this from onPostExecute.
     */
    private void lockNavigation() {
        navigationLocked = true;
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
    }

    /**
     * Rebuilds the completion table off the main thread; it holds the activity weakly so a
     * finished activity is not kept alive, and it skips all work if the activity is already gone.
     */
    private static class CompletionScheduleTask extends AsyncTask<Integer, Void, Void> {
        private WeakReference<QuranCompletionActivity> activityRef = null;
        private int cycleIndex, planType;

        CompletionScheduleTask(QuranCompletionActivity parent, int cycleIndex, int planType) {
            this.cycleIndex = cycleIndex;
            this.planType = planType;
            bindActivity(parent);
        }

        private void bindActivity(QuranCompletionActivity parent) {
            activityRef = new WeakReference<>(parent);
        }

        // Keeps page numbers within the 604 pages of the mushaf.
        private int wrapPageNumber(int pageNumber) {
            // Examples: 604 gives 1, 610 gives 6, and any page below 604 is returned unchanged.
            return pageNumber == 604 ? 1 : pageNumber % 604;
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            QuranCompletionActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            QuranCompletionDao completionDao = activity.getCompletionDao();
            AyaDao ayaDao = activity.getAyaDao();
            // Drops the strong reference once both DAOs are taken, so the activity can be
            // collected while rows are written.
            activity = null;
            // Called before any insert, so the rows written below follow it.
            completionDao.deleteAll();
            // One Note is refilled and passed to insert for every row rather than a new one per
            // row.
            Note quranSurat = new Note();
            int currentStartPage = 1;
            if (this.planType == 1) {
                // Mushaf plan: 29 daily page ranges.
                int pagesPerDay = (604 * cycleIndex) / 29;
                // pagesPerDay truncates: with one completion 604 × 1 / 29 = 20, so the 28 loop
                // rows cover pages 1–20, 21–40 … 541–560 and the final row takes 561–604; with two
                // completions it is 41, and ranges wrap past page 604 back to the start.
                int burndownId = 0;
                // Runs 28 times (index 1 to 28); the 29th row is written after the loop and always
                // ends on page 604, with ids running 0 to 28.
                for (int index = 1; index < 29; index++) {
                    int endPage = wrapPageNumber(currentStartPage + pagesPerDay - 1);
                    quranSurat.id = burndownId;
                    quranSurat.suratBegin = currentStartPage;
                    quranSurat.suratEnd = endPage;
                    // In the page plan, suratBegin and suratEnd hold the start and end page, and
                    // ayaBegin and ayaEnd are set to -1.
                    quranSurat.ayaBegin = -1;
                    quranSurat.ayaEnd = -1;
                    completionDao.insert(quranSurat);
                    currentStartPage = wrapPageNumber(endPage + 1);
                    burndownId++;
                }
                quranSurat.id = burndownId;
                quranSurat.suratBegin = currentStartPage;
                quranSurat.suratEnd = 604;
                quranSurat.ayaBegin = -1;
                quranSurat.ayaEnd = -1;
                completionDao.insert(quranSurat);
            } else {
                // Regular plan: ayaTotals is read by sura number minus one, and each Aya2 in
                // ayaList holds the start of one quarter.
                List<Integer> ayaTotals = ayaDao.getSuratAyaCounts();
                List<Aya2> ayaList = ayaDao.getAllQuarters();
                Aya2 currentQuarter, nextQuarter;
                int quarterCount = ayaList.size();
                // Quarters per day, truncated; for example, with 240 quarters it is 8 for one
                // completion and 16 for two.
                int dayRangeCount = (quarterCount * cycleIndex) / 29;
                // Fills in each quarter's end as the aya just before the next quarter's start.
                for (int index = 0; index < quarterCount; index++) {
                    currentQuarter = ayaList.get(index);
                    // The defaults (sura 114, aya 6) are used as the end of the last quarter.
                    int endAya = 6, endSura = 114;

                    if (index < quarterCount - 1) {
                        nextQuarter = ayaList.get(index + 1);
                        endAya = nextQuarter.ayaNumber;
                        endSura = nextQuarter.suratNumber;


                        // When the next quarter opens a sura, this one ends on the previous sura's
                        // last aya: a next start of 3:1 gives sura 2 with aya ayaTotals.get(1),
                        // while a next start of 2:26 simply gives 2:25.
                        if (endAya == 1) {
                            endSura -= 1;
                            endAya = ayaTotals.get(endSura - 1);
                        } else {
                            endAya -= 1;
                        }
                    }
                    // After this loop, endSurat holds each quarter's end sura and endAya its end aya.
                    currentQuarter.endSurat = endSura;
                    currentQuarter.endAya = endAya;
                }
                int quarterOffset = 0;
                List<Aya2> quarterCycle = new ArrayList<>();

                // Repeat the quarters once per completion.
                for (int index = 0; index < cycleIndex; index++) {
                    // The same Aya2 objects are repeated, so the end fields set above hold in
                    // every copy.
                    quarterCycle.addAll(ayaList);
                }
                List<Aya2> processed = new ArrayList<>();
                quarterOffset = 0;
                // Each of the 29 days takes dayRangeCount consecutive quarters from quarterOffset;
                // with 240 quarters and 8 per day, day 1 spans offsets 0–7, day 28 spans 216–223,
                // and day 29 starts at 224. Since 29 × dayRangeCount is at most the cycle size,
                // every offset read stays in range.
                for (int counter = 1; counter <= 29; counter++) {
                    Aya2 startQuarter = quarterCycle.get(quarterOffset);

                    quarterOffset += dayRangeCount - 1;
                    Aya2 endQuarter = quarterCycle.get(quarterOffset);
                    int endAya = endQuarter.endAya;
                    int endSura = endQuarter.endSurat;
                    // The last day always runs to the final quarter of the cycle and absorbs the
                    // remainder left by truncation, offsets 224–239 in the example.
                    if (counter == 29) {
                        endQuarter = quarterCycle.get(quarterCycle.size() - 1);
                        endAya = endQuarter.endAya;
                        endSura = endQuarter.endSurat;
                    }
                    Aya2 day = new Aya2();
                    day.id = counter;
                    day.suratNumber = startQuarter.suratNumber; // Start sura.
                    day.ayaNumber = startQuarter.ayaNumber; // Start aya.
                    day.endAya = endAya;
                    day.endSurat = endSura;
                    processed.add(day);
                    quarterOffset += 1;
                }
                // Rows are stored with ids 0 to 28, while the day objects carry ids 1 to 29.
                int i = 0;
                for (Aya2 qs : processed) {
                    // Stored layout: start sura, end sura, start aya, end aya.
                    quranSurat.id = i;
                    quranSurat.suratBegin = qs.suratNumber;
                    quranSurat.suratEnd = qs.endSurat;
                    quranSurat.ayaBegin = qs.ayaNumber;
                    quranSurat.ayaEnd = qs.endAya;
                    completionDao.insert(quranSurat);
                    i++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the rows are written; it re-enables the buttons and
            // moves from the times page to the end page.
            if (activityRef.get() != null) {
                activityRef.get().unlockNavigation();
                activityRef.get().showNextPage();
            }
        }
    }

    /**
     * Builds the three pages on demand from pageLayouts and wires each page's views into the
     * activity's fields and adapters.
     */
    private class QuranPagerAdapter extends PagerAdapter {
        private Context context;

        QuranPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            collection.removeView((View) view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // Display page.
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutRes = pageLayouts[position];
            ViewGroup layout = (ViewGroup) inflater.inflate(layoutRes, collection, false);
            // Hijri page: picking a row only recomputes and shows the date; the correction is
            // written to preferences when Next is pressed.
            if (layoutRes == R.layout.quran_completion_hijri_date_setting_layout) {
                ListView correctionsList;
                hijriExplanation = layout.findViewById(R.id.hijri_date_explanation);
                showHijriDate();
                correctionsList = layout.findViewById(R.id.list_corrections);
                correctionsList.setAdapter(correctionsAdapter);
                correctionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long rowId) {
                        selectedCorrectionIndex = index;
                        int correction = Integer.parseInt(correctionKeys[selectedCorrectionIndex]);
                        updateHijriDate(correction);
                        showHijriDate();
                        // Redraws the rows so the bold highlight moves to the new selection.
                        correctionsAdapter.notifyDataSetChanged();
                    }
                });
                // Sizes the list so that every row shows at once.
                fitListHeight(correctionsList);
            } else if (layoutRes == R.layout.qurant_completion_set_times_layout) {
                ListView quarterPointsList;
                quarterPointsList = layout.findViewById(R.id.list_times);
                typeRadioGroup = layout.findViewById(R.id.type_quran_rg);
                // The regular plan is preselected; onNextClicked maps the mushaf button to plan
                // type 1 and anything else to 0.
                typeRadioGroup.check(R.id.regular);
                quarterPointsList.setAdapter(timesAdapter);
                quarterPointsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long rowId) {
                        selectedTimeIndex = index;
                        timesAdapter.notifyDataSetChanged();
                        // Row 0 means one completion and row 3 means four.
                        completionTimes = selectedTimeIndex + 1;
                    }
                });
                fitListHeight(quarterPointsList);
            } else if (layoutRes == R.layout.quran_completion_end_layout) {
                DateTime beginHijri;
                // Reads the correction saved by Next on the first page, defaulting to 0.
                int correction = Integer.parseInt(prefs.getString(getString(R.string.key_hijri_correction), "0"));
                beginHijri = HijriHolidays.hijriToGregorian(HijriHolidays.ramadanStart(correction).toLocalDate(), correction);
                notifyCheckBox = layout.findViewById(R.id.completion_notify_checkbox);
                TextView firstDateLabel = layout.findViewById(R.id.quran_completion_first_date);
                // Joda months run 1 to 12, and the month is passed to formatDate minus one.
                firstDateLabel.setText(String.format(getString(R.string.quran_completion_first_date),
                        DateFormatUtils.formatDate(beginHijri.getDayOfMonth(), beginHijri.getMonthOfYear() - 1, beginHijri.getYear()))
                );
            }
            collection.addView(layout);
            return layout;
        }

        @Override
        public int getCount() {
            // Fixed at three, matching pageLayouts and the bound in showNextPage.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }
    }

    /**
     * Acts on the page shown when Next is pressed; the first and last pages advance at once, while
     * the middle page advances only from the task's onPostExecute.
     */
    private void onNextClicked() {
        int pageLayout = pageLayouts[currentPage];
        if (pageLayout == R.layout.quran_completion_hijri_date_setting_layout) {
            prefs.edit().putString(
                    getString(R.string.key_hijri_correction),
                    correctionKeys[selectedCorrectionIndex]
            ).apply();
            showNextPage();
        } else if (pageLayout == R.layout.qurant_completion_set_times_layout) {
            lockNavigation();
            // Putting null removes the last-aya key, so progress from any earlier plan is dropped.
            prefs.edit().putString(getString(R.string.key_quran_completion_last_aya), null).apply();
            // The date handed to saveProgram is 34 days after the current Ramadan start, split
            // into year, month and day.
            org.joda.time.LocalDate calendarDate = HijriHolidays.currentRamadanStart().toLocalDate().plusDays(34);
            int quranType = typeRadioGroup.getCheckedRadioButtonId() == R.id.mushaf ? 1 : 0;
            QuranFiles.saveProgram(prefs, true, calendarDate.getYear(), calendarDate.getMonthOfYear(), calendarDate.getDayOfMonth());
            // completionTimes becomes the task's cycleIndex; the task unlocks and advances when it
            // is done.
            new CompletionScheduleTask(this, completionTimes, quranType).execute();
        } else if (pageLayout == R.layout.quran_completion_end_layout) {
            boolean notify = notifyCheckBox.isChecked();
            prefs.edit().putBoolean(getString(R.string.key_quran_completion_notify), notify).apply();
            AlarmReceiver receiver = new AlarmReceiver();
            // Existing month alarms are always cancelled first, so an unticked box, a missing
            // program or an expired one leaves none set.
            receiver.cancelMonthAlarms(this);
            boolean expired = QuranFiles.isProgramExpired(this, prefs, hijriCalendar.toLocalDate());
            if (notify && QuranFiles.hasQuranProgram(prefs) && !expired) {
                receiver.scheduleMonthAlarms(this);
            }
            // On the last page this finishes the activity.
            showNextPage();
        }
    }

    private void onPreviousClicked() {
        showPreviousPage();
    }

    /**
     * Stores and returns the Hijri date for the given day correction; onCreate uses the return
     * value, and the list click uses the stored field.
     */
    private DateTime updateHijriDate(int correction) {
        hijriCalendar = HijriHolidays.hijriDaysFromToday(correction);
        return hijriCalendar;
    }

    /**
     * Gives the ListView a fixed height equal to the sum of its rows plus dividers, so it shows
     * all rows without scrolling; for example, four 48-pixel rows with 1-pixel dividers give 4 ×
     * 48 + 3 = 195.
     */
    private void fitListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalListHeight = 0;
        View view = null;
        // Uses the list's current width, which is 0 before layout; UNSPECIFIED lets each row
        // measure at its natural size.
        int listWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        for (int index = 0; index < listAdapter.getCount(); ++index) {
            // Passes the previous row back as convertView, so the adapter can reuse one view for
            // every measurement.
            view = listAdapter.getView(index, view, listView);
            if (index == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(listWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(listWidth, View.MeasureSpec.UNSPECIFIED);
            totalListHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalListHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(layoutParams);
    }


    @Override
    public void onBackPressed() {
        // Back only steps to the previous page; it does nothing on the first page or while the
        // task runs, and it never calls super, so back never closes the wizard.
        if (!navigationLocked) {
            showPreviousPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] timeLabels;
        int adjust;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_activity);
        NumberFormat num = NumberFormat.getInstance();
        nextButton = findViewById(R.id.init_next_btn);
        prevButton = findViewById(R.id.init_prev_btn);

        nextButton.setText(R.string.dialog_preference_next);
        prevButton.setText(R.string.dialog_preference_previous);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousClicked();
            }
        });
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
        }

        monthNames = HijriHolidays.monthNameList(getResources());
        String adjustString = prefs.getString(
                getString(R.string.key_hijri_correction),
                "0"
        );
        adjust = Integer.parseInt(adjustString);
        DateTime hijriDate = updateHijriDate(adjust);
        // The key combines the prefix with hijriDate.getYear(), so the false flag is stored separately
        // for each such value.
        prefs.edit().putBoolean(
                String.format(
                        Locale.US,
                        "%s%d",
                        "PREF_CAN_SHOW_PROPOSAL",
                        hijriDate.getYear()
                ),
                false
        ).apply();

        pageLayouts = new int[]{
                R.layout.quran_completion_hijri_date_setting_layout,
                R.layout.qurant_completion_set_times_layout,
                R.layout.quran_completion_end_layout
        };
        pager = findViewById(R.id.init_pager);
        TabLayout pagerDots = findViewById(R.id.init_pager_dots);
        QuranPagerAdapter adapter = new QuranPagerAdapter(this);
        pager.setAdapter(adapter);
        pagerDots.setupWithViewPager(pager, true);

        // Ignore taps on the page dots.
        LinearLayout tabStrip = ((LinearLayout) pagerDots.getChildAt(0));
        // Consuming every touch on each tab view stops the dots from switching pages, so they only
        // reflect the pager.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Swipes update currentPage here; the position is the left-most visible page, so
                // the buttons follow the user's drag.
                if (currentPage != i) {
                    currentPage = i;
                    updateNavigationButtons();
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        TypedValue colorValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorPrimaryOnClear, colorValue, true);
        selectedTextColor = colorValue.data;
        this.getTheme().resolveAttribute(R.attr.textPrimaryColor, colorValue, true);
        normalTextColor = colorValue.data;
        // Restores the page saved by onSaveInstanceState; setCurrentItem at the end applies it.
        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            currentPage = savedInstanceState.getInt("CURR_ITEM");
        }
        // Labels 1 to 4, formatted with the default locale's digits.
        timeLabels = new String[4];
        for (int index = 0; index < timeLabels.length; index++) {
            timeLabels[index] = num.format(index + 1);
        }
        correctionLabels = getResources().getStringArray(R.array.hijri_corrections);
        correctionKeys = getResources().getStringArray(R.array.hijri_corrections_keys);
        // Selects the row whose key equals the saved correction; if none matches, row 0 stays
        // selected.
        for (int i = 0; i < correctionKeys.length; i++) {
            int key = Integer.parseInt(correctionKeys[i]);
            if (key == adjust) {
                selectedCorrectionIndex = i;
                break;
            }
        }
        // A row is bold, coloured and ticked only when it is the selected index;
        // notifyDataSetChanged in the click handlers triggers these redraws.
        timesAdapter = new ArrayAdapter<String>(this, R.layout.selectable_item_layout, timeLabels) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view;
                TextView textView;
                boolean isSelected;

                if (convertView == null) {
                    view = LayoutInflater.from(QuranCompletionActivity.this).inflate(R.layout.selectable_item_layout, parent, false);
                } else {
                    view = convertView;
                }
                isSelected = position == selectedTimeIndex;
                textView = view.findViewById(R.id.textView);
                textView.setText(timeLabels[position]);
                textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
                textView.setTextColor(isSelected ? selectedTextColor : normalTextColor);
                view.findViewById(R.id.image_selected).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                return view;
            }
        };
        // Same row styling as timesAdapter, keyed on selectedCorrectionIndex.
        correctionsAdapter = new ArrayAdapter<String>(this, R.layout.selectable_item_layout, correctionLabels) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view;
                TextView textView;
                boolean isSelected;

                if (convertView == null) {
                    view = LayoutInflater.from(QuranCompletionActivity.this).inflate(R.layout.selectable_item_layout, parent, false);
                } else {
                    view = convertView;
                }
                isSelected = position == selectedCorrectionIndex;
                textView = view.findViewById(R.id.textView);
                textView.setText(correctionLabels[position]);
                textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
                textView.setTextColor(isSelected ? selectedTextColor : normalTextColor);
                view.findViewById(R.id.image_selected).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                return view;
            }
        };
        pager.setCurrentItem(currentPage);

        setTitle(getString(R.string.quran_completion_activity));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // done advances like Next but saves nothing; home, shown as the close icon set in
        // onCreate, finishes at once.
        if (id == R.id.done) {
            showNextPage();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("CURR_ITEM", currentPage);
    }

}

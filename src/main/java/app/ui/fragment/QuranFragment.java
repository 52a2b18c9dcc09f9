/*
 * Shows the Quran section. Until the Quran database is flagged as downloaded, it shows a download
 * view. Afterwards it shows a three-tab pager of surat list, mushaf and info pages, plus a banner
 * that, near Ramadan, either proposes the completion program or resumes it. onCreateView wires the
 * views and reads the proposal and download state from shared preferences. A download-success
 * local broadcast, registered in onResume, later switches the screen to the pager. Resuming the
 * program reads notes from the database in a background AsyncTask, which builds an Intent for a
 * page-range or aya-range reader that is started back on the UI thread.
 */
package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import core.app.data.local.db.entity.Note;
import app.util.QuranFiles;
import app.holiday.calendar.HijriHolidays;

import com.google.android.material.tabs.TabLayout;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.QuranCompletionActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeAyaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeMushafActivity;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the surat list, mushaf and info pages of the Quran, and the Quran completion program.
 */

public class QuranFragment extends HostedFragment {
    private TabLayout tabLayout;
    /**
     * noDbView and dbView are shown one at a time, and updateDownloadState picks which one is
     * visible.
     */
    private View noDbView;
    private View dbView;
    /**
     * The proposal view invites the user to start the completion program and the program view
     * resumes an existing one; updateCompletionProposal decides which one shows.
     */
    private View completionProposalView;
    private View completionProgramView;
    private SharedPreferences prefs;
    /**
     * Preference key of the per-hijri-year proposal flag. It stays null until
     * updateCompletionProposal runs on a day near Ramadan, and both click listeners write the flag
     * only when it is set.
     */
    private String proposalKey = null;
    /**
     * On a download success broadcast, it re-reads the downloaded flag, which shows and builds the
     * pager, and then unregisters itself if onResume had registered it.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDownloadState();
            if (receiverRegistered) LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(downloadReceiver);
        }
    };
    /**
     * Cached copy of the PREF_QURAN_DOWNLOADED preference, refreshed by updateDownloadState;
     * onResume registers the receiver only while this is false.
     */
    private boolean downloaded = false;
    private boolean receiverRegistered = false;

    private ViewPager viewPager;

    /**
     * Builds the Intent that resumes the program at the first unread part, or at the first stored
     * part when getFirstUnread returns null. It queries the database, so it is called from
     * ResumeIntentTask's background thread. Both branches pass the note's id as RANGE_PART_POS.
     */
    private Intent createResumeIntent() {
        // a part without aya bounds is a page range, read in the mushaf
        Intent intent;
        Note lastNote = AppDatabase.getInstance(hostActivity).quranCompletionDao().getFirstUnread();
        if (lastNote == null) {
            List<Note> notes = AppDatabase.getInstance(hostActivity).quranCompletionDao().getAll();
            lastNote = notes.get(0);
        }
        int beginAya = lastNote.ayaBegin;
        int endAya = lastNote.ayaEnd;

        // For example, a note with ayaBegin -1, ayaEnd -1, suratBegin 22 and suratEnd 41 opens the
        // mushaf on pages 22 to 41; if only one bound is -1, the note goes to the aya reader
        // instead.
        if (beginAya == -1 && endAya == -1) {
            intent = new Intent(hostActivity, RangeMushafActivity.class);
            intent.putExtra("RANGE_PAGE_BEGIN", lastNote.suratBegin);
            intent.putExtra("RANGE_PAGE_END", lastNote.suratEnd);
            intent.putExtra("RANGE_PART_POS", lastNote.id);
        } else {
            intent = new Intent(hostActivity, RangeAyaActivity.class);
            intent.putExtra("RANGE_AYA_BEGIN", beginAya);
            intent.putExtra("RANGE_SURAT_BEGIN", lastNote.suratBegin);
            intent.putExtra("RANGE_AYA_END", endAya);
            intent.putExtra("RANGE_SURAT_END", lastNote.suratEnd);
            intent.putExtra("RANGE_PART_POS", lastNote.id);
        }
        return intent;
    }

    /**
     * Creates a new adapter on the child fragment manager, so the tab fragments belong to this
     * fragment, and lets the TabLayout take its tabs and titles from that adapter.
     */
    private void setupPager() {
        QuranPagerAdapter adapter = new QuranPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * If a last-read position was saved for the program, asks whether to continue from it. Yes
     * opens that exact page or aya through RangeIntentTask; No falls back to the first unread part
     * through ResumeIntentTask. With nothing saved, it goes straight to ResumeIntentTask.
     */
    private void showResumeDialog() {
        final String savedLastAya = prefs.getString(getString(R.string.key_quran_completion_last_aya),
                null
        );

        if (savedLastAya != null) {
            new AlertDialog.Builder(hostActivity)
                    .setMessage(R.string.quran_completion_last_aya_resume)
                    .setPositiveButton(R.string.dialog_preference_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The saved value has the form value_part: "37_2" becomes {"37", "2"},
                            // which createRangeIntent reads as last read page or aya 37 in the
                            // note at index 2.
                            String[] arr = savedLastAya.split("_");
                            new RangeIntentTask(QuranFragment.this, arr)
                                    .execute();
                        }
                    })
                    .setNegativeButton(R.string.dialog_preference_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startResumeTask();
                        }
                    }).show();
        } else startResumeTask();
    }

    private void startResumeTask() {
        new ResumeIntentTask(this)
                .execute();
    }

    /**
     * Runs createResumeIntent off the UI thread and starts the resulting activity on it. The
     * WeakReference does not keep the fragment alive while the query runs, and both steps do
     * nothing once the fragment is gone.
     */
    private static class ResumeIntentTask extends AsyncTask<Void, Void, Intent> {
        private WeakReference<QuranFragment> fragmentRef = null;

        ResumeIntentTask(QuranFragment fragment) {
            setFragment(fragment);
        }

        @Override
        protected Intent doInBackground(Void... voids) {
            QuranFragment fragment = fragmentRef.get();
            if (fragment == null) return null;
            return fragment.createResumeIntent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            QuranFragment fragment = fragmentRef.get();
            if (intent != null && fragment != null) {
                fragment.hostActivity.startActivity(intent);
            }
        }

        private void setFragment(QuranFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Near Ramadan, an existing, unexpired program shows the program view; otherwise the proposal
     * shows while this hijri year's flag is still true. Away from Ramadan, both views are hidden.
     * Near Ramadan with no program and the flag cleared, neither view's visibility is changed
     * here.
     */
    private void updateCompletionProposal() {
        // The hijri day correction is stored as a string preference: "-1" parses to -1, and a
        // missing value gives 0.
        int correction = Integer.parseInt(prefs.getString(
                getResources().getString(R.string.key_hijri_correction),
                "0")
        );
        org.joda.time.LocalDate hijri = HijriHolidays.hijriDaysFromToday(correction)
                .toLocalDate();
        boolean programExpired = QuranFiles.isProgramExpired(hostActivity,
                prefs,
                hijri
        );
        boolean ramadanNear = HijriHolidays.isRamadanNear(correction);
        boolean canProposeCompletion = false;
        boolean quranProgramAvailable = false;

        if (ramadanNear) {
            int hijriYear = hijri.getYear();
            // One flag per hijriYear: a value of 1446 gives the key "PREF_CAN_SHOW_PROPOSAL1446", so
            // closing the proposal clears only that key.
            proposalKey = String.format(
                    Locale.US,
                    "%s%d",
                    "PREF_CAN_SHOW_PROPOSAL", hijriYear
            );

            // show the view to ask if user wants to complete the Holy Quran
            canProposeCompletion = prefs.getBoolean(proposalKey, true);
            // The program counts only while QuranFiles finds one in preferences and reports it not
            // expired for today's corrected hijri date.
            quranProgramAvailable = QuranFiles.hasQuranProgram(prefs) && !programExpired;
        }

        if (ramadanNear) {
            // A running program takes precedence, so when both flags are true, only the program
            // view is shown.
            if (quranProgramAvailable) {
                completionProposalView.setVisibility(View.GONE);
                completionProgramView.setVisibility(View.VISIBLE);
            } else if (canProposeCompletion) {
                completionProposalView.setVisibility(View.VISIBLE);
                completionProgramView.setVisibility(View.GONE);
            }
        } else {
            completionProposalView.setVisibility(View.GONE);
            completionProgramView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the downloaded flag and shows either the pager, building its adapter, or the download
     * view.
     */
    private void updateDownloadState() {
        downloaded = prefs.getBoolean(
                "PREF_QURAN_DOWNLOADED",
                false
        );

        if (downloaded) {
            dbView.setVisibility(View.VISIBLE);
            noDbView.setVisibility(View.GONE);
            // Every call with the flag set, including the one from the broadcast receiver,
            // replaces the pager's adapter with a new one.
            setupPager();

            // refresh the action bar menu of the hosting activity
            hostActivity.invalidateOptionsMenu();
        } else {
            dbView.setVisibility(View.GONE);
            noDbView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after onCreateView, so tabLayout has already been looked up here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHost();
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2222 is the request code used when starting QuranCompletionActivity. On return the
        // program may now exist, so the banner is recomputed whatever the result code.
        if (requestCode == 2222)
            updateCompletionProposal();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.quran_fragment,
                container,
                false
        );
        // prefs is built from hostActivity, so it is created only after refreshHost has run.
        refreshHost();
        prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

        tabLayout = v.findViewById(R.id.pager_tab_strip);
        viewPager = v.findViewById(R.id.viewpager);
        // Mirrors the pager around its vertical axis so pages slide right to left;
        // SuratListFragment rotates its own root view by 180 degrees so its content reads normally
        // inside the mirror.
        viewPager.setRotationY(180);
        noDbView = v.findViewById(R.id.quran_no_db);
        dbView = v.findViewById(R.id.quran_db);
        completionProposalView = v.findViewById(R.id.quran_completion_proposal);
        completionProgramView = v.findViewById(R.id.quran_completion_program);
        View closeProposalView = v.findViewById(R.id.quran_completion_close_proposal);

        // Tapping the proposal clears this year's flag, so the proposal is not offered again that
        // year, and opens the completion activity with request code 2222.
        completionProposalView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (proposalKey != null) {
                            prefs.edit()
                                    .putBoolean(proposalKey, false)
                                    .apply();
                        }

                        Intent intent = new Intent(hostActivity, QuranCompletionActivity.class);
                        startActivityForResult(intent, 2222);
                    }
                }
        );

        completionProgramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResumeDialog();
            }
        });

        // The close button clears the same flag and hides the proposal without opening anything.
        closeProposalView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (proposalKey != null) {
                            prefs.edit()
                                    .putBoolean(proposalKey, false)
                                    .apply();
                        }
                        completionProposalView.setVisibility(View.GONE);
                    }
                }
        );
        // Rebuilds the host's options menu whenever a different page is selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                hostActivity.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Computed before the download state, so the banner is set even while the database is
        // missing.
        updateCompletionProposal();

        v.findViewById(R.id.download_quran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome reaches this fragment only through downloadReceiver, which onResume
                // registers while the database is not downloaded.
                QuranFiles.startDbDownload(hostActivity);
            }
        });

        updateDownloadState();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!downloaded || receiverRegistered)
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHost();

        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getString(R.string.drawer_item_quran));

            ((MainActivity) hostActivity).showDrawerIndicator();

            // Listens for the download-success broadcast only while the database is missing;
            // receiverRegistered records this for onPause and for the receiver itself.
            if (!downloaded) {
                LocalBroadcastManager.getInstance(hostActivity).registerReceiver(
                        downloadReceiver,
                        new IntentFilter("LOCAL_INTENT_DOWNLOAD_SUCCESS")
                );
                receiverRegistered = true;
            } else receiverRegistered = false;
        }
    }

    /**
     * Builds the Intent for the Yes answer, with the same page-or-aya choice as
     * createResumeIntent. The note is taken by its index in getAll, that index is passed as
     * RANGE_PART_POS, and the saved value is added as RANGE_LAST_READ_PAGE or RANGE_LAST_READ_AYA.
     * It runs on RangeIntentTask's background thread.
     */
    private Intent createRangeIntent(String[] arr) {
        Intent intent;

        // last read page or aya
        int value = Integer.parseInt(arr[0]);

        // part
        int part = Integer.parseInt(arr[1]);

        List<Note> notes = AppDatabase.getInstance(hostActivity).quranCompletionDao().getAll();
        Note note = notes.get(part);

        int from = note.ayaBegin;
        int to = note.ayaEnd;

        if (from == -1 && to == -1) {
            intent = new Intent(hostActivity, RangeMushafActivity.class);
            intent.putExtra("RANGE_PAGE_BEGIN", note.suratBegin);
            intent.putExtra("RANGE_PAGE_END", note.suratEnd);
            intent.putExtra("RANGE_PART_POS", part);
            intent.putExtra("RANGE_LAST_READ_PAGE", value);
        } else {
            intent = new Intent(hostActivity, RangeAyaActivity.class);
            intent.putExtra("RANGE_AYA_BEGIN", from);
            intent.putExtra("RANGE_SURAT_BEGIN", note.suratBegin);
            intent.putExtra("RANGE_AYA_END", to);
            intent.putExtra("RANGE_SURAT_END", note.suratEnd);
            intent.putExtra("RANGE_PART_POS", part);
            intent.putExtra("RANGE_LAST_READ_AYA", value);
        }

        return intent;
    }

    /**
     * Same pattern as ResumeIntentTask, but it carries the split saved position to
     * createRangeIntent.
     */
    private static class RangeIntentTask extends AsyncTask<Void, Void, Intent> {
        private WeakReference<QuranFragment> fragmentRef = null;
        private String[] parts;

        RangeIntentTask(QuranFragment fragment, String[] arr) {
            setFragment(fragment);
            parts = arr;
        }

        @Override
        protected Intent doInBackground(Void... voids) {
            QuranFragment fragment = fragmentRef.get();
            if (fragment == null) return null;
            return fragment.createRangeIntent(parts);
        }

        @Override
        protected void onPostExecute(Intent intent) {
            QuranFragment fragment = fragmentRef.get();
            if (intent != null && fragment != null) {
                fragment.hostActivity.startActivity(intent);
            }
        }

        private void setFragment(QuranFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Fixed three pages: position 0 builds SuratListFragment and position 1 builds MushafFragment
     * through the fragment factory, and any other position gives InfoFragment.
     */
    class QuranPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        QuranPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            if (i == 0)
                return fragmentManager.getFragmentFactory().instantiate(
                        hostActivity.getClassLoader(),
                        SuratListFragment.class.getName()
                );
            else if (i == 1) {
                return fragmentManager.getFragmentFactory().instantiate(
                        hostActivity.getClassLoader(),
                        MushafFragment.class.getName()
                );
            }

            return fragmentManager.getFragmentFactory().instantiate(
                    hostActivity.getClassLoader(),
                    InfoFragment.class.getName()
            );
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as getItem, so each tab names its own page.
            if (position == 0) return getString(R.string.quran_type_regular);
            else if (position == 1) return getString(R.string.quran_type_mushaf);

            return getString(R.string.quran_type_info);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}

/*
 * Shows the surats in a RecyclerView, with a side list of juz' entries that each open the aya
 * where that juz' starts. Juz' starts arrive through NoteViewModel LiveData. The last read aya,
 * stored in preferences as an id, is looked up in a background AsyncTask and handed to the surat
 * adapter, and onResume reloads it only when the stored id changes. Pull-to-refresh or the refresh
 * menu item compares a remote database version on a plain thread and downloads newer Quran
 * databases. The options menu adds a search view that hides the other items while it is expanded.
 */
package app.ui.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.AyaRow;
import app.quran.adapter.SuratListAdapter;
import app.util.AppUtils;
import app.util.QuranFiles;
import app.viewmodel.NoteViewModel;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Show the regular Surat list of the Holy Quran and includes a list of Juz' for quick access
 */

public class SuratListFragment extends HostedFragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView suratList;
    private SuratListAdapter suratAdapter;
    /**
     * Juz' start ayas in order, one per row after the header. The list starts empty, so the
     * adapter shows only the header until the LiveData delivers values.
     */
    private List<AyaRow> juzStarts = null;
    private ArrayAdapter<String> juzAdapter;
    /**
     * Created in onCreateView and used by the juz' adapter to print each number with the default
     * locale's format.
     */
    private NumberFormat juzNumberFormat;
    private NoteViewModel viewModel;
    private AppDatabase database;

    /**
     * Id of the last read aya from preferences, or -2 when none is stored; loadLastRead starts a
     * query only when the value differs from -2.
     */
    private int lastReadAya;
    private SharedPreferences prefs;

    /**
     * Gives the static LastReadSuratTask access to the database instance that onAttach stores.
     */
    private AppDatabase getDatabase() {
        return database;
    }

    private void setupList() {
        suratList.setAdapter(suratAdapter);
    }

    /**
     * Without network, it only stops the spinner. Otherwise a background thread fetches the remote
     * version and downloads the databases only if it is above the stored one, which defaults to 1.
     * For example, stored 1 and remote 3 downloads and, on success, stores 3; a null remote
     * version or a failed download leaves the stored version unchanged. The spinner is stopped on
     * the UI thread either way.
     */
    private void refreshSurats() {
        if (!AppUtils.isNetworkAvailable(hostActivity)) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });

            return;
        }

        new Thread() {
            @Override
            public void run() {
                // check for new Holy Quran
                Integer dbVersion = QuranFiles.fetchRemoteDbVersion(hostActivity);

                if (dbVersion != null && (prefs.getInt("KEY_DB_QURAN_VERSION", 1) < dbVersion)) {
                    String serverHost = hostActivity.getString(R.string.server_host);
                    Boolean success = QuranFiles.downloadDatabases(
                            hostActivity,
                            serverHost
                    );

                    // Boolean.TRUE.equals treats a null result as failure without unboxing it.
                    if (Boolean.TRUE.equals(success)) {
                        QuranFiles.saveDbVersion(prefs, dbVersion);
                    }
                }

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }.start();
    }

    private void loadLastRead() {
        if (lastReadAya != -2)
            new LastReadSuratTask(this)
                    .execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHost();

        LinearLayoutManager llm = new LinearLayoutManager(hostActivity);
        suratList.setLayoutManager(llm);
    }

    /**
     * Builds both adapters and the juz' observer before any view exists, so onCreateView can
     * attach them directly.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // the Surats of the Quran, Arabic names
        final String[] suratNames = getResources().getStringArray(R.array.surat_arabic_names);
        juzStarts = new ArrayList<>(); // empty for startup purpose

        // juz adapter
        juzAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item) {
            // 0: header, 1: regular
            private int[] layouts = new int[]{
                    R.layout.item_juz_header_layout,
                    R.layout.item_juz_regular_layout
            };

            // Row 0 is the header and cannot be clicked. Rows 1 to n show juz' number n and map to
            // juzStarts.get(n - 1); for example, row 3 shows 3 and opens juzStarts.get(2).
            @Override
            public boolean isEnabled(int position) {
                return position > 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Two view types keep recycled header rows and regular rows apart, because
                // convertView is inflated only when it is null and is otherwise reused with the
                // layout it already has.
                return position == 0 ? 0 : 1;
            }

            @Override
            public int getCount() {
                // One row per juz' start, plus the header.
                return juzStarts.size() + 1;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup container) {
                int type = getItemViewType(position);

                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(
                                    layouts[type],
                                    container,
                                    false
                            );
                }

                TextView txtView = convertView.findViewById(R.id.textView);

                // first layout is header
                txtView.setText(
                        position == 0 ? getString(R.string.juz) : juzNumberFormat.format(position)
                );

                return convertView;
            }
        };

        // -2 means no saved aya, a case loadLastRead skips.
        lastReadAya = prefs.getInt(
                getString(R.string.key_quran_last_aya),
                -2
        );

        // number of ayas for each Surat
        final int[] suratSize = getResources().getIntArray(R.array.surat_ayas_nb);

        // Surat list adapter, needs: context, names, ayas count
        suratAdapter = new SuratListAdapter(context, suratNames, suratSize);

        // The ViewModel is scoped to this fragment, and the observer uses the fragment as
        // lifecycle owner, so each delivered list replaces juzStarts entirely while the fragment
        // is at least started.
        viewModel = ViewModelProviders.of(this)
                .get(NoteViewModel.class);

        viewModel.getJuz()
                .observe(this, new Observer<List<AyaRow>>() {
                    @Override
                    public void onChanged(List<AyaRow> values) {
                        juzStarts = values;
                        juzAdapter.notifyDataSetChanged(); // need to refresh the list
                    }
                });

        // Must be set before loadLastRead, whose task reads it through getDatabase.
        database = AppDatabase.getInstance(context);

        // last aya that was read
        loadLastRead();
    }

    /**
     * Expanding search hides every other item; collapsing it invalidates the menu, which rebuilds
     * it with all items visible again.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        if (hostActivity != null) {
            inflater.inflate(R.menu.quran_menu, menu);

            final MenuItem searchItem = menu.findItem(R.id.search);

            setupSearchView(searchItem);

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    hostActivity.invalidateOptionsMenu();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    hideOtherMenuItems(menu, searchItem);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);
        refreshHost();
        View v = inflater.inflate(
                R.layout.quran_regular_fragment,
                container,
                false
        );
        // Cancels the 180 degree rotation that QuranFragment applies to the pager holding this
        // page, so the content is not mirrored.
        v.setRotationY(180);
        ListView juzList = v.findViewById(R.id.list_juzs);
        swipeRefresh = v.findViewById(R.id.swiperefresh);
        suratList = v.findViewById(R.id.list_surats_cards);
        juzNumberFormat = NumberFormat.getNumberInstance();
        // performance
        suratList.setHasFixedSize(true);
        registerForContextMenu(suratList);

        // Resolves the theme's colorPrimary, following references, so the refresh spinner uses
        // that color.
        TypedValue typedValue = new TypedValue();
        hostActivity.getTheme().resolveAttribute(
                androidx.preference.R.attr.colorPrimary,
                typedValue,
                true
        );
        final int primaryColor = typedValue.data;

        swipeRefresh.setColorSchemeColors(primaryColor);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshSurats();
                    }
                }
        );

        juzList.setAdapter(juzAdapter);
        juzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row is ignored; other rows are shifted down by one to index
                // juzStarts.
                if (position > 0) {
                    AyaRow aya = juzStarts.get(position - 1);
                    Intent intent = AppUtils.createAyaDetailIntent(hostActivity,
                            aya.surat,
                            aya.aya
                    );
                    // REORDER_TO_FRONT brings an existing instance of the aya detail activity
                    // forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    hostActivity.startActivity(intent);
                }
            }
        });

        setupList();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; the search item needs no work here because its action
        // view does the searching.
        if (item.getItemId() == R.id.search) {
            return true;
        } else if (item.getItemId() == R.id.refresh) {
            // Posting runs the work on the UI thread after the current pass, so the spinner is
            // turned on before refreshSurats begins.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    refreshSurats();
                }
            });
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHost();

        // Reloads the marked aya only when the stored id differs from the cached one, for example
        // 12 changing to 40.
        int localLastAyaId = prefs.getInt(
                getString(R.string.key_quran_last_aya),
                -2
        );

        if (localLastAyaId != lastReadAya) {
            lastReadAya = localLastAyaId;
            loadLastRead();
        }
    }

    private void applyLastRead(Aya readAya) {
        suratAdapter.setLastAya(readAya);
    }

    /**
     * Binds the search view to the searchable configuration of the host activity's component,
     * provided the search service is available.
     */
    private void setupSearchView(MenuItem item) {
        SearchManager searchManager = (SearchManager) hostActivity.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) item.getActionView();

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(hostActivity.getComponentName()));
        }
    }

    private void hideOtherMenuItems(Menu menu, MenuItem exception) {
        // Hide every item except the provided one
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != exception) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Fetches the last read aya by id on a background thread and hands it to the surat adapter on
     * the UI thread. The WeakReference does not keep the fragment alive, and both steps do nothing
     * once the fragment is gone.
     */
    private static class LastReadSuratTask extends AsyncTask<Void, Void, Aya> {
        private WeakReference<SuratListFragment> fragmentRef = null;

        LastReadSuratTask(SuratListFragment fragment) {
            setFragment(fragment);
        }

        @Override
        protected Aya doInBackground(Void... voids) {
            if (fragmentRef.get() != null) {
                return fragmentRef.get().getDatabase()
                        .ayaDao().getAya(fragmentRef.get().lastReadAya);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Aya aya) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().applyLastRead(aya);
            }
        }

        private void setFragment(SuratListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }


}

/*
 * Searches every aya for the query in a search intent and lists the matches in a RecyclerView.
 * handleIntent starts a SearchTask. Its background step runs searchQuran, which keeps each aya
 * whose diacritic-stripped text contains the stripped query. Its UI step then shows the list,
 * refreshes the menu's result count and hides the progress bar. The results map, keyed by aya id,
 * and resultKeys, its keys in ascending order, are shared with the adapter, which turns list
 * positions into ayas. On recreation the saved map and scroll state are reused, unless the earlier
 * search had not finished.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.app.data.local.db.entity.Aya;
import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("ALL")
public class QuranSearchResultActivity extends StartupActivity {
    private RecyclerView results_view;
    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView.LayoutManager layoutManager = null;
    private NumberFormat numberFormat;
    private Parcelable layoutState;
    /**
     * Keyed by aya id. The TreeMap keeps ids ascending, so list order follows id order, and a
     * repeated id cannot appear twice.
     */
    private SortedMap<Integer, Aya> results;
    /**
     * Snapshot of the keys of results: list position i shows the aya with id resultKeys.get(i). It
     * is not saved, so it must be rebuilt whenever results is filled or restored, or positions and
     * ayas drift apart.
     */
    private List<Integer> resultKeys;
    private String[] suratNames;

    /**
     * Becomes true only in SearchTask.onPostExecute. It is saved with the state, so a recreation
     * during a running search starts the search again rather than reusing a half-filled map.
     */
    private boolean resultsObtained = false;

    /**
     * Attach the results adapter and show the empty view if nothing was found
     */
    private void showResults()
    {{
        // A new adapter is built on every call, so it always reflects the current results and
        // resultKeys.
        results_view.setLayoutManager(layoutManager);
        ResultAdapter ra = new ResultAdapter(QuranSearchResultActivity.this);
        results_view.setAdapter(ra);
        // The empty view is shown only once a search or restore has produced zero matches, never
        // while loading.
        emptyView.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
    }}

    private void refreshMenu()
    {
        // Makes onCreateOptionsMenu run again, so the result-count title is computed from the
        // now-filled results.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quran_search_result_activity);

        results_view = findViewById(R.id.quran_search_result);
        layoutManager = new LinearLayoutManager(this);

        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.no_items_view);
        emptyView.setVisibility(View.GONE);

        // Created empty before any search, so onCreateOptionsMenu sees size 0 and leaves the count
        // title alone until results arrive.
        results = new TreeMap<>();
        PreferenceManager.getDefaultSharedPreferences(this);

        numberFormat = NumberFormat.getInstance();
        // Indexed by suratNumber - 1 in onBindViewHolder.
        suratNames = getResources().getStringArray(R.array.surat_arabic_names);

        Intent intent = getIntent();
        // Read here as well as in handleIntent so the title is set on both fresh and restored
        // starts.
        String query = intent.getStringExtra(SearchManager.QUERY);

        if (savedInstanceState == null)
        {
            progressBar.setVisibility(View.VISIBLE);
            handleIntent(intent);
        }
        else
        {
            Serializable items = savedInstanceState.getSerializable("ITEMS");
            layoutState = savedInstanceState.getParcelable("LAYOUT_STATE");
            resultsObtained = savedInstanceState.getBoolean("RESULTS_OBTAINED");

            // A new search runs when the earlier one had not finished, or when the saved items are
            // missing or not a SortedMap.
            if (!resultsObtained || items == null || !(items instanceof SortedMap))
            {
                progressBar.setVisibility(View.VISIBLE);
                handleIntent(intent);
            }
            else
            {
                results = (SortedMap<Integer, Aya>) items;
                // resultKeys is not part of the saved state, so it is rebuilt from the restored
                // map before the adapter reads it.
                resultKeys = new ArrayList<>(results.keySet());

                progressBar.setVisibility(View.GONE);

                showResults();

                // The scroll position is applied after the adapter is attached, so it has items to
                // position against.
                if (layoutState != null)
                    layoutManager.onRestoreInstanceState(layoutState);
            }
        }

        setTitle(query);
    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.quran_search_result_menu, menu);

        MenuItem res_item = menu.findItem(R.id.res_item);

        if (results.size() > 0)
        {
            // Exactly one match uses the singular placeholder; any other count uses the plural
            // one. For example, 12 matches give the plural text with "12" formatted by the
            // locale's NumberFormat.
            if (results.size() == 1)
                res_item.setTitle(String.format(getString(R.string.result_placeholder), numberFormat.format(1)));
            else
                res_item.setTitle(String.format(getString(R.string.results_placeholder), numberFormat.format(results.size())));
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new search adds its matches into the existing results map. addResult skips ids that
        // are already present.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("RESULTS_OBTAINED", resultsObtained);
        outState.putSerializable("ITEMS", (Serializable) results);
        // The scroll state is taken from the layout manager at save time, not from the value
        // restored in onCreate.
        layoutState = layoutManager.onSaveInstanceState();
        outState.putParcelable("LAYOUT_STATE", layoutState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Search for the string in the db
     */
    private void searchQuran(String query)
    {
        // Diacritics are stripped from both the query and each aya text, so matching ignores them.
        // contains is a plain substring test; if the stripped query is empty, every aya matches.
        query = AppUtils.removeDiacritics(query);

        AppDatabase dbInstance = AppDatabase.getInstance(this);
        // Loads every aya and filters in memory. This runs in SearchTask.doInBackground, off the
        // UI thread, because it queries the database.
        List<Aya> ayas = dbInstance.ayaDao().getAllAyas();
        for (Aya a: ayas)
            if (AppUtils.removeDiacritics(a.text).contains(query))
                addResult(a);

        // Rebuilt after the map is filled, so adapter positions line up with the new keys.
        resultKeys = new ArrayList<>(results.keySet());
    }

    private void handleIntent(Intent intent)
    {
        // Only ACTION_SEARCH intents start a search; any other action starts nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            SearchTask st = new SearchTask(this);
            st.execute(query);

        }
    }

    /**
     * Add a result to the list
     */
    private void addResult(Aya a)
    {
        // When an id is already in the map, the entry stored first is kept.
        if (!results.containsKey(a.id))
            results.put(a.id, a);
    }

    //Do I need to manage the Strong Ref?
    private static class SearchTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Held weakly so a pending search does not keep the activity alive. If the activity is
         * collected, doInBackground skips the search.
         */
        private WeakReference<QuranSearchResultActivity> activityRef;

        SearchTask(QuranSearchResultActivity context)
        {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(String... query)
        {
            if (activityRef.get() != null)
                activityRef.get().searchQuran(query[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            QuranSearchResultActivity activity = activityRef.get();
            // UI updates are skipped when the activity is gone or closing.
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;
            activity.showResults();
            activity.refreshMenu();
            activity.progressBar.setVisibility(View.GONE);

            // Set after the results are shown, so a state save from then on keeps the finished
            // results instead of forcing a new search.
            activity.resultsObtained = true;
        }
    }

    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder>
    {
        private Context context;

        ResultAdapter(Context context)
        {
            super();
            this.context = context;
        }

        private View.OnClickListener clickListener = v -> {
            // The clicked row's layout position is mapped through resultKeys to the aya id, then
            // to the aya.
            int position = results_view.getChildLayoutPosition(v);

            Aya aya = results.get(resultKeys.get(position));

            Intent intent = AppUtils.createAyaDetailIntent(context, aya.suratNumber, aya.ayaNumber);
            // REORDER_TO_FRONT brings an existing detail activity forward instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        };

        @Override
        public ResultAdapter.ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aya_result_layout, parent, false);
            v.setOnClickListener(clickListener);
            return new ResultViewHolder(v);
        }

        @Override
        public int getItemCount()
        {
            // The count comes from results, while positions are resolved through resultKeys, so
            // both must hold the same keys.
            return results.size();
        }

        @Override
        public void onBindViewHolder(ResultAdapter.ResultViewHolder holder, int position)
        {
            Aya a = results.get(resultKeys.get(position));

            // Surat numbers start at 1, so surat 2 reads suratNames[1].
            holder.surah_tv.setText(suratNames[a.suratNumber - 1]);
            holder.aya_tv.setText(numberFormat.format(a.ayaNumber));
            holder.text_tv.setText(a.text);
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder
        {
            TextView surah_tv;
            TextView aya_tv;
            TextView text_tv;

            ResultViewHolder(View itemView)
            {
                super(itemView);
                surah_tv = itemView.findViewById(R.id.surat);
                aya_tv = itemView.findViewById(R.id.aya_number);
                text_tv = itemView.findViewById(R.id.aya_text);
            }
        }
    }
}

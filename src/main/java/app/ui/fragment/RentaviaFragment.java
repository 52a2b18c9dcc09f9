/*
 * Shows one entry of a supplication category as a card list. The entry is chosen by the title,
 * category, index, scroll position and mirror flag passed in the fragment arguments.
 * setupCallbacks reads those arguments and builds a SelectionAdapter for the entry at playIndex.
 * onActivityCreated attaches that adapter to the RecyclerView through a LinearLayoutManager. Saved
 * state carries the scroll position and category across recreation, and onResume restores the
 * scroll. setupViewModel observes the entry's supplications and passes each new list to setItems.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.quran.adapter.SelectionAdapter;
import app.quran.adapter.SupplicationAdapter;
import core.app.data.local.db.entity.Supplication;
import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.SupplicationCategory;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.List;

public class RentaviaFragment extends SupplicationListFragment {

    /**
     * Three states: null means the arguments have not been checked yet, and true means mirror the
     * layout; shown code only ever sets it to true.
     */
    private Boolean rotated = null;
    private int titleId, listType;

    // reads the fragment arguments into the fields
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            titleId = args.getInt("RENTAVIA_TITLE_ID");
            catalog = (SupplicationCategory) args.getSerializable("RENTAVIA_TYPE");
            // A missing index or scroll position falls back to 0, the first entry.
            playIndex = args.getInt("RENTAVIA_INDEX", 0);
            pendingScrollPosition = args.getInt("RENTAVIA_POS", 0);

            // Only a true flag is stored, so a missing flag leaves rotated as it was.
            if(args.getBoolean("FRAGMENT_ARG_ROTATION"))
                rotated = true;
        }
    }

    // reads the arguments only when the category is not known yet
    private void readArgumentsIfMissing() {
        // Skipping the re-read keeps a category already restored from saved state in
        // onActivityCreated.
        if(catalog == null)
            readArguments();
    }

    @Override
    protected void setupCallbacks(Context context, SupplicationAdapter.Listener listener) {
        readArguments();
        // The arguments must carry RENTAVIA_TYPE, because catalog is dereferenced here
        // without a null check. The list type stored here is what getSupplicationType returns.
        listType = catalog.getItem(playIndex).getGroupId();
        // The adapter receives the list built for the same entry whose group id became listType,
        // so both describe one entry.
        SupplicationData data = buildListAt(context, catalog, playIndex);
        adapter = new SelectionAdapter(context, listener, titleId, playIndex, data, listType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field so that onResume and onSaveInstanceState can restore and save the scroll
        // position.
        layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // On recreation, the saved category replaces the one read from arguments.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable("SCROLL_POSITION");
            catalog = (SupplicationCategory) savedInstanceState.getSerializable("ENUM");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rentavia, container, false);
        bindViews(rootView);

        // Covers the case where readArguments has not run yet, so the mirror flag is still
        // unknown.
        if(rotated == null) {
            Bundle args = getArguments();
            if (args != null && args.getBoolean("FRAGMENT_ARG_ROTATION")) {
                rotated = true;
            }
        }

        // mirror the layout when rotation is requested
        if(rotated != null && rotated)
            rootView.setRotationY(180.0f);

        // set up recyclerView
        recyclerView = rootView.findViewById(R.id.list_cards);
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // savedState stays null on a first start, so no scroll restore happens.
        if (savedState != null)
            layoutManager.onRestoreInstanceState(savedState);
        setHasOptionsMenu(true);

        ((MainActivity) hostActivity).showUpArrow();
        // The title is only set when elevation is not disabled.
        if(!isElevationDisabled())
            hostActivity.setTitle(getResources().getString(titleId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no layout manager, the savedState from earlier is written out again unchanged.
        if (layoutManager != null)
            savedState = layoutManager.onSaveInstanceState();
        outState.putParcelable("SCROLL_POSITION", savedState);
        outState.putSerializable("ENUM", catalog);
    }

    @Override
    int getSupplicationType() {
        return listType;
    }

    @Override
    protected int getTitle() {
        return titleId;
    }

    @Override
    protected void setupViewModel() {
        // The group id of the entry at playIndex selects the data; each emitted list replaces the
        // shown items.
        viewModel.getRentavia(catalog.getGroupId(playIndex)).observe(this, new Observer<List<Supplication>>() {
            @Override
            public void onChanged(List<Supplication> rentavia) {
                setItems(rentavia);
            }
        });
    }

    @Override
    protected void setupRecycler() {
        // check fragment argument
        readArgumentsIfMissing();

        // The list is rebuilt from the current category and index and handed to the existing
        // adapter.
        SupplicationData data = buildListAt(hostActivity, catalog, playIndex);
        adapter.setData(data);
    }
}

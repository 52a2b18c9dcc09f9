/*
 * Shows the user's favorite supplications as a vertical list, with an empty-state label whenever
 * the adapter has no items. setupCallbacks builds the ComposedListAdapter and fixes the title
 * resource, so it must run before onCreateView attaches the adapter and before onResume reads
 * titleRes. The list contents arrive from the view model's rentavia live data in setupViewModel,
 * and an adapter data observer re-checks the empty label on each change. The scroll position
 * travels through savedState: captured in onSaveInstanceState, read back in onActivityCreated and
 * applied to the layout manager in onResume.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.core.data.model.group.SupplicationGroup;
import core.app.data.local.db.entity.Supplication;
import app.quran.adapter.ComposedListAdapter;
import app.quran.adapter.SupplicationAdapter;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.List;

public class FavoritesFragment extends SupplicationListFragment {
    private int                         titleRes;
    private TextView                    emptyView;

    /**
     * A null adapter counts as empty, so the label stays visible until an adapter holding at least
     * one item is attached.
     */
    private void updateEmptyView() {
        if (adapter != null && adapter.getItemCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh layout manager is made for each new view hierarchy, because the retained
        // fragment instance outlives its views.
        layoutManager   = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);

        // With a retained instance the savedState field can already hold a position; it is
        // replaced only when a bundle is actually present.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable("SCROLL_POSITION");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rentavia, container, false);

        recyclerView    = view.findViewById(R.id.list_cards);
        emptyView       = view.findViewById (R.id.empty_view);

        bindViews(view);

        recyclerView.setAdapter(adapter);

        updateEmptyView();

        return view;
    }

    /** {@inheritDoc} */
    @Override
    int getSupplicationType() {
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // The last captured position is reapplied to the current layout manager; when nothing was
        // saved the list keeps its own state.
        if (savedState != null) {
            layoutManager.onRestoreInstanceState(savedState);
        }

        setHasOptionsMenu(true);
        hostActivity.setTitle(getString(titleRes));
        ((MainActivity) hostActivity).showDrawerIndicator();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // layoutManager is null if no view was ever created; then the previously held savedState,
        // which may be null, is written unchanged.
        if (layoutManager != null) {
            savedState = layoutManager.onSaveInstanceState();
        }

        outState.putParcelable("SCROLL_POSITION", savedState);
    }

    /** {@inheritDoc} */
    @Override
    protected int getTitle() {
        return titleRes;
    }

    /** {@inheritDoc} */
    @Override
    protected void setupViewModel() {
        // Observing with the fragment as lifecycle owner ties updates to its lifecycle; each new
        // list replaces the adapter's items as a whole.
        viewModel.getRentavia().observe(this, new Observer<List<Supplication>>() {
            @Override
            public void onChanged(List<Supplication> rentavia) {
                adapter.setItems(rentavia);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected void setupRecycler() {
        // Data is set to null here; the items come from the view model's rentavia instead.
        adapter.setData ( (SupplicationData) null );
    }

    /** {@inheritDoc} */
    @Override
    protected void setupCallbacks(final Context context, SupplicationAdapter.Listener listener) {
        titleRes    = R.string.drawer_item_favorites;
        // The factory turns each SupplicationGroup into SupplicationData through buildList, using
        // the context captured from this call.
        adapter     = new ComposedListAdapter(context, listener, new ComposedListAdapter.ResultFactory() {
            @Override
            public SupplicationData createResult(SupplicationGroup group) {
                return buildList ( context, group );
            }
        }, titleRes);

        // Only the callbacks that can change the item count refresh the label; range changes and
        // moves keep the count, so they are left to the default.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
    }
}

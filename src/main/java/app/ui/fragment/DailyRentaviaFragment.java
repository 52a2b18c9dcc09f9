/*
 * Shows the supplications of one category with counters, driven by fragment arguments and the view
 * model and adapter fields of SupplicationListFragment. readArguments fills titleId, catalog and
 * pendingScrollPosition. setupCallbacks derives listType from the item at playIndex and builds a
 * CounterAdapter, setupRecycler refreshes its data, and setupViewModel feeds the observed list to
 * setItems. catalog.getGroupId(0) is the key for loading, resetting and saving completed counts.
 * Pausing saves the day's completed count, and resuming restores the scroll position and resets
 * counters on a new day.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.rentavia.core.data.model.group.SupplicationData;
import core.app.data.local.db.entity.Supplication;
import app.quran.adapter.CounterAdapter;
import app.quran.adapter.SupplicationAdapter;
import app.rentavia.SupplicationCategory;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyRentaviaFragment extends SupplicationListFragment
{
    private int titleId;
    private int listType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Layout manager and adapter are attached here, after onCreateView has found the
        // RecyclerView.
        layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The scroll state read from the bundle is applied in onResume, once the layout manager
        // exists.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable("SCROLL_POSITION");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps titleId, listType and savedState across configuration changes,
        // and onCreate is not called again on re-creation.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.daily_supp_menu, menu);
        playMenuItem = menu.findItem(R.id.action_play);

        hideOptions = true;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_rentavia, container, false);

        recyclerView = view.findViewById(R.id.list_cards);

        bindViews(view);

        // Tells RecyclerView that adapter changes never alter its own size, so it skips
        // re-measuring itself on item updates.
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        MainActivity activity = (MainActivity) getActivity();
        switch (id)
        {
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            case R.id.action_reinit:
            // Without a catalog there is no group id to reset, so the item is consumed without
            // showing the dialog.
            if (catalog != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.reinit_counters_message)
                        .setPositiveButton(getResources().getString(R.string.dialog_preference_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // getGroupId(0) is the same key passed to
                                        // getRentavia and saveCompletedCount.
                                        viewModel.resetCounters(catalog.getGroupId(0));

                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_preference_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alert = builder.create();
                // Created here but shown through the host's showNotificationDialog rather than
                // with show().
                activity.showNotificationDialog(alert);
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        // Locale.US fixes the digits and separators, so the key is always a zero-padded
        // year-month-day string, whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String nowDate = format.format(new Date());

        // Saved under today's date before super.onPause, while catalog and the view model are
        // still in use.
        viewModel.saveCompletedCount(catalog.getGroupId(0), nowDate);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // savedState comes from the bundle in onActivityCreated or survives in the retained
        // instance; it is null on a first start.
        if (savedState != null)
        {
            layoutManager.onRestoreInstanceState(savedState);
        }

        setHasOptionsMenu(true);

        MainActivity hostActivity = (MainActivity) this.hostActivity;

        hostActivity.showUpArrow();

        this.hostActivity.setTitle(titleId);

        // Called on every resume, so counters are reset when the fragment comes back on a later
        // day.
        viewModel.resetCountersIfNewDay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            savedState = layoutManager.onSaveInstanceState();
        }

        // Written even when null, in which case getParcelable later returns null and onResume
        // skips the restore.
        outState.putParcelable("SCROLL_POSITION", savedState);
    }

    @Override
    int getSupplicationType() {
        // Returns the list type read in setupCallbacks, and 0 before that has run.
        return listType;
    }

    @Override
    protected int getTitle() {
        return titleId;
    }

    @Override
    protected void setupViewModel() {
        viewModel.getRentavia(catalog.getGroupId(0)).observe(DailyRentaviaFragment.this, new Observer<List<Supplication>>() {
            @Override
            public void onChanged(List<Supplication> list) {
                setItems(list);
            }
        });
    }

    @Override
    protected void setupCallbacks(Context context, SupplicationAdapter.Listener listener) {
        readArguments();

        // Reads the list type of the item at playIndex, which pendingScrollPosition does not
        // change.
        listType = catalog.getItem(playIndex).getGroupId();

        SupplicationData data = buildListAt(context, catalog, playIndex);

        // The CounterAdapter gets the title and the listType derived above, along with the list
        // data built for playIndex.
        adapter = new CounterAdapter(context, listener, titleId, 0, data, listType);
    }

    @Override
    protected void setupRecycler() {
        if (catalog == null) {
            readArguments();
        }

        // Uses hostActivity as the context here, where setupCallbacks was given one by its caller.
        SupplicationData data = buildListAt(hostActivity, catalog, playIndex);

        adapter.setData(data);
    }

    // Reads title, category and position from the fragment arguments
    private void readArguments() {
        Bundle supplCardsArgs = getArguments();
        // Without arguments, titleId, catalog and pendingScrollPosition keep their earlier values,
        // which a retained instance may still hold.
        if (supplCardsArgs != null)
        {
            titleId = supplCardsArgs.getInt("RENTAVIA_TITLE_ID");
            catalog = (SupplicationCategory) supplCardsArgs.getSerializable("RENTAVIA_TYPE");
            pendingScrollPosition = supplCardsArgs.getInt("RENTAVIA_POS");
        }
    }
}

/*
 * Shows the user's own supplications in a list backed by EventViewModel, each row with a tap
 * counter and a popup for editing or deleting. onAttach builds the adapter and subscribes it to
 * the view model's live list, so the adapter exists before onCreateView attaches it to the
 * RecyclerView. onActivityCreated then gives that RecyclerView its layout manager. Counter taps,
 * resets, inserts, updates and deletes all go to the view model, and rows change again only when
 * the observed list reaches setItems. The toolbar menu offers a confirmed reset of all counters,
 * and each resume lets the view model reset counters it considers outdated.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.app.data.local.db.entity.CustomSupplication;
import app.util.AppUtils;
import app.viewmodel.EventViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.CustomSupplicationDetailsActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's own rentavia from EventViewModel. Adding and editing both go through
 * CustomSupplicationDetailsActivity with request code 51240, and onActivityResult turns its result
 * into an insert or an update.
 */
public class CustomRentaviaFragment extends HostedFragment
{
    /**
     * Kept as a field so onSaveInstanceState can store the scroll state; it stays null until
     * onActivityCreated, and while it is null nothing is saved.
     */
    private RecyclerView.LayoutManager layoutManager = null;

    /**
     * Created in onAttach, which runs before onCreateView hands it to the RecyclerView and before
     * any list update or activity result can reach it.
     */
    private CustomRentaviaAdapter adapter;
    private EventViewModel viewModel;
    private RecyclerView recyclerView;

    /**
     * Runs after onCreateView, so recyclerView is already bound. refreshHost runs first so that
     * hostActivity is current when it serves as the layout manager's context.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHost();
        layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the request code that both the add button and the popup's modify item use,
        // and only when an intent came back; a result with no intent changes nothing.
        if ((data != null) && (requestCode == 51240))
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String suppText = data.getStringExtra("CUSTOM_SUPP_TEXT");
                // A missing counter extra yields 0, which makes the item uncounted, because
                // onBindViewHolder hides the counter button when refCounter is 0.
                int suppCounter = data.getIntExtra("CUSTOM_SUPP_COUNTER", 0);
                // An id is only passed back when an existing supplication was edited
                if (data.hasExtra("CUSTOM_SUPP_ID")) {
                    // The item is looked up in the adapter's current list, so an id that is no
                    // longer in that list leaves everything unchanged.
                    int id = data.getIntExtra("CUSTOM_SUPP_ID", -1);
                    if (id != -1) {
                        CustomSupplication supplication = adapter.findById(id);
                        if (supplication != null)
                        {
                            // Both the reference count and the live count take the new value, so
                            // an edit restarts the countdown from the full count: an item saved
                            // with 5 while 2 taps remained shows 5 again.
                            supplication.text = suppText;
                            supplication.refCounter = suppCounter;
                            supplication.counter = suppCounter;
                            supplication.lastUpdateDate = "2000-01-01";
                            viewModel.updateEvent(supplication);
                        }
                    }
                } else {
                    // Without an id extra the result is a new supplication, filled with the same
                    // field values that an edit would set.
                    CustomSupplication supplication = new CustomSupplication();
                    supplication.text = suppText;
                    supplication.refCounter = suppCounter;
                    supplication.counter = suppCounter;
                    supplication.lastUpdateDate = "2000-01-01";
                    viewModel.insertEvent(supplication);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        adapter = new CustomRentaviaAdapter(context);

        // Scoped to this fragment, and the observer below is bound to the fragment's lifecycle, so
        // list updates stop once the fragment is destroyed.
        viewModel = ViewModelProviders.of(this).get(EventViewModel.class);

        viewModel.allEvents().observe(this, new Observer<List<CustomSupplication>>() {
            @Override
            public void onChanged(List<CustomSupplication> list) {
                // Each emission replaces the adapter's list wholesale, so findById and the popup
                // menu always work on the latest list delivered here.
                adapter.setItems(list);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.custom_supp_list_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.custom_rentavia_fragment, container, false);

        // refreshHost runs before the add button is wired because the click handler builds its
        // intent from hostActivity.
        refreshHost();

        recyclerView = root.findViewById(R.id.list_custom_rentavia);
        recyclerView.setAdapter(adapter);

        FloatingActionButton addSuppButton = root.findViewById(R.id.button_add_supp);
        addSuppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(hostActivity, CustomSupplicationDetailsActivity.class);
                // Started without extras, so the details activity returns no id and
                // onActivityResult inserts a new item.
                startActivityForResult(addIntent, 51240);
            }
        });

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // Asks for confirmation first: only the positive button resets every counter through
            // the view model, and the negative button just closes the dialog.
            case R.id.action_reinit:
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(R.string.reinit_counters_message)
                        .setPositiveButton(getResources().getString(R.string.dialog_preference_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        viewModel.resetCounters();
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

                builder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshHost();
        // Set on every resume, together with the title and up arrow, so the toolbar is restored
        // whenever this fragment becomes visible again.
        setHasOptionsMenu(true);

        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getString(R.string.custom_rentavia_title));

            ((MainActivity) hostActivity).showUpArrow();
        }

        // Runs on every resume; the view model decides which counters count as outdated.
        viewModel.resetCountersIfOutdated();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under LAYOUT_STATE only once the layout manager exists.
        if (layoutManager != null)
        {
            Parcelable listState = layoutManager.onSaveInstanceState();
            outState.putParcelable("LAYOUT_STATE", listState);
        }
    }

    class CustomRentaviaAdapter extends RecyclerView.Adapter<CustomRentaviaAdapter.SupplicationViewHolder>
    {
        /**
         * Starts empty, so getItemCount returns 0 until the first list arrives from the view
         * model.
         */
        private List<CustomSupplication> items = new ArrayList<>();
        private Typeface typeface = null;
        private int textSize;

        CustomRentaviaAdapter(Context context)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The stored size preference is an index into the text_sizes_values_keys array,
            // defaulting to index 0, the first entry; the value found there is applied in sp units
            // in onBindViewHolder.
            int sizeValue = preferences.getInt(context.getString(R.string.key_supplication_size_int), 0);
            textSize = context.getResources().getIntArray(R.array.text_sizes_values_keys)[sizeValue];

            // The font preference is stored as a string and parsed to an int, with "1" as the
            // default; a non-numeric stored value makes parseInt throw NumberFormatException.
            int fontType = Integer.parseInt(preferences.getString(
                    context.getString(R.string.key_supplication_font),
                    "1"));
            // A null typeface leaves the layout's default font, because the view holder applies
            // only a non-null one.
            typeface = AppUtils.loadFontOrNull(context, fontType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public SupplicationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.custom_supplication_layout, parent, false);
            return new SupplicationViewHolder(view);
        }

        /**
         * Linear search by database id over the current list; returns null when no item matches.
         */
        CustomSupplication findById(int id)
        {
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).id) == id)
                {
                    return items.get(i);
                }
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull SupplicationViewHolder holder, final int position) {
            final CustomSupplication currentSupplication = items.get(position);
            // Row numbers are 1-based positions, so position 0 shows 1.
            holder.numberView.setText(numberFormat.format(position + 1));
            holder.titleView.setText(currentSupplication.text);
            // A reference count of 0 means the item has no counter, so the button is hidden but
            // still takes its space in the row, since INVISIBLE is used rather than GONE.
            if (currentSupplication.refCounter == 0) {
                holder.counterButton.setVisibility(View.INVISIBLE);
            } else {
                // Visibility is set in both branches because view holders are recycled and may
                // come from a row of the other kind.
                holder.counterButton.setVisibility(View.VISIBLE);
                holder.counterButton.setText(numberFormat.format(currentSupplication.counter));
                holder.counterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps stop at zero. The button shows the new value at once, for example 3
                        // becomes 2, and the item's own count is lowered too, so a second tap
                        // before the observed list is refreshed counts on from there.
                        if (currentSupplication.counter > 0) {
                            int equivCount = currentSupplication.counter - 1;
                            holder.counterButton.setText(numberFormat.format(equivCount));
                            currentSupplication.counter = equivCount;
                            viewModel.updateCounter(currentSupplication.id, equivCount);
                        }
                    }
                });
            }

            // The tag carries the item's id to showPopupMenu, which looks the item up again
            // through findById.
            holder.menuButton.setTag(currentSupplication.id);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view);
                }
            });

            if (hostActivity != null) {
                TypedValue outRef = new TypedValue();
                hostActivity.getTheme().resolveAttribute(R.attr.rentavia_text_color, outRef, true);
                int primaryColor = outRef.data;
                // An alpha of 80 out of 255 dims the themed text colour. The title keeps full
                // colour when the item has no counter or still has taps left, and is dimmed once
                // its count reaches 0.
                int mutedColor = ColorUtils.setAlphaComponent(outRef.data, 80);
                // outRef is reused, so the primary colour has to be read from it before this
                // second resolve overwrites it.
                hostActivity.getTheme().resolveAttribute(R.attr.colorPrimaryOnClear, outRef, true);
                int mutedBgColor = ColorUtils.setAlphaComponent(outRef.data, 80);

                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                holder.titleView.setTextColor(((currentSupplication.refCounter == 0) ||
                        (currentSupplication.counter > 0)) ? primaryColor : mutedColor);

                // Uncounted items are skipped because their button is invisible. Otherwise the
                // button shows the full activated colour while taps remain and the same colour at
                // alpha 100 once the count is 0.
                if (currentSupplication.refCounter > 0) {
                    int primaryButtonColor = ContextCompat.getColor(hostActivity, R.color.supplicationButtonTextActivatedColor);
                    int mutedButtonColor = ColorUtils.setAlphaComponent(primaryButtonColor, 100);

                    holder.counterButton.setTextColor(
                            (currentSupplication.counter > 0) ? primaryButtonColor : mutedButtonColor);
                }
            }
        }

        private void showPopupMenu(View iv) {
            // The tag was set from an int id in onBindViewHolder, so the cast unboxes it back to
            // that id.
            final int id = (int) iv.getTag();
            final CustomSupplication supplication = adapter.findById(id);

            PopupMenu popup = new PopupMenu(hostActivity, iv);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_modify:
                            Intent modifyIntent = new Intent(hostActivity, CustomSupplicationDetailsActivity.class);
                            // The id extra marks this as an edit, so onActivityResult updates the
                            // existing item instead of inserting. The counter passed is
                            // refCounter, the full count, not the taps remaining.
                            modifyIntent.putExtra("CUSTOM_SUPP_ID", supplication.id);
                            modifyIntent.putExtra("CUSTOM_SUPP_TEXT", supplication.text);
                            modifyIntent.putExtra("CUSTOM_SUPP_COUNTER", supplication.refCounter);
                            startActivityForResult(modifyIntent, 51240);
                            return true;
                        case R.id.menu_delete:
                            // Deletion happens at once, with no confirmation; the row disappears
                            // when the observed list next arrives.
                            viewModel.deleteEvent(supplication);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popup.inflate(R.menu.custom_supp_context_menu);
            popup.show();
        }

        void setItems(List<CustomSupplication> otherItems)
        {
            // Keeps the delivered list reference and redraws every row, since no difference
            // between the old and new lists is computed.
            items = otherItems;
            notifyDataSetChanged();
        }

        public class SupplicationViewHolder extends RecyclerView.ViewHolder
        {
            TextView titleView;
            TextView numberView;
            Button counterButton;
            ImageView menuButton;

            SupplicationViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.text);
                counterButton = itemView.findViewById(R.id.supplication_counter);
                numberView = itemView.findViewById(R.id.supplication_number);
                menuButton = itemView.findViewById(R.id.supplication_menu);

                // Applied once per holder when it is created, as the typeface is the same for
                // every item.
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
            }
        }
    }
}

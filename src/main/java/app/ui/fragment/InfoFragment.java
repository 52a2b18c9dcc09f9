package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.AyaRow;

import app.util.AppUtils;
import app.viewmodel.NoteViewModel;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Info Fragment displays the bookmark, the favorites, the help notes and the juz list
 */
public class InfoFragment extends HostedFragment {

    private ExpandableListView listView;
    private SharedPreferences preferences;
    private List<String> groupTitles;
    private LinkedHashMap<String, List<ListItem>> itemsByGroup;
    private InfoListAdapter adapter;
    private Context context;
    // Surat names and format placeholders for the list labels
    private String[] suratArabicNames;
    private String ayaPlaceholder, juzPlaceholder, favoriteText, helpNotesTitle, bookmarkText, juzTitle;
    // The bookmarked aya as stored in the preferences
    private int bookmarkAya = -1;
    /**
     * These lists are replaced, not mutated, on every load. itemsByGroup always holds the current
     * ones.
     */
    private List<ListItem> bookmarkItems, favoriteItems, helpNoteItems, juzItems;
    private NoteViewModel viewModel;

    // Reads the bookmarked aya from the database
    private Aya loadBookmark() {
        // This runs a database query, so it is only called from LoadBookmarkTask's background
        // thread.
        return AppDatabase.getInstance(context).ayaDao().getAya(bookmarkAya);
    }

    /**
     * loads the Juz items
     */
    private void loadJuzItems() {
        juzItems = new ArrayList<>();
        // This runs on the LoadItemsTask background thread. It builds a new list that showJuzItems
        // later puts into the map on the main thread.
        List<AyaRow> juzList = AppDatabase.getInstance(context).ayaDao().getJuzStarts();
        for (int i = 0; i < juzList.size(); i++) {
            AyaRow aya = juzList.get(i);
            // Sura numbers are 1-based, so sura 1 reads index 0 of the names array. A number
            // outside 1 to the array length throws. The placeholder takes juz number, sura name
            // and aya number, in that order.
            juzItems.add(new ListItem(aya.aya, aya.surat, String.format(juzPlaceholder, numberFormat.format(aya.juz), suratArabicNames[aya.surat - 1], numberFormat.format(aya.aya))));
        }
    }

    /**
     * Refreshes the bookmark
     */
    private void refreshBookmark() {
        // The task runs only when the stored value differs from the last one read. This call is
        // made from both onCreateView and onResume, and the second call usually finds no change
        // and skips the reload. With no stored bookmark both values are -1, so no task runs and
        // the bookmark group stays empty.
        int previousAya = bookmarkAya;
        bookmarkAya = preferences.getInt("BOOKMARK_AYA", -1);
        if (previousAya != bookmarkAya) {
            new LoadBookmarkTask(this).execute();
        }
    }

    /**
     * Shows the Juz list and notifies the adapter
     */
    private void showJuzItems() {
        // loadJuzItems replaced the juzItems object, so the map entry must point to the new list.
        itemsByGroup.put(juzTitle, juzItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Executed when the fragment is attached
     *
     * @param context the current context
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ayaPlaceholder = getString(R.string.surat_aya_placeholder);
        juzPlaceholder = getString(R.string.juz_surat_number_placeholder);
        favoriteText = getString(R.string.favorite_text);
        helpNotesTitle = getString(R.string.help_notes_title);
        bookmarkText = getString(R.string.bookmark_text);
        juzTitle = getString(R.string.juz);
        suratArabicNames = context.getResources().getStringArray(R.array.surat_arabic_names);
        itemsByGroup = new LinkedHashMap<>();
        favoriteItems = new ArrayList<>();
        bookmarkItems = new ArrayList<>();
        helpNoteItems = new ArrayList<>();
        juzItems = new ArrayList<>();
        itemsByGroup.put(bookmarkText, bookmarkItems);
        itemsByGroup.put(favoriteText, favoriteItems);
        itemsByGroup.put(helpNotesTitle, helpNoteItems);
        itemsByGroup.put(juzTitle, juzItems);
        // The titles are copied from the keys of a LinkedHashMap, so the group order is bookmark,
        // favorites, help notes, juz. Adapter positions index into this list. Later puts for an
        // existing key replace only the value and keep this order. If two titles have the same
        // text, the second put overwrites the first and one group is lost.
        groupTitles = new ArrayList<>(itemsByGroup.keySet());
        // The adapter keeps the same map and title list, not copies. Any later put on itemsByGroup
        // is what it shows after notifyDataSetChanged.
        adapter = new InfoListAdapter(context, groupTitles, itemsByGroup);

        // Favorites and help notes
        viewModel = ViewModelProviders.of(this).get(NoteViewModel.class);
        // The fragment is the lifecycle owner here, so LiveData delivers changes only while it is
        // at least started.
        viewModel.getBookmarks().observe(this, new Observer<List<Aya>>() {
            @Override
            public void onChanged(@Nullable List<Aya> notes) {
                favoriteItems = new ArrayList<>();
                helpNoteItems = new ArrayList<>();

                for (int i = 0; i < notes.size(); i++) {
                    Aya aya = notes.get(i);
                    // An aya can be both a favorite and have a help note, and then it appears in
                    // both groups.
                    if (aya.favorite == 1) {
                        favoriteItems.add(new ListItem(aya.ayaNumber, aya.suratNumber, formatBookmark(aya)));
                    }
                    if (aya.note != null) {
                        helpNoteItems.add(new ListItem(aya.ayaNumber, aya.suratNumber, formatBookmark(aya)));
                    }
                }
                // The bookmark group is loaded separately
                itemsByGroup.put(favoriteText, favoriteItems);
                itemsByGroup.put(helpNotesTitle, helpNoteItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Called when the view must be created
     *
     * @param inflater           inflater to bound the layout
     * @param container          the layout container
     * @param savedInstanceState the saved state, if any
     * @return the bounded view
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        refreshHost();
        View view = inflater.inflate(R.layout.info_quran_fragment, container, false);
        // This mirrors the whole inflated layout horizontally, including every child view.
        view.setRotationY(180.0f);
        listView = view.findViewById(R.id.info_data);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The item is looked up through the same title and map as the adapter, so it
                // matches the row that was clicked.
                openItem(itemsByGroup.get(groupTitles.get(groupPosition)).get(childPosition));
                // Returning false leaves the click unconsumed, so the list's default child click
                // handling still runs.
                return false;
            }
        });
        refreshBookmark();
        new LoadItemsTask(this).execute();
        return view;
    }

    /**
     * Called when the fragment gets displayed (after created)
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBookmark();
    }

    /**
     * Shows the bookmark
     *
     * @param bookmark the found bookmark, or null
     */
    private void showBookmark(Aya bookmark) {
        // This is a new list rather than a cleared one. The map entry is replaced below, so an
        // empty result leaves the group with no children.
        bookmarkItems = new ArrayList<>();
        if (bookmark != null) {
            bookmarkItems.add(new ListItem(bookmark.ayaNumber, bookmark.suratNumber, formatBookmark(bookmark)));
        }
        itemsByGroup.put(bookmarkText, bookmarkItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the aya of a given list item
     *
     * @param listItem the selected list item with aya and sura number
     */
    private void openItem(ListItem listItem) {
        Intent intent = AppUtils.createAyaDetailIntent(context, listItem.suraNumber, listItem.ayaNumber);
        // setFlags replaces any flags already on the intent. REORDER_TO_FRONT brings an existing
        // instance of the target activity forward instead of starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Formats an aya for display
     *
     * @param aya the aya entry read from DB
     * @return a formatted String for the given aya
     */
    private String formatBookmark(Aya aya) {
        // For example, sura 2 and aya 7 use the name at index 1 and the aya number formatted by
        // numberFormat.
        return String.format(ayaPlaceholder, suratArabicNames[aya.suratNumber - 1], numberFormat.format(aya.ayaNumber));
    }

    /**
     * Represents a list entry with the associated sura and aya number and the formatted label
     */
    private class ListItem {
        int suraNumber, ayaNumber;
        String label;

        /**
         * The order is aya first, then sura, which is the reverse of the field declaration. All
         * callers pass the values in this order.
         */
        ListItem(int ayaNumber, int suraNumber, String label) {
            this.ayaNumber = ayaNumber;
            this.suraNumber = suraNumber;
            this.label = label;
        }
    }

    /**
     * List adapter implementation for groups with sub-items
     */
    class InfoListAdapter extends BaseExpandableListAdapter {
        private HashMap<String, List<ListItem>> itemsByGroup;
        private List<String> groupTitles;
        private Context context;

        /**
         * Creates a new adapter instance
         *
         * @param context      the context
         * @param groupTitles  the items group titles
         * @param itemsByGroup the items grouped by title
         */
        InfoListAdapter(Context context, List<String> groupTitles, HashMap<String, List<ListItem>> itemsByGroup) {
            this.context = context;
            this.groupTitles = groupTitles;
            this.itemsByGroup = itemsByGroup;
        }

        /**
         * Returns the child list item bound to its view
         *
         * @param groupPosition the group index of the child
         * @param childPosition the position in the group of the child
         * @param isLastChild   whether it's the last child
         * @param convertView   the result view (can be null)
         * @param parent        the parent layout
         * @return the child layout with bound data
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final String expandedListText = getChild(groupPosition, childPosition).label;
            if (convertView == null) {
                // The layout is inflated without a parent, so its root layout params are not
                // applied from a parent.
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.expandable_list_item, null);
            }
            TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
            expandedListTextView.setText(expandedListText);
            return convertView;
        }

        /**
         * Returns the number of children of a given group
         *
         * @param groupPosition the group index
         * @return the number of children in the given group
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Every title must have a list in the map, or this throws. onAttach puts one for each
            // title.
            return itemsByGroup.get(groupTitles.get(groupPosition)).size();
        }

        /**
         * Returns the number of groups
         *
         * @return the number of groups (=size of titles)
         */
        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        /**
         * Returns the group list item bound to its view
         *
         * @param groupPosition the group index
         * @param isExpanded    whether the group is expanded
         * @param convertView   the result view (can be null)
         * @param parent        the parent layout
         * @return the group layout with bound data
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String listTitle = getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.expandable_list_group, null);
            }
            TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
            listTitleTextView.setText(listTitle);
            return convertView;
        }

        /**
         * Returns an item from a group
         *
         * @param groupPosition is the group index
         * @param childPosition is the child item index in the group
         * @return the item with all bound data
         */
        @Override
        public ListItem getChild(int groupPosition, int childPosition) {
            return this.itemsByGroup.get(this.groupTitles.get(groupPosition)).get(childPosition);
        }

        /**
         * Returns the list title at a given position
         *
         * @param groupPosition is the group title index
         * @return the list title
         */
        @Override
        public String getGroup(int groupPosition) {
            return this.groupTitles.get(groupPosition);
        }

        /**
         * Returns the item row id
         *
         * @param groupPosition the group index
         * @param childPosition the position in the group
         * @return the row id
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are positions, which change when lists are replaced. This is why hasStableIds
            // returns false.
            return childPosition;
        }

        /**
         * Returns the group id
         *
         * @param groupPosition the group index
         * @return the row id
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Checks if group ids are fixed
         *
         * @return true if these are fixed
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Checks if a given child is selectable
         *
         * @param groupPosition the group index
         * @param childPosition the position in the group
         * @return true if the child is selectable
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * loads the juz items and displays them
     */
    private static class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<InfoFragment> viewRef;

        /**
         * Creates a new LoadItemsTask instance
         *
         * @param fragment the info fragment
         */
        LoadItemsTask(InfoFragment fragment) {
            this.viewRef = new WeakReference<>(fragment);
        }

        /**
         * Performs the task in background
         *
         * @param voids not used
         * @return true if the items were loaded, null if the fragment is gone
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (viewRef.get() != null) {
                viewRef.get().loadJuzItems();
                return true;
            } else {
                // A null result tells onPostExecute to skip showing the items.
                return null;
            }
        }

        /**
         * Performs when task completed. Shows the juz items
         *
         * @param isSuccess whether the task succeeded
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // isSuccess is null when the fragment was gone during loading. It is checked before
            // unboxing to avoid a NullPointerException.
            if (viewRef.get() != null && isSuccess != null && isSuccess) {
                viewRef.get().showJuzItems();
            }
        }
    }

    /**
     * Loads the current bookmark and displays it
     */
    private static class LoadBookmarkTask extends AsyncTask<Void, Void, Aya> {
        private WeakReference<InfoFragment> viewRef;

        /**
         * Creates a new LoadBookmarkTask instance
         *
         * @param fragment the info fragment
         */
        LoadBookmarkTask(InfoFragment fragment) {
            this.viewRef = new WeakReference<>(fragment);
        }

        /**
         * Performs the task in background.
         * Reads the bookmarked aya from the database
         *
         * @param voids not used
         * @return the bookmark, or null if there is none
         */
        @Override
        protected Aya doInBackground(Void... voids) {
            InfoFragment fragment = viewRef.get();
            return fragment != null ? fragment.loadBookmark() : null;
        }

        /**
         * Performs when task completed. Updating the bookmark info
         *
         * @param bookmark the found bookmark
         */
        @Override
        protected void onPostExecute(Aya bookmark) {
            InfoFragment fragment = viewRef.get();
            if (fragment != null) {
                fragment.showBookmark(bookmark);
            }
        }
    }
}

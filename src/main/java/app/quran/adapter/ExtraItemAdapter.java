/*
 * Feeds an AdapterView from a list of ListItem rows plus an optional bottom row appended after
 * them, and an optional top row that getItem returns only for the position equal to getCount().
 * getCount and getItem together define which row sits at each position. getView, getDropDownView
 * and isEnabled resolve their row through getItem or bottomItem, and bindItem then writes the
 * title, enabled state and optional subtitle into the standard text1 and text2 views. The closed
 * view reuses its recycled view and follows showSubtitle, while the drop-down view always inflates
 * a fresh row and always shows the subtitle.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.util.ListItem;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.List;

public class ExtraItemAdapter extends ArrayAdapter<ListItem> {
    /**
     * Layout for the closed view in getView; it must contain android.R.id.text1 and may contain
     * text2.
     */
    @LayoutRes
    private int itemLayout = R.layout.twin_text_item;
    @LayoutRes
    private int dropDownLayout = R.layout.twin_text_dropdown_item;
    /**
     * Returned by getItem and bound by getView only for the position equal to getCount(), one past
     * the counted rows.
     */
    private ListItem topItem;
    private ListItem bottomItem;
    private boolean showSubtitle = false;
    private final LayoutInflater inflater;

    /**
     * Returning false makes the list ask isEnabled for each position, so the enabled flag of each
     * ListItem decides whether that row can be chosen.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public ExtraItemAdapter(Context context, List<ListItem> list, ListItem listItem) {
        super(context, R.layout.twin_text_item, list);
        this.bottomItem = listItem;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Throws IllegalArgumentException when the view is null; text2 is optional, so a layout
     * without it shows only the title.
     */
    private View bindItem(View view, ListItem listItem, boolean withSubtitle) {
        if (view != null) {
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(listItem.getTitle());
            textView.setEnabled(listItem.isEnabled());
            TextView textView2 = view.findViewById(android.R.id.text2);
            if (textView2 != null) {
                if (withSubtitle) {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(listItem.getSubtitle());
                } else {
                    textView2.setVisibility(View.GONE);
                }
            }
            return view;
        }
        throw new IllegalArgumentException("The resource passed to constructor is not valid");
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: three list items plus a bottom item give a count of 4, and position 3 is the
        // bottom item.
        return count + (this.bottomItem == null ? 0 : 1);
    }

    @Override
    public View getDropDownView(int i, View view, @NonNull ViewGroup viewGroup) {
        // Both branches inflate a new row and ignore the recycled view, and the drop-down always
        // shows the subtitle.
        if (this.bottomItem != null && i == getCount() - 1) {
            view = this.inflater.inflate(this.dropDownLayout, viewGroup, false);
            bindItem(view, this.bottomItem, true);
        } else {
            view = this.inflater.inflate(this.dropDownLayout, viewGroup, false);
            bindItem(view, getItem(i), true);
        }
        return view;
    }

    @Override
    @NonNull
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(this.itemLayout, viewGroup, false);
        }
        if (this.topItem == null || i != getCount()) {
            bindItem(view, getItem(i), this.showSubtitle);
        } else {
            bindItem(view, this.topItem, this.showSubtitle);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int i) {
        return getItem(i).isEnabled();
    }

    @Override
    public ListItem getItem(int i) {
        // Order matters: topItem is checked at getCount(), then bottomItem at the last counted
        // position, and every other position goes to the wrapped list.
        if (this.topItem != null && i == getCount()) {
            return this.topItem;
        }
        if (this.bottomItem == null || i != getCount() - 1) {
            return super.getItem(i);
        }
        return this.bottomItem;
    }

    /**
     * Does not notify the adapter, so the changed count shows on the next refresh.
     */
    public void setBottomItem(ListItem listItem) {
        this.bottomItem = listItem;
    }

    public void setTopItem(ListItem listItem) {
        this.topItem = listItem;
    }

    public boolean hasBottomItem() {
        return this.bottomItem != null;
    }

    public boolean isShowSubtitle() {
        return this.showSubtitle;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        // Only a real change calls notifyDataSetChanged, so setting the same value again causes no
        // redraw.
        if (this.showSubtitle != showSubtitle) {
            this.showSubtitle = showSubtitle;
            notifyDataSetChanged();
        }
    }
}

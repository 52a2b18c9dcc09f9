/*
 * Fills a navigation drawer ListView with rows that each have a title and an icon, taken from a
 * title array and a parallel icon list. Each position maps to one of six row layouts: header,
 * footer or plain item, each with a checked variant chosen by membership in checkedPositions.
 * Apart from that layout choice, getView colours the title and icon from theme attributes
 * according to whether the ListView reports the row as checked, and it dims unchecked icons.
 */
package app.quran.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Arrays;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Six view type ids, 0 to 5. getViewTypeCount returns their count, and every value
     * getItemViewType returns lies in that range, as ListView recycling requires.
     */
    private static final int[] viewTypes = {0, 1, 2, 3, 4, 5};
    private static final int TYPE_HEADER = viewTypes[0];
    private static final int TYPE_ITEM = viewTypes[1];
    private static final int TYPE_FOOTER = viewTypes[2];
    private static final int TYPE_ITEM_CHECKED = viewTypes[3];
    private static final int TYPE_HEADER_CHECKED = viewTypes[4];
    private static final int TYPE_FOOTER_CHECKED = viewTypes[5];

    private Context context;

    private int headerLayout;
    private int defaultLayout;
    private int footerLayout;
    private int itemLayout;
    private int headerCheckedLayout;
    private int footerCheckedLayout;

    private List<Drawable> icons;
    private String[] titles;
    /**
     * Positions that get the checked layout variants; only getItemViewType reads this list.
     */
    private List<Integer> checkedPositions;
    private boolean boldText;

    class DrawerViewHolder {
        TextView title;
        ImageView icon;
    }

    public DrawerAdapter(Context context, int headerLayout, int footerLayout, int defaultLayout, int itemLayout,
                         int headerCheckedLayout, int footerCheckedLayout, String[] titles, List<Drawable> icons,
                         int iconIgnoreFromEnd, boolean boldText, List<Integer> checkedPositions) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.defaultLayout = defaultLayout;
        this.footerLayout = footerLayout;
        this.itemLayout = itemLayout;
        this.headerCheckedLayout = headerCheckedLayout;
        this.footerCheckedLayout = footerCheckedLayout;
        this.checkedPositions = checkedPositions;
        this.boldText = boldText;

        // Drops the last iconIgnoreFromEnd entries from both lists; for example, 12 titles with 2
        // ignored leave 10 rows, positions 0 to 9. Because getView indexes icons by position,
        // icons must have at least as many entries as the kept titles.
        if (iconIgnoreFromEnd == 0) {
            this.icons = icons;
            this.titles = titles;
        } else {
            // subList returns a view backed by the caller's list, while the titles are copied into
            // a new array.
            this.icons = icons.subList(0, icons.size() - iconIgnoreFromEnd);
            this.titles = Arrays.copyOfRange(titles, 0, titles.length - iconIgnoreFromEnd);
        }
    }

    /**
     * Returns the raw data of a resolved theme attribute. With reference resolution on, a colour
     * attribute yields its packed colour int.
     */
    private int resolveColor(int attribute) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attribute, typedValue, true);
        return typedValue.data;
    }

    private void setIconOpaque(ImageView imageView) {
        imageView.setAlpha(1.0f);
    }

    /**
     * Reads the themed drawerImageAlpha, or 1 (fully opaque) when the theme does not set it, and
     * recycles the TypedArray once the value is read.
     */
    private void setIconDimmed(ImageView imageView) {
        int[] attrs = new int[]{R.attr.drawerImageAlpha};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        float alpha = typedArray.getFloat(0, 1);
        typedArray.recycle();
        imageView.setAlpha(alpha);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        // Items are just their positions, and row data is read straight from titles and icons.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0 and 10 use the header layouts, 9 uses the footer layouts, and any other
        // position is a plain item. With fewer than 11 rows, position 10 never occurs.
        switch (position) {
            case 0:
            case 10:
                return checkedPositions.contains(position) ? TYPE_HEADER_CHECKED : TYPE_HEADER;
            case 9:
                return checkedPositions.contains(position) ? TYPE_FOOTER_CHECKED : TYPE_FOOTER;
            default:
                return checkedPositions.contains(position) ? TYPE_ITEM_CHECKED : TYPE_ITEM;
        }
    }

    public void setCheckedPositions(List<Integer> checkedPositions) {
        // Only swaps the list. Existing rows keep their layout until the ListView binds them
        // again, for example after notifyDataSetChanged.
        this.checkedPositions = checkedPositions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View rowView = convertView;

        // A recycled row already matches viewType, because ListView only passes back a convertView
        // of the same type.
        if (rowView == null) {

            if (viewType == TYPE_HEADER) {
                rowView = LayoutInflater.from(context).inflate(headerLayout, null);
            } else if (viewType == TYPE_FOOTER) {
                rowView = LayoutInflater.from(context).inflate(footerLayout, null);
            } else if (viewType == TYPE_ITEM_CHECKED) {
                // Plain unchecked items fall through to defaultLayout, and itemLayout serves only
                // the checked item type.
                rowView = LayoutInflater.from(context).inflate(itemLayout, null);
            } else if (viewType == TYPE_HEADER_CHECKED) {
                rowView = LayoutInflater.from(context).inflate(headerCheckedLayout, null);
            } else if (viewType == TYPE_FOOTER_CHECKED) {
                rowView = LayoutInflater.from(context).inflate(footerCheckedLayout, null);
            } else {
                rowView = LayoutInflater.from(context).inflate(defaultLayout, null);
            }
        }

        // A fresh holder is built on every call and never stored, so both view lookups run on each
        // bind.
        DrawerViewHolder drawerViewHolder = new DrawerViewHolder();
        drawerViewHolder.title = rowView.findViewById(R.id.title_item_drawer);
        drawerViewHolder.icon = rowView.findViewById(R.id.image_item_drawer);
        drawerViewHolder.title.setText(titles[position]);
        drawerViewHolder.title.setTypeface(drawerViewHolder.title.getTypeface(), boldText ? Typeface.BOLD : Typeface.NORMAL);

        // parent must be a ListView, or this cast fails.
        ListView listView = (ListView) parent;

        // Colour follows the ListView's own checked state, not checkedPositions, so a row can use
        // a checked layout and still be coloured as unchecked.
        if (listView.isItemChecked(position)) {

            // Checked icons are tinted with the pressed text colour at full alpha. Unchecked icons
            // get the normal text colour and the themed dimmed alpha.
            int pressedItemTextColor = resolveColor(R.attr.drawerPressedItemTextColor);

            drawerViewHolder.title.setTextColor(pressedItemTextColor);
            drawerViewHolder.icon.setImageDrawable(icons.get(position));
            drawerViewHolder.icon.setColorFilter(pressedItemTextColor);
            setIconOpaque(drawerViewHolder.icon);
        } else {
            int itemTextColor = resolveColor(R.attr.drawerItemTextColor);

            drawerViewHolder.title.setTextColor(itemTextColor);
            drawerViewHolder.icon.setImageDrawable(icons.get(position));
            drawerViewHolder.icon.setColorFilter(itemTextColor);
            setIconDimmed(drawerViewHolder.icon);
        }

        return rowView;
    }

}

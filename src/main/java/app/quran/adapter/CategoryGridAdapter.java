/*
 * Backs a grid of supplication categories, one card per category showing its icon, title and an
 * optional daily label. The constructor keeps the full array as allItems and the shown array as
 * items. The filter always searches allItems, and publishResults swaps items, so getCount,
 * getItem, getView and onClick all read the filtered set. Each card stores its position as a tag,
 * and onClick reads it back from items to pick a navigation target. Icons come from the shared
 * ImageLoader cache first and fall back to loadBitmap on a miss.
 */
package app.quran.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import app.rentavia.SupplicationCategory;
import app.rentavia.core.data.model.group.DefaultGroup;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.Navigator;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

  /**
   * Must be a MainActivity, since onClick casts it to reach the fragment manager and the drawer.
   */
  private Context context;
  /**
   * Currently shown categories; each filter run replaces this array and never changes it in place.
   */
  private Object[] items;
  /**
   * Unfiltered source that every filter run starts from, so narrowing and then widening the query
   * brings dropped entries back.
   */
  private Object[] allItems;
  private Resources resources;
  private ImageLoader imageCache;

  public CategoryGridAdapter(Context context, SupplicationCategory[] categories,
                             ImageLoader imageCache) {
    this.context = context;
    items = categories;
    allItems = categories;
    resources = context.getResources();
    this.imageCache = imageCache;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A blank query restores every category, including hidden ones that a typed query would
        // leave out.
        if (AppUtils.isBlank(constraint)) {
          results.values = allItems;
          results.count = allItems.length;
        } else {
          // Diacritics are stripped from both the query and each title, so a query typed without
          // marks still matches a marked title.
          String typedText = AppUtils.removeDiacritics(constraint.toString().trim());
          List<Object> filteredItems = new ArrayList<>();
          for (Object object : allItems) {
            SupplicationCategory category = (SupplicationCategory) object;

            // Hidden categories never appear in the results of a typed search.
            if (category.isHidden()) {
              continue;
            }

            String categoryTitle = AppUtils.removeDiacritics(
                resources.getString(category.getTitleRes()));

            // Matching is a plain substring test on the stripped title, and the contains check
            // keeps an entry from being added twice.
            if (!filteredItems.contains(object) && categoryTitle.contains(typedText)) {
              filteredItems.add(category);
            }
          }
          results.values = filteredItems.toArray();
          results.count = filteredItems.size();
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // An empty result gets a fresh empty array instead of the results value, so getCount
        // returns 0.
        if (results.count == 0) {
          items = new SupplicationCategory[0];
        } else {
          items = (Object[]) results.values;
        }
        notifyDataSetChanged();
      }
    };
  }

  @Override
  public SupplicationCategory getItem(int position) {
    return (SupplicationCategory) items[position];
  }

  @Override
  public int getViewTypeCount() {
    // Must equal the number of distinct values getItemViewType returns, which are 0 and 1.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 marks a visible category whose first sub-item is a DefaultGroup, and every other
    // category is type 1. Only the first sub-item is inspected.
    SupplicationCategory category = (SupplicationCategory) items[position];

    if (category.isHidden()) {
      return 1;
    }

    Object[] subItems = category.getItems();

    if (subItems[0] instanceof DefaultGroup) {
      return 0;
    }

    return 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    int type = getItemViewType(position);

    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(R.layout.grid_item,
          parent, false);
    } else {
      view = convertView;
    }

    TextView dailyTextView = view.findViewById(R.id.grid_card_view_daily_text);

    if (type == 1) {
      // only categories made of default groups show the daily text
      dailyTextView.setVisibility(View.GONE);
    } else {
      dailyTextView.setVisibility(View.VISIBLE);
    }

    CardView cardView = view.findViewById(R.id.grid_card_view);
    // The position tag is the only link from a clicked card back to its category, so it is reset
    // on every bind of a recycled view.
    cardView.setTag(position);
    TextView tv = view.findViewById(R.id.grid_card_view_text);

    int imageResId = ((SupplicationCategory) items[position]).getIconRes();
    ImageView imgView = view.findViewById(R.id.grid_card_view_image);

    // Cache hits are set at once, and misses go through loadImage.
    BitmapDrawable cachedBitmap = imageCache.getFromCache(String.valueOf(imageResId));

    if (cachedBitmap != null) {
      imgView.setImageBitmap(cachedBitmap.getBitmap());
    } else {
      loadImage(imageResId, imgView);
    }

    String title = SupplicationCategory.getTitle(
        (SupplicationCategory) items[position], resources);

    tv.setText(title);

    cardView.setOnClickListener(this);

    return view;
  }

  private void loadImage(int imageId, ImageView imageView) {
    // A new load starts only when cancelPotentialLoad returns true for this view; otherwise
    // nothing is queued.
    if (ImageLoader.cancelPotentialLoad(imageId, imageView)) {
      imageCache.loadBitmap(resources, imageId, imageView);
    }
  }

  @Override
  public void onClick(View v) {

    FragmentManager fm = ((MainActivity)this.context).getSupportFragmentManager();

    switch (v.getId()) {
      case R.id.grid_card_view:
        // Reads the position stored by getView. It indexes the current filtered items, so a click
        // resolves against what is on screen.
        int position = (int) v.getTag();
        SupplicationCategory category = (SupplicationCategory) items[position];

        // Hidden custom categories open their own screen and other hidden ones open the drawer.
        // Visible categories with more than one sub-item open a section list, and a single-item
        // category goes straight to its rentavia at start index 0.
        if (category.isHidden()) {
          if (category.isCustom()) {
            Navigator.showCatRentavia(fm);
          } else {
            ((MainActivity)this.context).openDrawer();
          }
        } else if (category.getItems().length > 1) {
          Navigator.showSupplicationSection(category, fm);
        } else {
          Navigator.showRentavia(category, fm, "CatRentaviaFragment", 0);
        }
        break;
    }
  }
}

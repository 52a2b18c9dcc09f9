/*
 * Supplies one detail fragment per supplication to a ViewPager. Each fragment gets its text,
 * audio, ids and styling through arguments, plus a provider that returns the page's Supplication.
 * For favourites, setItems assembles the parallel lists item by item from each group's data;
 * otherwise it loads one category's data for the period. It then sets the title through the
 * PagerHost and refreshes every live fragment, giving the host's selected page a pause icon and
 * the rest play icons.
 */
package app.quran.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.rentavia.SupplicationCategory;
import core.app.data.local.db.entity.Supplication;
import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.ui.fragment.SupplicationDetailFragment;
import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager over one list of rentavia. The parallel lists (texts, audios, favs, ids, typeTexts,
 * references) are indexed by page position, so setItems must run before any page is built.
 */
public class SupplicationPagerAdapter extends FragmentPagerAdapter {

  private Context context;
  /**
   * Live fragments by position, added in instantiateItem and removed in destroyItem, so
   * notifyDataSetChanged and getFragment reach only pages that exist.
   */
  private SparseArray<SupplicationDetailFragment> fragments;
  private List<Supplication> items;
  private ArrayList<String> texts;
  private ArrayList<String> audios;
  private ArrayList<Integer> favs;
  private ArrayList<Integer> ids;
  private ArrayList<String> typeTexts;
  private ArrayList<String> references;
  private boolean daily;
  private boolean favorite;
  private int groupId;
  private int groupIndex;
  private int playDrawableId;
  private int pauseDrawableId;
  private int arabicSize;
  private int textColor;
  private int primaryColor;
  private String title;
  private PagerHost host;
  private NumberFormat numberFormat;
  /**
   * Count of entries in ids, set by setItems and used for the total in the title.
   */
  private int total;

  public SupplicationPagerAdapter(Context context, @NonNull FragmentManager fragmentManager,
                                  PagerHost host, int playDrawableId, int pauseDrawableId,
                                  int arabicSize, int textColor, int primaryColor,
                                  boolean daily, boolean favorite, int groupId, int groupIndex,
                                  String title) {
    super(fragmentManager);
    this.context = context;
    fragments = new SparseArray<>();
    items = new ArrayList<>();
    this.daily = daily;
    this.favorite = favorite;
    this.groupId = groupId;
    this.groupIndex = groupIndex;
    this.playDrawableId = playDrawableId;
    this.pauseDrawableId = pauseDrawableId;
    this.arabicSize = arabicSize;
    this.textColor = textColor;
    this.primaryColor = primaryColor;
    this.title = title;
    this.host = host;
    numberFormat = NumberFormat.getInstance();
  }

  @Override
  @NonNull
  public SupplicationDetailFragment getItem(int position) {
    // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
    // position. The position indexes the parallel lists, and SUPP_NUMBER is 1-based, so page 0 is
    // number 1.
    SupplicationDetailFragment item = SupplicationDetailFragment.newInstance(position, provider);
    Bundle bundle = new Bundle();
    bundle.putString("SUPP_TEXT", texts.get(position));
    bundle.putInt("SUPP_NUMBER", position + 1);
    bundle.putInt("SUPP_FAV", favs.get(position));
    bundle.putInt("SUPP_ID", ids.get(position));
    bundle.putBoolean("SUPP_IS_FAV", favorite);
    bundle.putBoolean("SUPP_IS_DAILY", daily);
    bundle.putString("SUPP_TYPE_TEXT", typeTexts.get(position));
    bundle.putString("SUPP_AUDIO", audios.get(position));
    // References are optional, and an empty list leaves this key out of the arguments.
    if (!references.isEmpty()) {
      bundle.putString("SUPP_REFERENCE", references.get(position));
    }
    bundle.putInt("PLAY_DRAWABLE_ID", playDrawableId);
    bundle.putInt("PAUSE_DRAWABLE_ID", pauseDrawableId);
    bundle.putInt("SIZE_ARABIC", arabicSize);
    bundle.putInt("TEXT_COLOR", textColor);
    bundle.putInt("PRIMARY_COLOR", primaryColor);

    item.setArguments(bundle);

    return item;
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // super can return a fragment restored by the FragmentManager rather than a new one from
    // getItem, so colours and the provider are bound again on every instantiation.
    SupplicationDetailFragment fragment =
        (SupplicationDetailFragment) super.instantiateItem(container, position);

    fragment.applyColors(primaryColor, textColor, playDrawableId, pauseDrawableId);
    fragment.bindProvider(position, provider);

    fragments.put(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // Dropped here so the refresh loop and getFragment skip a page that is being torn down.
    fragments.remove(position);

    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    // The page count follows items while the pages read the parallel lists, so their lengths must
    // match.
    return items.size();
  }

  public SupplicationDetailFragment getFragment(int position) {
    return fragments.get(position);
  }

  /**
   * Returns null when items is empty; otherwise page must be a valid index into items.
   */
  private SupplicationDetailFragment.SupplicationProvider provider =
      page -> {
        if (items.size() > 0) {
          return items.get(page);
        }
        return null;
      };

  public ArrayList<String> getAudios() {
    return audios;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();

    // The selected page is read after the base notification. Each live fragment reloads, and only
    // that page shows the pause icon.
    int currentPage = host.getSelectedPage();

    for (int x = 0; x < fragments.size(); x++) {
      int position = fragments.keyAt(x);
      SupplicationDetailFragment fragment = fragments.valueAt(x);
      fragment.refresh();
      if (currentPage == position) {
        fragment.showPauseIcon();
      } else {
        fragment.showPlayIcon();
      }
    }
  }

  public void setItems(List<Supplication> rentavia) {
    items = rentavia;

    // Favourites mix groups, so the lists are built item by item. Otherwise the category's data
    // for groupIndex is loaded whole, and items is not used to build the lists.
    if (favorite) {
      buildLists();
    } else {
      SupplicationCategory supplicationCategory =
          SupplicationCategory.fromItemId(groupId);

      SupplicationData data = AppUtils.loadListDataForPeriod(
          context, supplicationCategory, groupIndex);

      texts = data.getTexts();
      audios = data.getAudios();
      favs = data.getFavs();
      ids = data.getIds();
      typeTexts = data.getTypeTexts();
      references = data.getReferences();
    }

    // total comes from ids rather than items; for example, 7 ids give a total of 7 in the title.
    total = ids.size();

    updateTitle();
    notifyDataSetChanged();
  }

  private void buildLists() {

    texts = new ArrayList<>();
    audios = new ArrayList<>();
    ids = new ArrayList<>();
    favs = new ArrayList<>();
    typeTexts = new ArrayList<>();
    references = new ArrayList<>();

    // The cache lives only for this call, so each group's data loads once per build; for example,
    // five favourites from two groups make two loadListData calls.
    SparseArray<SupplicationData> cache = new SparseArray<>();
    int rentavia = items.size();
    for (int i = 0; i < rentavia; i++) {

      Supplication supplication = items.get(i);
      int id = supplication.id;
      // The item's type is its group id, and its id is the index into that group's lists.
      int groupId = supplication.type;

      SupplicationGroup supplicationGroup =
          SupplicationCategory.fromItemId(groupId).findItemById(groupId);
      int key = supplicationGroup.getId();

      if (cache.indexOfKey(key) < 0) {
        SupplicationData result = AppUtils.loadListData(context, supplicationGroup);
        cache.put(key, result);
      }

      SupplicationData result = cache.get(key);

      ids.add(id);
      favs.add(groupId);
      texts.add(result.getTexts().get(id));
      audios.add(result.getAudios().get(id));
      typeTexts.add(result.getTypeTexts().get(id));

      // Groups with no references add null, so references stays parallel to the other lists.
      if (!result.getReferences().isEmpty()) {
        references.add(result.getReferences().get(id));
      } else {
        references.add(null);
      }
    }
  }

  public void updateTitle() {
    // Page numbers are 1-based and formatted with the default locale's NumberFormat, so their
    // digits follow the locale.
    String fancyCurrentPage = numberFormat.format(host.getCurrentPage() + 1);
    String fancyTotal = numberFormat.format(total);

    // A single page shows only the title. With more pages the format resource combines the title,
    // current page and total; for example, page index 2 of 5 passes 3 and 5.
    if (total > 1) {
      host.setTitle(String.format(
          context.getResources().getString(
              R.string.detail_supplication_title_format),
          title, fancyCurrentPage, fancyTotal));
    } else {
      host.setTitle(title);
    }
  }

  /**
   * Implemented by the screen that hosts the pager. getCurrentPage feeds the title, and
   * getSelectedPage decides which fragment shows the pause icon.
   */
  public interface PagerHost {
    int getCurrentPage();

    void setTitle(String title);

    int getSelectedPage();
  }

}

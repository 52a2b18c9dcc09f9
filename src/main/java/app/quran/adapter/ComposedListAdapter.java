/*
 * Merges supplications from several groups into one numbered list. Its getData assembles parallel
 * lists of text, audio, id, group, type text and reference. Each group's full data is built once
 * through the injected ResultFactory and kept in resultsByCategory under the group's id, and each
 * item's id then indexes into its group's lists. The assembled result is cached until prepareItems
 * or setData clears it.
 */
package app.quran.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import app.rentavia.SupplicationCategory;
import core.app.data.local.db.entity.Supplication;
import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.core.data.model.group.SupplicationGroup;

import java.util.ArrayList;

/**
 * Shows rentavia drawn from several groups as one numbered list.
 */
public class ComposedListAdapter extends SupplicationAdapter {

  /**
   * Per-group data keyed by group id, so items that share a group cause only one createResult
   * call.
   */
  private SparseArray<SupplicationData> resultsByCategory;
  private ResultFactory resultFactory;
  private SupplicationData cachedResult = null;

  public interface ResultFactory {
    SupplicationData createResult(SupplicationGroup supplicationGroup);
  }

  public ComposedListAdapter(Context context, Listener listener,
                             ResultFactory resultFactory, int titleRes) {
    super(context, listener, titleRes, 0, -1);
    this.resultFactory = resultFactory;
    resultsByCategory = new SparseArray<>();
    // Number labels are turned on for every row in this list.
    showNumbers = true;
  }

  @Override
  public void onBindViewHolder(SupplicationViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // The type label is forced visible after the base bind, whatever the superclass set.
    holder.typeView.setVisibility(View.VISIBLE);
  }

  @Override
  public SupplicationData getData() {
    if (cachedResult == null) {

      int rentavia = items.size();
      ArrayList<String> texts = new ArrayList<>();
      ArrayList<String> audios = new ArrayList<>();
      ArrayList<Integer> ids = new ArrayList<>();
      ArrayList<Integer> favs = new ArrayList<>();
      ArrayList<String> typeTexts = new ArrayList<>();
      ArrayList<String> references = new ArrayList<>();

      for (int i = 0; i < rentavia; i++) {

        Supplication supplication = items.get(i);
        int id = supplication.id;
        int groupId = supplication.type;

        SupplicationCategory category = SupplicationCategory.fromItemId(groupId);
        // Items whose group id maps to no category are left out, so the lists can be shorter than
        // items.
        if (category == null) {
          continue;
        }
        SupplicationGroup supplicationGroup = category.findItemById(groupId);
        int key = supplicationGroup.getId();

        if (resultsByCategory.indexOfKey(key) < 0) {
          SupplicationData result = resultFactory.createResult(supplicationGroup);
          resultsByCategory.put(key, result);
        }

        ids.add(id);
        favs.add(groupId);
        // The supplication id is used as an index into its group's lists; for example, id 3 reads
        // element 3 of that group's texts.
        texts.add(resultsByCategory.get(key).getTexts().get(id));
        audios.add(resultsByCategory.get(key).getAudios().get(id));
        typeTexts.add(resultsByCategory.get(key).getTypeTexts().get(id));

        // Groups without references add null, which keeps references the same length as the other
        // lists.
        if (!resultsByCategory.get(key).getReferences().isEmpty()) {
          references.add(resultsByCategory.get(key).getReferences().get(id));
        } else {
          references.add(null);
        }
      }

      cachedResult = new SupplicationData(texts, audios, ids, favs, typeTexts, references);
    }

    return cachedResult;
  }

  @Override
  void prepareItems() {
    cachedResult = null;
  }

  @Override
  public void setData(SupplicationData data) {
    // The argument is not stored. Clearing both caches makes the next getData rebuild everything
    // from items.
    cachedResult = null;
    resultsByCategory = new SparseArray<>();
  }
}

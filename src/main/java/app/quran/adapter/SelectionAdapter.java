/*
 * Reuses the SupplicationAdapter base but keeps its own SupplicationData, set at construction and
 * read back by getData. prepareItems does nothing here, and setData only replaces the field
 * without any redraw.
 */
package app.quran.adapter;

import android.content.Context;

import app.rentavia.core.data.model.group.SupplicationData;

public class SelectionAdapter extends SupplicationAdapter {
    private SupplicationData data;

    public SelectionAdapter(Context context, Listener listener, int titleRes, int groupIndex, SupplicationData data, int listId) {
        super(context, listener, titleRes, groupIndex, listId);
        this.data = data;
    }

    @Override
    void prepareItems() {
    }

    @Override
    public void setData(SupplicationData supplicationData) {
        this.data = supplicationData;
    }

    @Override
    public SupplicationData getData() {
        return this.data;
    }
}

package app.quran.adapter;

import android.content.Context;

import app.rentavia.core.data.model.group.SupplicationData;

/**
 * Supplication adapter that keeps its SupplicationData itself. prepareItems does nothing here.
 */
public class SelectionAdapter extends SupplicationAdapter {
    private SupplicationData callback;

    public SelectionAdapter(Context context, Listener listener, int h, int y, SupplicationData callback, int headerHeight) {
        super(context, listener, h, y, headerHeight);
        this.callback = callback;
    }

    @Override
    void prepareItems() {
    }

    /**
     * Only stores the data and does not notify, so the caller has to refresh the view.
     */
    @Override
    public void setData(SupplicationData supplicationData) {
        this.callback = supplicationData;
    }

    @Override
    public SupplicationData getData() {
        return this.callback;
    }
}

/*
 * Shows each supplication with a counter button that counts down on tap. Binding writes the
 * current count in the locale's digits and dims rows that are already at zero. Each tap lowers the
 * item's count by one, reports it through the listener and records the item's id once it reaches
 * zero. The constructor seeds that zero set from its starting items, so the finish toast appears
 * when every item in the list has reached zero.
 */
package app.quran.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.rentavia.core.data.model.group.SupplicationData;
import core.app.data.local.db.entity.Supplication;
import app.util.AppUtils;
import app.util.ViewHolderUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;

public class CounterAdapter extends SelectionAdapter {
    private int activeTextColor;
    private int dimmedCounterColor;
    private NumberFormat numberFormat;

    /**
     * Keyed by item id, not by adapter position, and every stored value is 0; only its size is
     * read. Because put replaces an existing key, the same id reaching zero twice does not grow
     * it.
     */
    private SparseIntArray zeroCountPositions;

    public CounterAdapter(Context context, Listener listener, int titleRes, int groupIndex,
                          SupplicationData data, int listId) {
        super(context, listener, titleRes, groupIndex, data, listId);

        this.activeTextColor =
                ContextCompat.getColor(context, R.color.supplicationButtonTextActivatedColor);

        // A copy of the active counter color at alpha 100 of 255, used for buttons whose count is
        // zero.
        this.dimmedCounterColor =
                ColorUtils.setAlphaComponent(this.activeTextColor, 100);
        ColorUtils.setAlphaComponent(this.defaultIconColor, 100);

        this.zeroCountPositions = new SparseIntArray();
        // Records items that are already at zero before any tap. For example, with 5 items of
        // which 2 start at 0, the set begins with 2 ids, and three more items reaching zero
        // trigger the finish toast.
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).number == 0) {
                this.zeroCountPositions.append(this.items.get(i).id, 0);
            }
        }

        this.showCounters = true;
        numberFormat = NumberFormat.getInstance();
    }

    @NonNull
    @Override
    public SupplicationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CounterViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.card_counter_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SupplicationViewHolder holder, int i) {
        // The base binding runs first, so the colors set below are the last ones applied to the
        // row.
        super.onBindViewHolder(holder, i);

        CounterViewHolder counterViewHolder = (CounterViewHolder) holder;
        // setup counter button
        int counter = items.get(i).number;

        counterViewHolder.counterButton.setText(numberFormat.format(counter));
        // A zero count dims both the text and the counter, and any other count restores full
        // colors. Both branches are needed because a recycled holder still carries the previous
        // row's colors.
        if (counter == 0) {
            counterViewHolder.textView.setTextColor(dimmedTextColor);
            counterViewHolder.counterButton.setTextColor(dimmedCounterColor);
        } else {
            counterViewHolder.textView.setTextColor(textColor);
            counterViewHolder.counterButton.setTextColor(activeTextColor);
        }
    }

    class CounterViewHolder extends SupplicationViewHolder {
        Button counterButton;

        CounterViewHolder(View view) {
            super(view);
            counterButton = view.findViewById(R.id.supplication_counter);
            counterButton.setVisibility(View.VISIBLE);
            // Captured so the anonymous click listener can pass the holder; inside the listener,
            // this refers to the listener itself.
            CounterViewHolder holder = this;

            counterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ViewHolderUtils.getSafePosition(holder);
                    Supplication supplicationItem = items.get(position);
                    int counter = supplicationItem.number;
                    // A tap on a count of 0 does nothing, so counts never go below zero and the
                    // listener is not called.
                    if (counter > 0) {
                        int id = supplicationItem.id;
                        int type = supplicationItem.type;
                        int counterValue = counter - 1;
                        supplicationItem.number = counterValue;
                        // The item's count and the button text are lowered here, and the new value
                        // is passed to the listener. For example, a count of 3 shows 2 and reports
                        // 2.
                        counterButton.setText(numberFormat.format(counterValue));
                        if (listener != null) {
                            listener.onCounterChanged(id, type, counterValue);
                        }
                        if (counterValue == 0) {
                            zeroCountPositions.put(id, counterValue);
                            // The toast shows only when every item's id is in the zero set. For
                            // example, with 4 items, the fourth reaching zero makes the size 4,
                            // which equals getItemCount().
                            if (zeroCountPositions.size() == getItemCount()) {
                                Toast toast =
                                        Toast.makeText(context,
                                                AppUtils.getFinishMessage(resources),
                                                Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                }
            });
        }
    }
}

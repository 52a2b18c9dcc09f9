/*
 * Shows one row per name and value, each with minus and plus buttons that change an in-memory list
 * by one. Subclasses override getTitleRes, getNames, readValues and createResult. The list is only
 * handed back, never written to preferences here.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.List;

/**
 * Minute offsets of the six prayer times (key_manual_change_prayer, colon list). The values go back
 * on Back as ADJUSTMENT_STRING_CONCATENATION with RESULT_CANCELED, where SettingsFragment reads them.
 */
public class ManualAdjustmentActivity extends ChildActivity {

    /**
     * Offsets in row order. The click listeners and createResult share this list, so it must be
     * mutable.
     */
    List<Integer> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjustment_activity);
        setTitle(getTitleRes());
        values = readValues();
        List<String> names = getNames();
        LinearLayout rows = findViewById(R.id.adjustment_rows);
        // Rows are built for the smaller of the two sizes only. Six names and five values give
        // five rows, and stored values beyond the names go back in the result unchanged.
        for (int i = 0; i < Math.min(names.size(), values.size()); i++) {
            final int index = i;
            View row = getLayoutInflater().inflate(R.layout.adjustment_row, rows, false);
            ((TextView) row.findViewById(R.id.adjustment_name)).setText(names.get(i));
            final TextView valueView = row.findViewById(R.id.adjustment_value);
            valueView.setText(String.valueOf(values.get(i)));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both buttons and tells them apart by view id; for
                    // example, -2 becomes -1 on plus and -3 on minus.
                    values.set(index, values.get(index) + (v.getId() == R.id.adjustment_plus ? 1 : -1));
                    valueView.setText(String.valueOf(values.get(index)));
                }
            };
            row.findViewById(R.id.adjustment_minus).setOnClickListener(listener);
            row.findViewById(R.id.adjustment_plus).setOnClickListener(listener);
            rows.addView(row);
        }
    }

    int getTitleRes() {
        return R.string.title_manual_adjustment_activity;
    }

    List<String> getNames() {
        return AppUtils.getPrayerNames(getResources());
    }

    List<Integer> readValues() {
        return AppUtils.parseColonIntList(prefs.getString(getString(R.string.key_manual_change_prayer),
                getString(R.string.manual_adjs_default_value)));
    }

    Intent createResult() {
        return new Intent().putExtra("ADJUSTMENT_STRING_CONCATENATION", AppUtils.joinWithColon(values));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller gets the values with
        // RESULT_CANCELED. Up reaches here too, through ChildActivity.
        setResult(RESULT_CANCELED, createResult());
        super.onBackPressed();
    }
}

/*
 * Shows one row per TasbihColor value, labelled with its 1-based number and painted in that
 * colour. A tap writes the row position to the TASBIH_COLOR preference through the prefs inherited
 * from ChildActivity and closes the screen. Nothing is passed back through setResult, so readers
 * see the new value only through preferences.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.rentavia.TasbihColor;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;

/**
 * Lists the bead colours. A tap stores its index in TASBIH_COLOR (read by TasbihColor.fromIndex)
 * and closes; TasbihFragment re-applies the colours on return.
 */
public class TasbihColorChooserActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        setTitle(R.string.title_tasbih_color_chooser_activity);

        final TasbihColor[] colors = TasbihColor.values();
        String[] labels = new String[colors.length];
        // Labels are plain numbers formatted with NumberFormat, so they use the default locale's
        // digits; position 0 shows as 1.
        for (int i = 0; i < colors.length; i++) {
            labels[i] = NumberFormat.getInstance().format(i + 1);
        }
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Every view, recycled or new, is recoloured here, because convertView may still
                // carry another row's colour. Color.parseColor throws if getHexColor returns a
                // string it cannot parse.
                view.setBackgroundColor(Color.parseColor(colors[position].getHexColor()));
                view.setTextColor(Color.WHITE);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the position in values(), so reordering the enum changes
                // which colour an existing setting points to.
                prefs.edit().putInt("TASBIH_COLOR", position).apply();
                finish();
            }
        });
    }
}

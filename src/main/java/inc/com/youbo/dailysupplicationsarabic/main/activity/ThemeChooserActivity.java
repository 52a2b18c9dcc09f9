/*
 * Same list pattern as the bead colour chooser, but over ThemeDefinition values: each row shows
 * its 1-based number on the theme's primary colour resource. A tap stores nothing itself. It
 * returns the row position as THEME_PICKED with RESULT_OK, and the caller persists and applies it.
 * Leaving with back gives the default RESULT_CANCELED with no data.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.rentavia.ThemeDefinition;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;

/**
 * Lists the themes in their primary colour. A tap returns RESULT_OK with THEME_PICKED, the index
 * that ThemeDefinition.fromId reads.
 */
public class ThemeChooserActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        setTitle(R.string.title_theme_chooser_activity);

        final ThemeDefinition[] themes = ThemeDefinition.values();
        String[] labels = new String[themes.length];
        for (int i = 0; i < themes.length; i++) {
            // Labels are formatted in the default locale, so position 0 reads as 1 in that
            // locale's digits.
            labels[i] = NumberFormat.getInstance().format(i + 1);
        }
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The colour is a resource id resolved against the adapter's context, not a parsed
                // string. Views are recoloured on every call because recycled views keep their old
                // background.
                view.setBackgroundColor(ContextCompat.getColor(getContext(), themes[position].getPrimaryColorRes()));
                view.setTextColor(Color.WHITE);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into values(), so the enum order must stay the same for a
                // saved choice to map to the same theme.
                setResult(RESULT_OK, new Intent().putExtra("THEME_PICKED", position));
                finish();
            }
        });
    }
}

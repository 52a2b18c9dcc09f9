/*
 * Shows a read-only list of the names_of_allah string array, one simple_list_item_1 row per entry
 * in array order, with no click handling.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Lists the 99 names (drawer position 3).
 */
public class NamesActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        setTitle(R.string.title_names_activity);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.names_of_allah)));
    }
}

package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.util.LookupTable;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentsTest {

    @Test
    public void mushafPageListsTheSurahsAndOpensTheirFirstPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MushafFragment fragment = new MushafFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list_mushaf_surats);
        assertEquals(114, list.getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals((int) LookupTable.baseValues.get(3), started.getIntExtra("MUSHAF_PAGE_INTENT", -1));
    }
}

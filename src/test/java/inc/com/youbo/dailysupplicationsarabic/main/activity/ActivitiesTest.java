package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import inc.com.youbo.dailysupplicationsarabic.R;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new activities show their content and hand back the result their callers read.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // Skips first-run seeding in StartupActivity.onCreate.
        intent.putExtra("SHOULD_NOT_DOWNLOAD", true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void customSupplicationFormReturnsEditedValues() {
        CustomSupplicationDetailsActivity activity = start(CustomSupplicationDetailsActivity.class, new Intent()
                .putExtra("CUSTOM_SUPP_ID", 4).putExtra("CUSTOM_SUPP_TEXT", "text").putExtra("CUSTOM_SUPP_COUNTER", 3));
        ((EditText) activity.findViewById(R.id.custom_supp_counter)).setText("33");
        activity.findViewById(R.id.custom_supp_save).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4, result.getIntExtra("CUSTOM_SUPP_ID", -1));
        assertEquals("text", result.getStringExtra("CUSTOM_SUPP_TEXT"));
        assertEquals(33, result.getIntExtra("CUSTOM_SUPP_COUNTER", 0));
    }

    @Test
    public void suratNoteReturnsRemovedNote() {
        SuratNoteActivity activity = start(SuratNoteActivity.class, new Intent()
                .putExtra("AYA_ID", 1).putExtra("SURAT", "Al-Fatiha").putExtra("AYA_NOTE", "old")
                .putExtra("AYA_POS", 5).putExtra("AYA_NUMBER", 6));
        ((EditText) activity.findViewById(R.id.note_text)).setText("");
        activity.findViewById(R.id.note_save).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, result.getIntExtra("AYA_POS", -1));
        assertNull(result.getStringExtra("AYA_NOTE"));
    }

    @Test
    public void supplicationDetailShowsTheGroup() {
        // group 1 (morning) at index 0 of its category
        SupplicationDetailActivity activity = start(SupplicationDetailActivity.class, new Intent()
                .putExtra("DETAIL_SUPPLICATION_IS_DAILY", true).putExtra("DETAIL_SUPPLICATION_POSITION", 1)
                .putExtra("DETAIL_SUPPLICATION_TITLE", R.string.app_name).putExtra("DETAIL_SUPPLICATION_TYPE", 1)
                .putExtra("DETAIL_SUPPLICATION_INDEX", 0));
        assertTrue(activity.getTitle().toString().startsWith(activity.getString(R.string.app_name)));
        assertEquals(false, activity.isPlaying());
    }

    @Test
    public void mushafSuratOpensAtTheGivenPage() {
        // The page images load through Picasso, which takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MushafSuratActivity activity = start(MushafSuratActivity.class, new Intent().putExtra("MUSHAF_PAGE_INTENT", 50));
        assertEquals(49, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}

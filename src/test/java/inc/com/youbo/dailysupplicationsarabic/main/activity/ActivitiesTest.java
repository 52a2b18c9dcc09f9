package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.ui.fragment.CountryChooserFragment;
import app.ui.fragment.HelpFaqFragment;
import app.ui.fragment.SettingsFragment;

import inc.com.youbo.dailysupplicationsarabic.R;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
    public void imsakIftarReturnsOffsetsOnBack() {
        ImsakIftarActivity activity = start(ImsakIftarActivity.class, new Intent());
        LinearLayout rows = activity.findViewById(R.id.adjustment_rows);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.adjustment_plus).performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("11_0_", shadowOf(activity).getResultIntent()
                .getStringExtra("IMSAK_IFTAR_ADJUSTMENT_STRING_CONCATENATION"));
    }

    @Test
    public void manualAdjustmentShowsSixPrayers() {
        ManualAdjustmentActivity activity = start(ManualAdjustmentActivity.class, new Intent());
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.adjustment_rows)).getChildCount());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("ADJUSTMENT_STRING_CONCATENATION"));
    }

    @Test
    public void themeChooserReturnsPickedIndex() {
        ThemeChooserActivity activity = start(ThemeChooserActivity.class, new Intent());
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("THEME_PICKED", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tasbihColorChooserStoresIndex() {
        TasbihColorChooserActivity activity = start(TasbihColorChooserActivity.class, new Intent());
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 2, 2);

        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("TASBIH_COLOR", 0));
        assertTrue(activity.isFinishing());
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
    public void namesActivityListsTheNames() {
        NamesActivity activity = start(NamesActivity.class, new Intent());
        assertEquals(99, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void initActivityIsShownOnce() {
        InitActivity activity = start(InitActivity.class, new Intent());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SHOULD_SHOW_INIT_DIALOG", true));
    }

    @Test
    public void fragmentHostsShowTheirFragment() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent().putExtra("FRAGMENT_KEY",
                RuntimeEnvironment.getApplication().getString(R.string.key_pray_time_screen)));
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        HelpActivity help = start(HelpActivity.class, new Intent());
        assertTrue(help.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpFaqFragment);
        CityChooserActivity city = start(CityChooserActivity.class, new Intent());
        assertTrue(city.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CountryChooserFragment);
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

    @Test
    public void translationDialogIsShown() {
        start(GetTranslationAppDialogActivity.class, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

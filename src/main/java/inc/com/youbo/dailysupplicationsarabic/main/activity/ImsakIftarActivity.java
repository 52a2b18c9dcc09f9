/*
 * Reuses the row screen of ManualAdjustmentActivity for two offsets by overriding its title,
 * names, stored values and result. The base class draws one row per pair of name and value.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Arrays;
import java.util.List;

/**
 * Imsak and iftar minute offsets (key_imsak_iftar_adjs, underscore list, index 0 = imsak). Returned
 * on Back as IMSAK_IFTAR_ADJUSTMENT_STRING_CONCATENATION with RESULT_CANCELED.
 */
public class ImsakIftarActivity extends ManualAdjustmentActivity {

    @Override
    int getTitleRes() {
        return R.string.title_imsak_iftar_activity;
    }

    @Override
    List<String> getNames() {
        return Arrays.asList(getString(R.string.imsak_notification_title), getString(R.string.iftar_notification_title));
    }

    @Override
    List<Integer> readValues() {
        // Values here are separated by underscores rather than colons as in the parent, so the
        // parsing here and joinWithUnderscore in createResult must change together.
        return AppUtils.parseUnderscoreIntList(prefs.getString(getString(R.string.key_imsak_iftar_adjs),
                getString(R.string.imsak_iftar_adjs_default_value)));
    }

    @Override
    Intent createResult() {
        return new Intent().putExtra("IMSAK_IFTAR_ADJUSTMENT_STRING_CONCATENATION", AppUtils.joinWithUnderscore(values));
    }
}

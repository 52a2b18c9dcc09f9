/*
 * Checks the ThemeDefinition lookups against the app's packaged resources. The default theme
 * preference must resolve to a theme, and that theme must round-trip through its preference value
 * and its ordinal. Unknown inputs must give null.
 */
package app.rentavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import inc.com.youbo.dailysupplicationsarabic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDefinitionTest {

    /**
     * These are the application's own resources, so the lookups compare the same strings the app
     * reads.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void defaultPreferenceValueFindsATheme() {
        ThemeDefinition theme = ThemeDefinition.fromName(resources.getString(R.string.value_default_theme), resources);
        assertNotNull(theme);
        assertEquals(theme, ThemeDefinition.fromValue(resources.getString(theme.getPrefValueRes()), resources));
        // fromId takes the ordinal, so reordering the enum changes which theme a stored id picks.
        assertEquals(theme, ThemeDefinition.fromId(theme.ordinal()));
    }

    @Test
    public void unknownValueFindsNoThemeSoCallersTakeTheme3() {
        // PlayerService.applyTheme and SchedulerJobService take THEME_3 when the lookup gives null
        assertNull(ThemeDefinition.fromPreferenceValue("no such theme", resources));
        assertNull(ThemeDefinition.fromId(-1));
    }
}

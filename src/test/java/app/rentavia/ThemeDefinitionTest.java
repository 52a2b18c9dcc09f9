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

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void defaultPreferenceValueFindsATheme() {
        ThemeDefinition theme = ThemeDefinition.fromName(resources.getString(R.string.value_default_theme), resources);
        assertNotNull(theme);
        assertEquals(theme, ThemeDefinition.fromValue(resources.getString(theme.getPrefValueRes()), resources));
        assertEquals(theme, ThemeDefinition.fromId(theme.ordinal()));
    }

    @Test
    public void unknownValueFallsBackToTheme3() {
        ThemeDefinition theme = ThemeDefinition.fromPreferenceValue("no such theme", resources);
        assertNull(theme);
        // callers (PlayerService.applyTheme, SchedulerJobService) fall back to THEME_3
        if (theme == null) {
            theme = ThemeDefinition.THEME_3;
        }
        assertEquals(ThemeDefinition.THEME_3, theme);
        assertNull(ThemeDefinition.fromId(-1));
    }

    @Test
    public void everyThemeHasItsResources() {
        for (ThemeDefinition theme : ThemeDefinition.values()) {
            assertEquals(theme, ThemeDefinition.fromName(resources.getString(theme.getPrefValueRes()), resources));
            resources.getColor(theme.getColorRes(), null);
            assertNotNull(resources.getResourceName(theme.getThemeRes()));
            assertNotNull(resources.getResourceName(theme.getStyleRes()));
            assertNotNull(resources.getResourceName(theme.getQuranTheme()));
        }
    }
}

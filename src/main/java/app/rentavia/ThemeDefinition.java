/*
 * Links each app theme to its preference string, primary colour and three style resources. A saved
 * preference string is resolved back to a constant by comparing it with each constant's resolved
 * string resource. An ordinal is resolved by index, with a range check. Both lookups return null
 * rather than throwing on unknown input, so callers choose the fallback. Several getters are
 * aliases that read the same field.
 */
package app.rentavia;

import android.content.res.Resources;
import android.text.TextUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * The colour themes of the app. Each is stored in key_themes_screen as the string of
 * getPrefValueRes and has a theme with an action bar, one without, and one for reading the Quran.
 * ThemeChooserActivity returns the ordinal as THEME_PICKED. THEME_3 is the default and the
 * fallback.
 */
public enum ThemeDefinition {
    /**
     * Declaration order fixes the ordinals that fromId accepts (THEME_1 0, THEME_2 1, THEME_3 2),
     * so reordering changes what stored ids resolve to.
     */
    THEME_1(R.string.value_theme_1, R.color.themeBluePrimary,
            R.style.AppTheme_Blue, R.style.AppTheme_Blue_NoActionBar, R.style.AppTheme_Blue_Quran),
    THEME_2(R.string.value_theme_2, R.color.themeBrownPrimary,
            R.style.AppTheme_Brown, R.style.AppTheme_Brown_NoActionBar, R.style.AppTheme_Brown_Quran),
    THEME_3(R.string.value_default_theme, R.color.primaryColorGY,
            R.style.AppTheme, R.style.AppTheme_NoActionBar, R.style.AppTheme_Green_Quran);

    private final int prefValueRes;
    private final int colorRes;
    private final int themeRes;
    private final int styleRes;
    private final int quranStyleRes;

    ThemeDefinition(int prefValueRes, int colorRes, int themeRes, int styleRes, int quranStyleRes) {
        this.prefValueRes = prefValueRes;
        this.colorRes = colorRes;
        this.themeRes = themeRes;
        this.styleRes = styleRes;
        this.quranStyleRes = quranStyleRes;
    }

    /**
     * Returns null when no theme is stored under this value.
     */
    public static ThemeDefinition fromName(String value, Resources resources) {
        // Each pass resolves the string resource through Resources, so the match follows the
        // current resource values, not the enum name; the first constant whose string matches
        // wins.
        for (ThemeDefinition theme : values()) {
            // TextUtils.equals is null-tolerant, so a null value simply matches no resource string
            // and the method ends with null.
            if (TextUtils.equals(resources.getString(theme.prefValueRes), value)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * An alias of fromName, with the same null result for an unknown value.
     */
    public static ThemeDefinition fromValue(String value, Resources resources) {
        return fromName(value, resources);
    }

    /**
     * An alias of fromName, with the same null result for an unknown value.
     */
    public static ThemeDefinition fromPreferenceValue(String value, Resources resources) {
        return fromName(value, resources);
    }

    /**
     * Returns null for an id that is not an ordinal.
     */
    public static ThemeDefinition fromId(int id) {
        // For example, id 2 gives THEME_3, while id 3 or -1 gives null.
        if (id < 0 || id >= values().length) {
            return null;
        }
        return values()[id];
    }

    public int getPrefValueRes() {
        return prefValueRes;
    }

    // The primary colour.
    public int getPrimaryColorRes() {
        return colorRes;
    }

    /**
     * Returns the same colour as getPrimaryColorRes.
     */
    public int getColorRes() {
        return colorRes;
    }

    public int getColorResId() {
        return colorRes;
    }

    // The theme with an action bar.
    public int getThemeRes() {
        return themeRes;
    }

    // The theme without an action bar.
    public int getStyleRes() {
        return styleRes;
    }

    /**
     * Returns the no-action-bar style of this constant, the same as getStyleRes; it does not
     * select THEME_3.
     */
    public int getDefaultTheme() {
        return styleRes;
    }

    public int themeStyle() {
        return styleRes;
    }

    // The theme for reading the Quran, without an action bar.
    public int getQuranTheme() {
        return quranStyleRes;
    }

    /**
     * Returns the same style as getQuranTheme.
     */
    public int quranThemeStyle() {
        return quranStyleRes;
    }
}

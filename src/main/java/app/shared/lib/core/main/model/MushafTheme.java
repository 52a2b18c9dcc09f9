/*
 * Pairs each mushaf page theme with its text and background colours as hex strings. forIndex turns
 * a stored index into a theme by declaration order, so 0 is WHITE and 1 is SEPIA.
 */
package app.shared.lib.core.main.model;

/**
 * Colours of the mushaf pages, chosen by the index stored in PREF_MUSHAF_THEME (default 1). No
 * theme has a background drawable: the page container is painted with the colour.
 */
public enum MushafTheme {
    WHITE("#000000", "#FFFFFF"),
    SEPIA("#3E2723", "#FFF5E1");

    private final String textColor;
    private final String backgroundColor;

    MushafTheme(String textColor, String backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * An index outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static MushafTheme forIndex(int index) {
        return values()[index];
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean hasBackgroundResource() {
        return false;
    }

    public int getBackgroundResource() {
        return 0;
    }
}

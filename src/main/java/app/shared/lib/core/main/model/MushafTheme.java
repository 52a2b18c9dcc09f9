package app.shared.lib.core.main.model;

/**
 * Colours of the mushaf pages, chosen by the index stored in PREF_MUSHAF_THEME (default 1). A
 * theme paints the page container either with a drawable or with a plain colour.
 */
public enum MushafTheme {
    WHITE("#000000", "#FFFFFF", 0),
    SEPIA("#3E2723", "#FFF5E1", 0);

    private final String textColor;
    private final String backgroundColor;
    // 0 when the theme has no background drawable
    private final int backgroundResource;

    MushafTheme(String textColor, String backgroundColor, int backgroundResource) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.backgroundResource = backgroundResource;
    }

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
        return backgroundResource != 0;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }
}

/*
 * Maps a stored bead-colour index to a string colour in "#RRGGBB" form and a bead drawable.
 * Callers turn the saved index into a constant with fromIndex, then read both values from it.
 */
package app.rentavia;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Bead colours of the tasbih, chosen by the index stored in TASBIH_COLOR (default 0): the colour
 * of the string and the drawable of the beads.
 */
public enum TasbihColor {
    /**
     * Declaration order is the stored index (BROWN 0, GREEN 1, BLUE 2, RED 3), so reordering or
     * inserting constants changes what saved indexes mean.
     */
    BROWN("#5D4037", R.drawable.tasbih_bead_brown),
    GREEN("#1B5E20", R.drawable.tasbih_bead_green),
    BLUE("#0D47A1", R.drawable.tasbih_bead_blue),
    RED("#B71C1C", R.drawable.tasbih_bead_red);

    private final String hexColor;
    private final int drawableRes;

    TasbihColor(String hexColor, int drawableRes) {
        this.hexColor = hexColor;
        this.drawableRes = drawableRes;
    }

    /**
     * There is no bounds check: an index below 0 or above 3 throws ArrayIndexOutOfBoundsException.
     */
    public static TasbihColor fromIndex(int index) {
        return values()[index];
    }

    public String getHexColor() {
        return hexColor;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}

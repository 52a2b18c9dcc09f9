/*
 * Keeps index-matched speed values and labels; formatKey joins a key and value, e.g. ("rate", 2)
 * gives "rate_2.0".
 */
package app.util;

public class PlaybackOptions {

    public static final float[] SPEED_VALUES = {0.5f, 0.75f, 1, 1.5f, 2};
    public static final String[] SPEED_LABELS = {"x0.5", "x0.75", "x1", "x1.5", "x2"};
    public static final String[] LABELS = {"1", "2", "3", "\u221E", "C"};

    public static String formatKey(String key, double v) {
        return key + "_" + String.valueOf(v);
    }
}

/*
 * Keeps named timing sequences as public static final long arrays; the references are fixed but
 * their elements are not, so a write to any element is seen by every user of that constant.
 */
package app.util;

public class DelayPatterns {

    public static final long[] SILENT = {
        0
    };

    public static final long[] SINGLE_SHORT = {
        0, 375
    };

    public static final long[] SINGLE_LONG = {
        0, 1000
    };

    public static final long[] ALARM_PULSE = {
        0, 150, 150, 150, 150, 150, 375, 375, 150, 375, 150, 375, 375, 150, 150, 150, 150, 150
    };

    public static final long[] DOUBLE_TAP = {
        0, 250, 100, 250, 700, 250, 100, 250
    };

    public static final long[] RAPID = {
        0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
        100, 100, 100, 100, 100, 100, 100, 100, 100
    };

    /**
     * Unlike the other sequences, this one does not start with 0.
     */
    public static final long[] TRIPLE_LONG = new long[]{
        125, 75, 125, 275,
        200, 275, 125, 75,
        125, 275, 200, 600,
        200, 600
    };


}

/*
 * Both flags are fixed to true, so every check of them passes.
 */
package app.util;

public class FeatureFlags {

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }
}

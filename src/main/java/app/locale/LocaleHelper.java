/*
 * Changes the language that a Context's Resources use for lookups by writing a copied
 * Configuration, carrying a new Locale, back into those Resources. setLocale and resetLocale both
 * go through updateLocale. resetLocale applies Locale.getDefault(), and nothing here changes that
 * default, so it returns the Resources to the JVM default locale.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale of a context's resources for a while, so that strings and arrays are read in
 * a given language, and restores the device locale afterwards.
 */
public class LocaleHelper {

    public static Locale getLocale(String language) {
        return new Locale(language);
    }

    public static void setLocale(Context context, String language) {
        updateLocale(context, getLocale(language));
    }

    public static void resetLocale(Context context) {
        updateLocale(context, Locale.getDefault());
    }

    private static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        // Copying first leaves the Configuration held by the Resources untouched until
        // updateConfiguration installs the new one. The display metrics are passed back unchanged,
        // so only the locale differs.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // This changes the Resources object itself, so every holder of the same Resources reads in
        // the new language until the next call.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

/*
 * Maps any name to a resource-safe form in one static call, e.g. "Café Noir.mp3" becomes
 * "cafe_noir_mp3".
 */
package util.text;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns a file name into a raw resource name: lowercase ASCII letters, digits and underscores.
 */
public class Transliterator {

    public static String transliterate(String name) {
        // Accents are split off and dropped, every other character that is not allowed becomes "_".
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Locale.US avoids locale-specific lowercasing such as the Turkish dotless i.
        return plain.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }
}

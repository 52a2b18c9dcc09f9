package app.util;

import android.content.res.Resources;
import android.text.TextUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Random;

/**
 * Utility methods used in sharing things
 */
public class ShareUtils {

	/** Builds a String containing the supplication to share*/
    public static String buildShareText(Resources resources, String arabicText, String details) {
        // Output order is the Arabic text, then an optional details section, then the share link
        // last.
        String result = arabicText;

        // Null or empty details add no section, but the share link is appended either way.
        if (!TextUtils.isEmpty(details))
            result += "\n\n# " + resources.getString(R.string.details_rentavia_infos) + "\n" + details;

        return result + "\n\n" + resources.getString(R.string.link_share);
    }

	/** Creates a String which contains a random chain of chars */
    public static String getRandomString() {
        return buildRandomString();
    }

	/** Builds a random chain of chars; the first one is always a digit */
    private static String buildRandomString() {
        final String allowed = "abcdefghijklmnopqrstuvwxyz1234567890";

        final StringBuilder temp = new StringBuilder();

        final Random random = new Random();

        // The result is always 16 characters long.
        while (temp.length() < 16) {
            // Indices 26 to 35 are only the ten digits at the end of allowed. Later picks scale a
            // float in [0, 1) to 0..35, so 0.5 gives 18, which is 's'.
            final float charIndex = temp.length() == 0 ?
                    random.nextInt(10) + 26 :
                    random.nextFloat() * allowed.length();
            temp.append(allowed.charAt((int)charIndex));
        }

        return temp.toString();
    }
}

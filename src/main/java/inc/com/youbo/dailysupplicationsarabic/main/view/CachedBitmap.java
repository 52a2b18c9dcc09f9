/*
 * Wraps a bitmap in a BitmapDrawable that takes its density from the given resources. It adds no
 * state and no drawing of its own.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable kept in ImageLoader's cache.
 */
public class CachedBitmap extends BitmapDrawable {

    public CachedBitmap(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    // Nothing reads the flag.
    public void setRecyclable(boolean recyclable) {
    }
}

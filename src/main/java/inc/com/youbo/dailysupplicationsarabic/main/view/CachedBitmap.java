package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable kept in ImageLoader's cache. The flag is true while the cache holds it.
 */
public class CachedBitmap extends BitmapDrawable {

    private boolean recyclable;

    public CachedBitmap(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }
}

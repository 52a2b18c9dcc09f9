/*
 * Decodes drawable resources into bitmaps on a background AsyncTask, fades them into an ImageView
 * and keeps them in a memory-bounded LRU cache keyed by the resource id as a string. loadBitmap
 * puts an AsyncDrawable holding a weak link to its task into the view, and getLoadTask reads it
 * back, so a finished task and cancelPotentialLoad can tell which task is currently bound to that
 * view. getInstance must have built the cache before any task calls putInCache.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import inc.com.youbo.dailysupplicationsarabic.main.view.CachedBitmap;

import java.lang.ref.WeakReference;

public class ImageLoader {

    private static ImageLoader instance = null;
    private LruCache<String , CachedBitmap> cache;

    private void initCache() {
        // Cache size is one eighth of the maximum heap, counted in kilobytes to match sizeOf; for
        // a 256 MB heap, 262144 KB / 8 gives 32768 KB, so about four 1080x1920 ARGB_8888 bitmaps
        // of 8100 KB each fit.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        cache = new LruCache<String , CachedBitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, CachedBitmap value) {
                return value.getBitmap().getByteCount() / 1024;
            }
            @Override
            protected void entryRemoved(boolean evicted, String key, CachedBitmap oldValue, CachedBitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Runs on eviction and on replacement, undoing the recyclable flag that putInCache
                // set when the entry went in.
                oldValue.setRecyclable(false);
            }
        };
    }

    /**
     * The first call creates the singleton and its cache; later calls reuse both.
     */
    public static ImageLoader getInstance() {
        if(instance == null) {
            instance = new ImageLoader();
            instance.initCache();
        }
        return instance;
    }

    public class BitmapLoadTask extends AsyncTask<Integer , Void , Bitmap> {

        /**
         * Held weakly so a pending decode does not keep a discarded view alive; if the view is
         * gone, getLoadTask receives null and the result is dropped.
         */
        private final WeakReference<ImageView> imageViewRef;
        private final Resources resources;
        /**
         * Stays 0 until doInBackground runs, which cancelPotentialLoad treats as an unknown id to
         * cancel.
         */
        private int resId = 0;

        BitmapLoadTask(ImageView imageView , Resources resources) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.resources = resources;
        }

        @Override
        protected Bitmap doInBackground(Integer... ids) {
            resId = ids[0];
            Bitmap bitmap = BitmapFactory.decodeResource(resources , resId);
            CachedBitmap cachedBitmap = new CachedBitmap(resources , bitmap);
            // The decode always happens; the cache keeps only the first bitmap stored for an id.
            putInCache(String.valueOf(resId) , cachedBitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) bitmap = null;
            if (bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapLoadTask bitmapLoadTask = getLoadTask(imageView);
                // Draws only if this task is still the one bound to the view, so a view reused for
                // a newer load is not overwritten by an older result.
                if (this == bitmapLoadTask) {
                    Drawable[] drawables = new Drawable[]{new ColorDrawable(Color.TRANSPARENT) , new BitmapDrawable(resources , bitmap)};
                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                    imageView.setImageDrawable(transitionDrawable);
                    // Fades from transparent to the bitmap over 100 ms; the AsyncDrawable is
                    // replaced, so getLoadTask returns null for this view afterwards.
                    transitionDrawable.startTransition(100);
                }
            }
        }
    }

    /**
     * Placeholder that marks a view as having a pending load and points back to its task.
     */
    static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapLoadTask> taskRef;

        AsyncDrawable(Resources resources , Bitmap bitmap , BitmapLoadTask task) {
            super(resources , bitmap);
            taskRef = new WeakReference<>(task);
        }
        BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Returns null for a null view, for any drawable other than an AsyncDrawable, or when the task
     * has been collected.
     */
    private static BitmapLoadTask getLoadTask(ImageView imageView) {
        if(imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if(drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * First stored value wins: a second bitmap for an existing key is not cached and its flag is
     * left unchanged.
     */
    private void putInCache(String key , CachedBitmap bitmap) {
        CachedBitmap existingBitmap = getFromCache(key);
        if(existingBitmap == null) {
            bitmap.setRecyclable(true);
            cache.put(key , bitmap);
        }
    }

    public CachedBitmap getFromCache(String key) {
        return cache.get(key);
    }

    public void loadBitmap(Resources resources , int resId , ImageView imageView) {
        BitmapLoadTask task = new BitmapLoadTask(imageView, resources);
        AsyncDrawable asyncDrawable = new AsyncDrawable(resources , null , task);
        // The placeholder must be set before execute so that onPostExecute finds this task bound
        // to the view.
        imageView.setImageDrawable(asyncDrawable);
        task.execute(resId);
    }

    /**
     * Returns true when the caller should start a load; for example, if the view is loading id 5,
     * a request for 7 cancels it and returns true, while a request for 5 returns false.
     */
    public static boolean cancelPotentialLoad(int resId , ImageView imageView) {
        BitmapLoadTask task = getLoadTask(imageView);
        if(task != null) {
            if(task.resId == 0 || task.resId != resId) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

}

/*
 * Shows a paged walkthrough of four help screens, each with a title, a description and an
 * illustration, with a CirclePageIndicator bound to the pager. The inner adapter holds parallel
 * arrays indexed by page position, builds each page view when asked, and takes its bitmap from the
 * ImageLoader cache or starts a background load. The loader is kept in a field that survives view
 * recreation because the instance is retained.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ImageLoader;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.view.CirclePageIndicator;

public class WalkthroughFragment extends HostedFragment {
    /**
     * Created once and kept across view recreations, so the same loader and cache serve each new
     * pager.
     */
    private ImageLoader             imageLoader;

    /** {@inheritDoc} */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.help_fragment, container, false);

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        ViewPager viewPager = view.findViewById(R.id.help_pager);
        // A new adapter per view: its constructor reads resources, which requires the fragment to
        // be attached, as it is during onCreateView.
        viewPager.setAdapter(new WalkthroughPagerAdapter(imageLoader));

        CirclePageIndicator pageIndicator = view.findViewById(R.id.help_pager_indicator);
        // Snap makes the indicator jump between pages rather than track scrolling continuously.
        pageIndicator.setSnap(true);
        pageIndicator.setViewPager(viewPager);

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        refreshHost();
        // refreshHost sets hostActivity; the title is set only when it is non-null.
        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getString(R.string.walkthrough));
        }
    }

    /**
     * titles, descriptions and imageIds are parallel arrays: index n of each belongs to page n, so
     * all three must stay the same length.
     */
    class WalkthroughPagerAdapter extends PagerAdapter {
        private String[]            titles;
        private String[]            descriptions;
        private int[]               imageIds;
        private ImageLoader			imageLoader;

        WalkthroughPagerAdapter(ImageLoader imageLoader) {
            Resources resources = getResources();
            this.imageLoader = imageLoader;

            titles = new String[] {
                    resources.getString(R.string.help_read_listen_title),
                    resources.getString(R.string.help_read_daily_title),
                    resources.getString(R.string.help_more_details_title),
                    resources.getString(R.string.help_notes_title)
            };

            descriptions    = new String[] {
                    resources.getString(R.string.help_read_listen_description),
                    resources.getString(R.string.help_read_daily_description),
                    resources.getString(R.string.help_more_details_description),
                    resources.getString(R.string.help_notes_description)
            };

            imageIds = new int[] {
                    R.drawable.help_read_listen,
                    R.drawable.help_read_daily,
                    R.drawable.help_more_details,
                    R.drawable.help_notes
            };
        }

        /**
         * A new load is started only when cancelPotentialLoad returns true for this resource and
         * image view.
         */
        private void loadImage(int resId, ImageView imageContainer) {
            if (ImageLoader.cancelPotentialLoad ( resId, imageContainer )) {
                imageLoader.loadBitmap(getResources(), resId, imageContainer);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the page view itself, so removing it from the container is all
            // the cleanup needed.
            container.removeView((View) object);
        }

        /** {@inheritDoc} */
        @Override
        public int getCount() {
            // The page count comes from descriptions, so adding a page means extending all three
            // arrays together.
            return descriptions.length;
        }

        /** {@inheritDoc} */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with attachToRoot false; the view is added to the container explicitly
            // below.
            View view = inflater.inflate(R.layout.detail_help_layout, container, false);

            ((TextView) view.findViewById(R.id.help_fragment_title)).setText(titles[position]);
            ((TextView) view.findViewById(R.id.help_fragment_description)).setText(descriptions[position]);

            ImageView imageContainer = view.findViewById(R.id.help_fragment_image);
            int resId = imageIds[position];

            // The cache is keyed by the resource id's decimal string; a hit is shown at once, a
            // miss falls back to loadImage.
            BitmapDrawable drawable = imageLoader.getFromCache(String.valueOf(resId));
            if (drawable != null) {
                imageContainer.setImageBitmap(drawable.getBitmap());
            } else {
                loadImage(resId, imageContainer);
            }

            // The page must be in the container before it is returned, as PagerAdapter requires.
            container.addView(view);

            return view;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }
    }
}

/*
 * A material TabLayout bound to a ViewPager through setupWithViewPager. setDistributeEvenly starts
 * it scrollable. onMeasure switches it to fixed, evenly shared tabs once a first measure shows
 * that all tabs fit the strip.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip over a ViewPager, one tab per page title.
 */
public class SlidingTabLayout extends TabLayout {

    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first colour is used, for every tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour must be passed, because an empty call throws.
        setSelectedTabIndicatorColor(colors[0]);
    }

    /**
     * Evenly distributed tabs share the strip's width while their labels fit in it; otherwise,
     * and when they don't fit, they scroll.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        setTabMode(MODE_SCROLLABLE);
        setTabGravity(GRAVITY_FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (distributeEvenly && getTabMode() == MODE_SCROLLABLE) {
            // The first child is the row of tab views, and their widths come from the scrollable
            // measure just done.
            ViewGroup tabs = (ViewGroup) getChildAt(0);
            int tabsWidth = 0;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabsWidth += tabs.getChildAt(i).getMeasuredWidth();
            }
            if (tabsWidth <= getMeasuredWidth()) {
                // Measured again so the fixed mode takes effect. Three 100 px tabs in a 360 px
                // strip sum to 300, fit, and each gets 120 px.
                setTabMode(MODE_FIXED);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }
}

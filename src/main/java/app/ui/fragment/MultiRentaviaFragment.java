/*
 * Shows every SupplicationGroup of one SupplicationCategory from the fragment arguments as a tab
 * in a ViewPager, one RentaviaFragment per group. onCreate reads the category and the main title
 * resource. onCreateView builds the pager adapter from each group's title id, hooks up the tab
 * strip and follows page changes. onActivityCreated restores the saved tab index and colours the
 * tab indicator from the theme. The action bar title shows the main title, adding the 1-based tab
 * number and the page count when there is more than one page.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.SupplicationCategory;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the rentavia of one type in separate Tabs.
 */
public class MultiRentaviaFragment extends NumberFragment
{
    /**
     * Fragment argument for main title of the screen.
     */
    private static final String RENTAVIA_MAIN_TITLE_ID = "RENTAVIA_MAIN_TITLE_ID";

    /**
     * Saved state key for selected tab position.
     */
    private static final String TAB_POSITION = "TAB_POSITION";

    /**
     * Fragment argument for supplication type.
     */
    private static final String RENTAVIA_TYPE = "RENTAVIA_TYPE";

    /**
     * Assigned in onActivityCreated; onResume uses it for showUpArrow.
     */
    private MainActivity activity;
    private ActionBar actionBar;

    /**
     * Pager holding one page per supplication.
     */
    private ViewPager viewPager;

    /**
     * Tab strip displayed on top.
     */
    private SlidingTabLayout tabStrip;

    /**
     * Main supplication title to be displayed on UI
     */
    private String mainTitle;

    /**
     * Adapter for {@link #viewPager}
     */
    private RentaviaPagerAdapter pagerAdapter;

    /**
     * Supplication type given for current pager.
     */
    private SupplicationCategory supplicationType;

    /**
     * Current tab position. This is used on restore.
     */
    private int currentTab;

    /**
     * Total supplication tab count.
     */
    private int pageCount;

    /**
     * With currentTab 2 and pageCount 5, numberFormat formats "3" and "5" into the title format
     * beside mainTitle; a single page shows mainTitle alone.
     */
    private void updateTitle()
    {
        if (actionBar != null)
        {
            if (pageCount > 1)
            {
                actionBar.setTitle(String.format(getResources().getString(R.string.detail_supplication_title_format),
                        mainTitle, numberFormat.format(currentTab + 1), numberFormat.format(pageCount)));
            } else
                actionBar.setTitle(mainTitle);
        }
    }

    public MultiRentaviaFragment()
    {
        // pageCount starts at 1, so a title update before the adapter exists shows just mainTitle.
        supplicationType = null;
        viewPager = null;
        mainTitle = null;
        currentTab = 0;
        pageCount = 1;
    }

    @Override
    public void onActivityCreated(Bundle instanceSavedState)
    {
        super.onActivityCreated(instanceSavedState);
        activity = (MainActivity) getActivity();
        if (instanceSavedState != null)
        {
            // The restored index goes only into currentTab, which updateTitle reads.
            currentTab = instanceSavedState.getInt(TAB_POSITION);
        }
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, data holds the final value even when the attribute refers to
        // another resource.
        activity.getTheme().resolveAttribute(R.attr.sliding_tab_indicator_text_color, typedValue, true);
        tabStrip.setSelectedIndicatorColors(typedValue.data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            supplicationType = (SupplicationCategory) args.getSerializable(RENTAVIA_TYPE);
            // The argument holds a string resource id, resolved once here into mainTitle.
            mainTitle = getResources().getString(args.getInt(RENTAVIA_MAIN_TITLE_ID));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.supp_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // supplicationType must already be set from the arguments in onCreate; each group becomes
        // one page.
        final SupplicationGroup[] supplicationGroups = supplicationType.getItems();
        final View rootView = inflater.inflate(R.layout.multiple_fragment_rentavia, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        // A 180-degree Y rotation mirrors the pager horizontally; getItem passes
        // FRAGMENT_ARG_ROTATION to every page.
        viewPager.setRotationY(180.0F);

        actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        List<Integer> listTitles = new ArrayList<>();

        for (SupplicationGroup supplicationGroup : supplicationGroups)
        {
            listTitles.add(supplicationGroup.getTitleId());
        }

        pagerAdapter = new RentaviaPagerAdapter(getChildFragmentManager(), listTitles);
        // Equals the number of groups and is set before any page-change title update.
        pageCount = pagerAdapter.getCount();
        viewPager.setAdapter(pagerAdapter);

        tabStrip = rootView.findViewById(R.id.pager_tab_strip);
        tabStrip.setDistributeEvenly(true);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int tabPos)
            {
                // Keeps currentTab in step with swipes for the title and the saved state.
                currentTab = tabPos;
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Requests menu callbacks on each resume, so supp_menu is inflated for this screen.
        setHasOptionsMenu(true);

        if (actionBar != null)
        {
            actionBar.setElevation(0.0f);
            updateTitle();
        }

        activity.showUpArrow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (viewPager != null)
        {
            // The pager's current item takes precedence over currentTab when the view exists.
            currentTab = viewPager.getCurrentItem();
        }
        outState.putInt(TAB_POSITION, currentTab);
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the child FragmentManager. fragmentCache maps
     * each position to the fragment instantiateItem returned and drops it in destroyItem.
     */
    class RentaviaPagerAdapter extends FragmentPagerAdapter
    {
        private FragmentManager fragmentManager;
        private SparseArray<RentaviaFragment> fragmentCache = new SparseArray<>();

        /**
         * Title resource ids of the pages, one per supplication.
         */
        private List<Integer> titleIds;

        RentaviaPagerAdapter(FragmentManager fm, List<Integer> titleIds)
        {
            super(fm);
            fragmentManager = fm;
            this.titleIds = titleIds;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount()
        {
            return titleIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getResources().getString(titleIds.get(position));
        }

        @Override
        @NonNull
        public RentaviaFragment getItem(int position)
        {
            // Every page gets the shared category, its own index and title id, and the
            // no-elevation and rotation flags.
            final Bundle args = new Bundle();
            args.putSerializable(RENTAVIA_TYPE, supplicationType);
            args.putInt("RENTAVIA_INDEX", position);
            args.putInt("RENTAVIA_TITLE_ID", titleIds.get(position));
            args.putBoolean("FRAGMENT_ARG_NO_ELEVATION", true);
            args.putBoolean("FRAGMENT_ARG_ROTATION", true);

            // Built through the manager's FragmentFactory with the activity's class loader, which
            // is the same route the manager takes when it recreates fragments.
            RentaviaFragment fragment = (RentaviaFragment) fragmentManager.getFragmentFactory()
                    .instantiate(activity.getClassLoader(), RentaviaFragment.class.getName());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @NonNull
        public RentaviaFragment instantiateItem(@NonNull ViewGroup container, int position)
        {
            // super returns the fragment already in the manager for this position, or calls
            // getItem for a new one; either way it is cached.
            RentaviaFragment fragment = (RentaviaFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }
    }

}

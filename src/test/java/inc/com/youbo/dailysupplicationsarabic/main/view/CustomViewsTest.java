package inc.com.youbo.dailysupplicationsarabic.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.holiday.calendar.HijriHolidays;
import app.quran.adapter.ExtraItemAdapter;
import app.util.DateItem;
import app.util.ListItem;
import app.util.ReminderTime;

import inc.com.youbo.dailysupplicationsarabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void calendarViewShowsTheHijriMonth() {
        CalendarView view = new CalendarView(activity, null);
        view.setMonthNames(HijriHolidays.monthNameList(activity.getResources()));
        view.loadEvents();
        view.updateGrid(false);
        assertEquals(42, ((GridView) view.findViewById(R.id.calendar_grid)).getAdapter().getCount());
        assertTrue(((TextView) view.findViewById(R.id.calendar_date_display)).getText().length() > 0);
    }

    @Test
    public void dateSpinnerSelectsAPresetOrTheCustomDate() {
        DateSpinner spinner = new DateSpinner(activity, null);
        List<ListItem> items = new ArrayList<ListItem>(Arrays.asList(
                new DateItem("a", -1, -1, -1, 10, 0), new DateItem("b", -1, -1, -1, 11, 0)));
        spinner.setAdapter(new ExtraItemAdapter(activity, items, new DateItem("custom", -1, -1, -1, 99, 0)));

        spinner.selectReminder(11, null);
        assertEquals(11, ((DateItem) spinner.getSelectedItem()).getCategory());

        spinner.selectReminder(99, "5/2/2030");
        DateItem custom = (DateItem) spinner.getSelectedItem();
        assertEquals(99, custom.getCategory());
        assertEquals(Arrays.asList(5, 2, 2030), Arrays.asList(custom.getDay(), custom.getMonth(), custom.getYear()));
    }

    @Test
    public void timeSpinnerSelectsAPresetOrACustomTime() {
        TimeSpinner spinner = new TimeSpinner(activity, null);
        List<ListItem> items = new ArrayList<ListItem>(Arrays.asList(
                new ReminderTime(activity, "a", 15, 0, 0), new ReminderTime(activity, "b", 19, 0, 1)));
        spinner.setAdapter(new ExtraItemAdapter(activity, items, new ListItem.SimpleListItem("custom", null)));

        spinner.selectReminder(1, 19, 0);
        assertEquals(1, ((ReminderTime) spinner.getSelectedItem()).getRequestCode());

        spinner.selectReminder(2, 7, 30);
        ReminderTime custom = (ReminderTime) spinner.getSelectedItem();
        assertEquals(2, custom.getRequestCode());
        assertEquals(7, custom.getHour());
        assertEquals(30, custom.getMinute());
    }

    @Test
    public void tabsAndIndicatorFollowTheViewPager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "page " + position;
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        indicator.setSnap(true);
        indicator.setViewPager(pager);

        pager.setCurrentItem(2);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerArrowDrawsItsBadge() {
        NotificationDrawerArrowDrawable drawable = new NotificationDrawerArrowDrawable(activity);
        drawable.setBounds(0, 0, 48, 48);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(NotificationDrawerArrowDrawable.BADGE_COLOR, bitmap.getPixel(42, 6));
    }
}

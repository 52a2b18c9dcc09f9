/*
 * Supplies the six rows of the prayer-time list widget. The constructor takes the times and text
 * color from the intent built by PrayerAppWidget. onDataSetChanged recomputes the times, and so
 * does getViewAt when none are held, using the stored town, calculation method, juristic method
 * and manual adjustment through PrayerTimeCache. Each row pairs the prayer name from prayerNameIds
 * with the time at the same position, formatted by DateFormatUtils.
 */
package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.util.DateFormatUtils;
import app.util.PrayerTimeCache;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

public class PrayerListWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDataSetChanged()
    {
        loadPrayerTimes();
    }

    @Override
    public void onDestroy()
    {
        //not interested in destroying anything.
    }

    @Override
    public int getCount()
    {
        // Fixed at 6 to match the six entries of prayerNameIds and the positions read from
        // prayerTimes.
        return 6;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        RemoteViews loadingView = new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
        loadingView.setTextColor(R.id.loading_textview, textColor);
        return loadingView;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id; it stays stable because each position always holds the
        // same prayer.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        Resources resources = context.getResources();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.prayer_app_widget_item);
        // The times are loaded lazily when the intent carried none and no data change has loaded
        // them yet.
        if(prayerTimes == null)
        {
            loadPrayerTimes();
        }
        rv.setTextColor(R.id.widget_prayer_name, textColor);
        rv.setTextColor(R.id.widget_prayer_time, textColor);
        String prayerName = resources.getString(prayerNameIds[position]);
        String prayerTime = DateFormatUtils.formatTime(context, prayerTimes[position]);
        rv.setTextViewText(R.id.widget_prayer_name, prayerName);
        rv.setTextViewText(R.id.widget_prayer_time, prayerTime);

        return rv;
    }

    /**
     * The order Fajr, Shuruq, Duhr, Asr, Maghrib, Isha must match the order of the times array,
     * since both are indexed by the same position.
     */
    private static final int[] prayerNameIds =
        {
            R.string.prayer_fajr_name,
            R.string.prayer_shuruq_name,
            R.string.prayer_duhr_name,
            R.string.prayer_asr_name,
            R.string.prayer_maghrib_name,
            R.string.prayer_isha_name
    };

    private Context context;
    private int textColor;
    private String [] prayerTimes;

    PrayerListWidgetFactory(Context context, Intent intent)
    {
        this.context = context;
        prayerTimes = intent.getStringArrayExtra("WIDGET_PRAYERS");
        // When the extra is missing, the text color is 0, which is also applied to the loading
        // view.
        textColor = intent.getIntExtra("PRIMARY_TEXT_COLOR", 0);
    }

    private void loadPrayerTimes()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double[] lat_lng = TownUtils.parseCoordinates(sharedPreferences.getString(context.getString(R.string.key_choose_town), null));

        // Without stored coordinates, prayerTimes keeps whatever value it already had.
        if (lat_lng != null)
        {
            int calcMethod = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.key_calc_method), "0"));
            int jurMethod = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.key_juristic_method), "0"));
            String manualChange = sharedPreferences.getString(context.getString(R.string.key_manual_change_prayer),
                    context.getString(R.string.manual_adjs_default_value));
            prayerTimes = PrayerTimeCache.getInstance(context).getTimes(lat_lng[0], lat_lng[1], calcMethod, jurMethod, manualChange, false)[1];
        }
    }
}

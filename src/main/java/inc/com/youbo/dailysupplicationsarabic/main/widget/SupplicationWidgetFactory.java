/*
 * Feeds the cards of the daily widget's view flipper. The constructor reads the colors, period id,
 * text size and optional language from the service intent. onCreate loads the period's texts and
 * repeat counts once into two parallel lists, and getViewAt builds one card per position with the
 * text, its 1-based number and a repeat label. onDataSetChanged is empty, so the lists keep the
 * period chosen when the factory was created.
 */
package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.locale.LocaleHelper;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This factory provides data to the items in the view flipper
 * and prepares some styling on it.
 */
class SupplicationWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Parallel lists: repeatCounts.get(i) is the repeat count for rentavia.get(i).
     */
    private List<String> rentavia = new ArrayList<>();
    private List<Integer> repeatCounts = new ArrayList<>();
    private int textColor, backgroundColor, range, textSize;
    private Context context;
    //language passed by the intent; when null the default language is used.
    private String language;

    SupplicationWidgetFactory(Context context, Intent intent)
    {
        this.context = context;
        textColor = intent.getIntExtra("TEXT_PRIMARY_COLOR", 0);
        backgroundColor = intent.getIntExtra("PRIMARY_COLOR_CLEAR", 0);
        // When the extra is missing, -1 is stored, and fromId turns that into MORNING.
        range = intent.getIntExtra("APPROPRIATE_RANGE", -1);
        // Defaults to 14 when absent; getViewAt applies it through TextView.setTextSize(float),
        // which treats the value as scaled pixels.
        textSize = intent.getIntExtra("TEXT_SIZE", 14);
        language = intent.getStringExtra("TEXT_LANGUAGE");
    }

    private void loadRentavia()
    {
            NumberFormat numberFormat = NumberFormat.getInstance();
            Resources resources = context.getResources();
            String defaultLanguage = resources.getString(R.string.language_default_ar);
            String languageToLoad = language != null ? language : defaultLanguage;
            // setLocale here and resetLocale at the end bracket the array reads, so the texts load
            // in languageToLoad and the locale is restored afterwards.
            LocaleHelper.setLocale(context, languageToLoad);
            SupplicationPeriod supplicationPeriod = SupplicationPeriod.fromId(range);

            TypedArray supplicationArray = resources.obtainTypedArray(supplicationPeriod.getRentaviaResId());
            TypedArray supplicationNumbers = resources.obtainTypedArray(supplicationPeriod.getNumbersResId());
            // The loop is bounded by the text array, and each number entry defaults to 1 when
            // undefined, keeping both lists the same length.
            for (int i = 0; i < supplicationArray.length(); i++)
            {
                rentavia.add(supplicationArray.getString(i));
                repeatCounts.add(supplicationNumbers.getInt(i, 1));
            }
            // Both typed arrays are recycled once read, as TypedArray requires.
            supplicationArray.recycle();
            supplicationNumbers.recycle();

        LocaleHelper.resetLocale(context);
    }

    @Override
    public int getCount()
    {
        return rentavia.size();
    }

    @Override
    public RemoteViews getLoadingView()
    {
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
    }

    @Override
    public RemoteViews getViewAt(int i)
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        Resources resources = context.getResources();

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.daily_app_widget_item);
        rv.setTextViewText(R.id.widget_text, rentavia.get(i));
        rv.setFloat(R.id.widget_text, "setTextSize", textSize);
        rv.setTextColor(R.id.widget_number, textColor);
        rv.setTextColor(R.id.widget_text, textColor);

        int supplicationNumber = repeatCounts.get(i);
        String holder;
        // Labels by count: 1 and 2 get their own strings, anything up to 10 (including zero or
        // negative) uses the less_10 format, and larger counts use more_10; for example, 33 is
        // formatted by the default-locale NumberFormat into more_10.
        if (supplicationNumber == 1)
        {
            holder = resources.getString(R.string.widget_supplication_number_1);
        } else if (supplicationNumber == 2)
        {
            holder = resources.getString(R.string.widget_supplication_number_2);
        } else if (supplicationNumber <= 10)
        {
            holder = String.format(resources.getString(R.string.widget_supplication_number_less_10), numberFormat.format(supplicationNumber));
        } else
        {
            holder = String.format(resources.getString(R.string.widget_supplication_number_more_10), numberFormat.format(supplicationNumber));
        }
        rv.setTextViewText(R.id.widget_times, holder);
        // i + 1 makes the first card read as number 1.
        String num = String.format(resources.getString(R.string.supplication_number_format), numberFormat.format(i + 1));
        rv.setTextViewText(R.id.widget_number, num);
        // backgroundColor comes from the PRIMARY_COLOR_CLEAR extra, which DailyAppWidget fills
        // with the theme's accent color.
        rv.setInt(R.id.widget_times, "setBackgroundColor", backgroundColor);

        return rv;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public void onCreate()
    {
        // This is the only place the lists are filled, so they are loaded once per factory
        // instance.
        loadRentavia();
    }

    @Override
    public void onDataSetChanged()
    {
    }

    @Override
    public void onDestroy()
    {
    }
}

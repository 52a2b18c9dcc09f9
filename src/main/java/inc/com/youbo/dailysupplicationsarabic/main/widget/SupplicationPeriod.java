/*
 * Lists the three supplication periods the daily widget can show. Each has an id, which travels
 * between the widget and its factory in the APPROPRIATE_RANGE extra, a title string, and a text
 * array with a matching array of numbers. currentPeriod picks a period from the clock, and fromId
 * maps a received id back to its period.
 */
package inc.com.youbo.dailysupplicationsarabic.main.widget;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Properties of supplication periods
 */
enum SupplicationPeriod
{
    MORNING(1, R.string.detail_morning_rentavia, R.array.morning_rentavia, R.array.morning_rentavia_numbers),
    AFTERNOON(2, R.string.detail_evening_rentavia, R.array.evening_rentavia, R.array.evening_rentavia_numbers),
    EVENING(3, R.string.detail_sleep_rentavia, R.array.sleep_rentavia, R.array.sleep_rentavia_numbers);

    /**
     * Values 1 to 3; this is what getId sends in the intent and what fromId matches on.
     */
    private int id;
    private int titleResId;
    private int numbersResId;
    private int rentaviaResId;

    /**
     * The arguments are title, rentavia array, then numbers array; the field order above
     * differs.
     */
    SupplicationPeriod(int id, int titleResId, int rentaviaResId, int numbersResId)
    {
        this.id = id;
        this.titleResId = titleResId;
        this.rentaviaResId = rentaviaResId;
        this.numbersResId = numbersResId;
    }

    public static SupplicationPeriod fromId(int id)
    {
        // Unknown ids fall back to MORNING; for example, the factory's default of -1 matches no
        // constant and yields MORNING.
        for(SupplicationPeriod e : values())
        {
            if(e.getId() == id) return e;
        }
        return MORNING;
    }

    public static SupplicationPeriod currentPeriod()
    {
        SupplicationPeriod supplicationPeriod = SupplicationPeriod.MORNING;
        try
        {
            // A fixed locale keeps the parsing of these constant strings independent of the device
            // language.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar currentTime = Calendar.getInstance();
            Calendar morningTime = Calendar.getInstance();
            // Only the hour and minute come from the pattern; the other date fields take the
            // formatter's defaults, not today's date.
            morningTime.setTime(timeFormat.parse("05:00"));
            Calendar afternoonTime = Calendar.getInstance();
            afternoonTime.setTime(timeFormat.parse("16:00"));
            Calendar eveningTime = Calendar.getInstance();
            eveningTime.setTime(timeFormat.parse("21:00"));

            // The checks run in order, and any time that passes neither the morning pair nor the
            // afternoon pair ends up as EVENING.
            if(AppUtils.isBeforeTime(morningTime, currentTime) && AppUtils.isBeforeTime(currentTime, afternoonTime))
            {
                supplicationPeriod = SupplicationPeriod.MORNING;
            }
            else if(AppUtils.isBeforeTime(afternoonTime, currentTime) && AppUtils.isBeforeTime(currentTime, eveningTime))
            {
                supplicationPeriod = SupplicationPeriod.AFTERNOON;
            }
            else
            {
                supplicationPeriod = SupplicationPeriod.EVENING;
            }
        } catch (ParseException e)
        {
            // keep the default period
        }
        // On a ParseException, the MORNING value set before the try block is returned.
        return supplicationPeriod;
    }

    public int getId()
    {
        return id;
    }

    public int getTitleResId()
    {
        return titleResId;
    }

    public int getNumbersResId()
    {
        return numbersResId;
    }

    public int getRentaviaResId()
    {
        return rentaviaResId;
    }
}

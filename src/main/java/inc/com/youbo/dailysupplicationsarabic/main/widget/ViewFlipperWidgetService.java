package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Provides a list of data to the view flipper
 */
public class ViewFlipperWidgetService extends RemoteViewsService
{

    /**
     * One factory per distinct intent; the application context is passed rather than the service.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new SupplicationWidgetFactory(this.getApplicationContext(), intent);
    }
}

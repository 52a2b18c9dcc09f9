/*
 * Hands each list-widget binding a PrayerListWidgetFactory built from the application context and
 * the intent given to setRemoteAdapter.
 */
package inc.com.youbo.dailysupplicationsarabic.main.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class VerticalListWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PrayerListWidgetFactory(getApplicationContext(), intent);
    }
}

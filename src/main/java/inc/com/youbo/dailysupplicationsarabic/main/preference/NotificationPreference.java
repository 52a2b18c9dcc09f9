/*
 * A preference row whose widget layout holds a badge view. setNotificationVisible stores a flag
 * and calls notifyChanged only when the flag changes, so the row is rebound. onBindViewHolder then
 * paints the badge as a filled oval in a fixed colour and shows or hides it according to the flag.
 */
package inc.com.youbo.dailysupplicationsarabic.main.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * A plain preference row that can show a badge dot, like the drawer's notification badges.
 */
public class NotificationPreference extends Preference {

    private boolean notificationVisible;

    public NotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_notification_badge);
    }

    public void setNotificationVisible(boolean visible) {
        // Equal values return early, so the row is not rebound for nothing.
        if (notificationVisible != visible) {
            notificationVisible = visible;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View badge = holder.findViewById(R.id.notification_badge);
        // If the widget layout has no view with that id, the flag has no visible effect.
        if (badge != null) {
            // A new drawable is built on every bind, so bound badges never share one background
            // object.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#FF3D00"));
            badge.setBackground(dot);
            badge.setVisibility(notificationVisible ? View.VISIBLE : View.GONE);
        }
    }
}

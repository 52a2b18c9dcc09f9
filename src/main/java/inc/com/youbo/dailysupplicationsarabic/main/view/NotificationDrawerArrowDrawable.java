/*
 * Draws the appcompat drawer arrow in white, then paints a filled badge circle over its top-right
 * corner on every draw.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * White drawer arrow with a small badge dot in its top corner, shown while a drawer item has a
 * notification.
 */
public class NotificationDrawerArrowDrawable extends DrawerArrowDrawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NotificationDrawerArrowDrawable(Context context) {
        super(context);
        setColor(Color.WHITE);
        badgePaint.setColor(Color.parseColor("#FF3D00"));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The badge scales with the drawable. Bounds 48 px wide give a 6 px radius centred 6 px in
        // from the right and top edges, so the dot touches both.
        float radius = bounds.width() / 8f;
        canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
    }
}

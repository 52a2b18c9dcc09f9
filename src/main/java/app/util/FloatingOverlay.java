/*
 * Adds a draggable view to the window manager as an overlay window at a random spot, and removes
 * it again on request. createOverlay finds the screen from an Activity or JobIntentService
 * context, createOverlayAtRandom picks coordinates within it, and inflateOverlay inflates the
 * layout, sets its title, wires drag-and-click touch handling and adds the view. The returned view
 * stays on screen until it is passed to removeOverlay.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Random;

public class FloatingOverlay {

    public static View createOverlay(Context context, int layoutResId, int titleResId) {
        // Any other context kind leaves display null, which makes placement fall back to a 200 by
        // 300 area.
        Display display = null;
        if (context instanceof Activity) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        } else if (context instanceof JobIntentService) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null)
                display = manager.getDefaultDisplay();
        }
        return createOverlayAtRandom(context, display, layoutResId, titleResId);
    }

    private static View createOverlayAtRandom(final Context context, Display defaultDisplay, int layoutResId, int titleResId) {
        Random random = new Random();
        int maxWidth = 200, maxHeight = 300;
        if (defaultDisplay != null) {
            maxWidth = defaultDisplay.getWidth();
            maxHeight = defaultDisplay.getHeight();

        }

        // nextInt needs a positive bound and returns 0 up to bound minus 1, so a 1080-wide display
        // gives an x from 0 to 1079.
        int randomX = random.nextInt(maxWidth);
        int randomY = random.nextInt(maxHeight);
        return inflateOverlay(context, layoutResId, titleResId, randomX, randomY);
    }

    private static View inflateOverlay(final Context context, int layoutResId, int titleResId,
                                       int xPos, int yPos) {

        final View view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        // The inflated layout must contain overlay_supp_textview; otherwise findViewById returns
        // null and setText throws.
        TextView titleTextView = view.findViewById(R.id.overlay_supp_textview);
        titleTextView.setText(titleResId);

        final WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
        // versions use TYPE_PHONE.
        int layoutMode = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutMode = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Not focusable plus not touch-modal keeps key input away from the overlay and lets
        // touches outside it reach the windows behind.
        final WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layoutMode,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.OPAQUE);
        // With RIGHT gravity, x counts from the right screen edge, which is why drag movement
        // negates the horizontal delta.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.x = xPos;
        layoutParams.y = yPos;

        // Drag the overlay around; a touch that barely moves counts as a click
        view.setOnTouchListener(new View.OnTouchListener() {
            int orgX, orgY;
            int maxX = 0;
            int maxY = 0;
            float touchedX, touchedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        orgX = layoutParams.x;
                        orgY = layoutParams.y;
                        // Resetting the largest excursion on each new touch keeps an earlier drag
                        // from blocking this gesture's click.
                        maxX = 0;
                        maxY = 0;
                        touchedX = event.getRawX();
                        touchedY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        int disX = (int) (event.getRawX() - touchedX);
                        int disY = (int) (event.getRawY() - touchedY);
                        // A click needs both the final offset and the largest offset during the
                        // gesture under 10 px on each axis, so dragging away and back does not
                        // click.
                        if (Math.abs(disX) < 10 && Math.abs(disY) < 10 && maxX < 10 && maxY < 10)
                            v.performClick();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moving the finger 30 px right gives x = -30, shrinking the distance from
                        // the right edge so the view follows the finger.
                        int x = -Math.round(event.getRawX() - touchedX);
                        int y = Math.round(event.getRawY() - touchedY);
                        maxX = Math.abs(x) > maxX ? Math.abs(x) : maxX;
                        maxY = Math.abs(y) > maxY ? Math.abs(y) : maxY;
                        layoutParams.x = orgX + x;
                        layoutParams.y = orgY + y;
                        if (windowManager != null)
                            windowManager.updateViewLayout(v, layoutParams);
                        return true;

                }
                return false;
            }
        });

        if (windowManager != null)
            windowManager.addView(view, layoutParams);

        return view;

    }

    public static void removeOverlay(Context context, View view) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
            windowManager.removeView(view);
    }

}

/*
 * Runs on the UI thread to show the arrow, animate it from its last end angle and display the
 * rounded bearing. ArrowStartListener records the new angle when the animation starts.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.view.View;
import android.view.animation.RotateAnimation;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Posted to the UI thread by updateQiblaArrow. It turns the arrow from its last end angle to
 * -targetRotation and shows the bearing.
 */
class QiblaRotationTask implements Runnable {

    final QiblaActivity activity;
    final float targetRotation;
    final float qiblaBearing;

    QiblaRotationTask(QiblaActivity activity, float targetRotation, float qiblaBearing) {
        this.activity = activity;
        this.targetRotation = targetRotation;
        this.qiblaBearing = qiblaBearing;
    }

    @Override
    public void run() {
        activity.arrowImage.setVisibility(View.VISIBLE);

        RotateAnimation rotateAnimation = activity.createRotateAnimation(activity.arrowRotation, this.targetRotation);

        rotateAnimation.setAnimationListener(new ArrowStartListener(this));

        // Math.round gives a long, so a bearing of 123.6 is shown as 124 in the locale's number
        // format.
        final String bearingString = activity.numberFormat.format(Math.round(this.qiblaBearing));

        activity.arrowImage.setAnimation(rotateAnimation);

        activity.qiblaValueView.setText(String.format(
                activity.getResources().getString(R.string.qibla_value_string), bearingString));
    }
}

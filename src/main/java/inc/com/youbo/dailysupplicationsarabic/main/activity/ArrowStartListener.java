/*
 * When the arrow animation starts, stores the negated target rotation as the activity's arrow
 * angle, so the next arrow animation begins where this one ends.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.view.animation.Animation;

class ArrowStartListener implements Animation.AnimationListener {

    final QiblaRotationTask rotationTask;

    ArrowStartListener(QiblaRotationTask rotationTask) {
        this.rotationTask = rotationTask;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        rotationTask.activity.arrowRotation = -rotationTask.targetRotation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

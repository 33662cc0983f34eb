package listeners;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

/** Copies an animated length into one line of the gauge and redraws it. */
public final class MeteorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Meteor meteor;
    private final int index;

    public MeteorUpdateListener(Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        meteor.lengths[index] = (Float) animator.getAnimatedValue();
        meteor.invalidate();
    }
}

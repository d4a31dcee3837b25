package unnamed;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/**
 * Small value animations for views.
 */
public final class ValueAnimations {

    private ValueAnimations() {
    }

    /**
     * An animator, not yet started, that moves the bar's progress from one value to another.
     */
    public static ValueAnimator animateProgress(ProgressBar bar, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300L);
        animator.addUpdateListener(animation -> bar.setProgress((Integer) animation.getAnimatedValue()));
        return animator;
    }
}

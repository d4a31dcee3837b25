package unnamed;

import androidx.annotation.NonNull;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionValues;

/**
 * Fades views out, moves and resizes the rest, and fades new views in. With animateChanges the
 * three parts run together instead of one after another.
 */
public class TransitionOptions extends AutoTransition {

    public boolean animateChanges;

    public TransitionOptions withDuration(long duration) {
        setDuration(duration);
        return this;
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        setOrdering(animateChanges ? ORDERING_TOGETHER : ORDERING_SEQUENTIAL);
        super.captureStartValues(transitionValues);
    }
}

/*
 * Builds a TransitionSet by chained adds; the added transitions run together, the set's default
 * ordering.
 */
package unnamed;

import androidx.transition.Transition;
import androidx.transition.TransitionSet;

/**
 * A TransitionSet built with add().
 */
public class TransitionBuilder extends TransitionSet {

    public TransitionBuilder add(Transition transition) {
        addTransition(transition);
        return this;
    }
}

/*
 * Gives TransitionManager's static calls the app's names: beginTransition, apply and animate all
 * start a delayed transition on the scene root, and reset and prepare both end those under way.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionManager;

/**
 * TransitionManager under the app's names.
 */
public final class TransitionUtils extends TransitionManager {

    private TransitionUtils() {
    }

    public static void beginTransition(ViewGroup sceneRoot) {
        // Without a transition the default AutoTransition is used; it animates the next layout
        // change under the root.
        beginDelayedTransition(sceneRoot);
    }

    public static void beginTransition(ViewGroup sceneRoot, Transition transition) {
        beginDelayedTransition(sceneRoot, transition);
    }

    public static void apply(ViewGroup sceneRoot, Transition transition) {
        beginDelayedTransition(sceneRoot, transition);
    }

    public static void animate(ViewGroup sceneRoot, Transition transition) {
        beginDelayedTransition(sceneRoot, transition);
    }

    public static void reset(ViewGroup sceneRoot) {
        // Ends pending and running transitions under the root at once, so views jump to their
        // final state.
        endTransitions(sceneRoot);
    }

    public static void prepare(ViewGroup sceneRoot) {
        endTransitions(sceneRoot);
    }
}

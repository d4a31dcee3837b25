package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * Fades a text view in when its text changed between the two scenes. The behaviours tell how the
 * old and the new text appear; 0 (the only one used) fades the new text in.
 */
public class TextChangeTransition extends Transition {

    private static final String PROP_TEXT = "unnamed:TextChangeTransition:text";

    public int startBehavior;
    public int endBehavior;

    private static void captureValues(TransitionValues values) {
        if (values.view instanceof TextView) {
            values.values.put(PROP_TEXT, String.valueOf(((TextView) values.view).getText()));
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }
        Object startText = startValues.values.get(PROP_TEXT);
        Object endText = endValues.values.get(PROP_TEXT);
        if (startText == null || startText.equals(endText)) {
            return null;
        }
        View view = endValues.view;
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
    }
}

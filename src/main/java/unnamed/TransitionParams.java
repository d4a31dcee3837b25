package unnamed;

import androidx.transition.Fade;

/**
 * A Fade with a chainable duration.
 */
public class TransitionParams extends Fade {

    public TransitionParams withDuration(long duration) {
        setDuration(duration);
        return this;
    }
}

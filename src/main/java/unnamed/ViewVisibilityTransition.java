package unnamed;

import androidx.transition.Fade;

/**
 * Fades views that are shown or hidden.
 */
public class ViewVisibilityTransition extends Fade {
}

package unnamed;

import androidx.transition.AutoTransition;

/** The default transition: fade out, move, fade in. */
public class TransitionConfig extends AutoTransition {
}

package unnamed;

import android.view.Gravity;

import androidx.transition.Slide;

/**
 * Slides a toolbar in from and out to the top edge.
 */
public class ToolbarTransition extends Slide {

    public ToolbarTransition() {
        super(Gravity.TOP);
    }
}

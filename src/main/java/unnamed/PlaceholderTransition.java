package unnamed;

import android.view.View;

import androidx.transition.AutoTransition;

/** Fades and moves the empty-state placeholder as it shows or hides. */
public class PlaceholderTransition extends AutoTransition {

    public PlaceholderTransition forTarget(View target) {
        addTarget(target);
        return this;
    }
}

/*
 * A fluent builder that needs an order of calls: with stores the activity, the two setters record
 * which bars are translucent, attach adds those window flags, and build returns the activity's
 * content root. with must come before attach or build, because both of them read the stored
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets an activity draw under translucent system bars and hands back its content root.
 */
public final class DecorLayoutBuilder {

    private Activity activity;
    private boolean translucentStatusBar;
    private boolean translucentNavigationBar;

    public DecorLayoutBuilder with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DecorLayoutBuilder translucentStatusBar(boolean translucent) {
        translucentStatusBar = translucent;
        return this;
    }

    public DecorLayoutBuilder translucentNavigationBar(boolean translucent) {
        translucentNavigationBar = translucent;
        return this;
    }

    /**
     * Applies the window flags chosen so far.
     */
    public DecorLayoutBuilder attach() {
        // Flags are only ever added, so passing false after an earlier attach leaves the flag that
        // was already set.
        if (translucentStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (translucentNavigationBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        return this;
    }

    public ViewGroup build() {
        // android.R.id.content is the frame that holds the activity's own layout.
        return activity.findViewById(android.R.id.content);
    }
}

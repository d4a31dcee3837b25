package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * A smooth scroller that stops with the target row at the top of the list.
 */
public class SnapToStartScroller extends LinearSmoothScroller {

    public SnapToStartScroller(Context context) {
        super(context);
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}

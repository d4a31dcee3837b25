/*
 * Card row for a post preview whose label is chosen from two public flags that callers set after
 * construction.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.ImageCardItem;

/**
 * A post preview of a profile, marked when the post won its mission or its mission is running.
 */
public final class IssueCardItem extends ImageCardItem {

    public boolean win;
    public boolean active;

    public IssueCardItem(long postId, Uri preview) {
        super(postId, preview);
    }

    @Override
    protected String getLabel(View view) {
        // Win is tested first, so a post that is both won and active shows only the won label;
        // with neither flag set there is no label.
        if (win) return view.getContext().getString(R.string.profile_post_won);
        if (active) return view.getContext().getString(R.string.tab_missions_active);
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // The two flags are compared only once the superclass has found the items equal, so
        // toggling either flag makes the row count as changed.
        if (!super.equals(o)) return false;
        IssueCardItem that = (IssueCardItem) o;
        return win == that.win && active == that.active;
    }

    @Override
    public int hashCode() {
        // Leaving the flags out of the hash keeps equal items hashing equally, since this equality
        // only narrows the superclass check.
        return super.hashCode();
    }
}

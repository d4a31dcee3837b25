/*
 * Finds the three counter text views once under the given root and writes each count as its plain
 * decimal digits; for example, 1204 shows as "1204", with no grouping or shortening.
 */
package dk.torvador.app.ui.activity.common;

import android.view.View;
import android.widget.TextView;

import dk.torvador.app.R;

/**
 * The counters panel of a user: posts, comments and likes.
 */
public final class ActivityPanelWrapper {

    private final TextView issueCountTextView;
    private final TextView commentCountTextView;
    private final TextView likeCountTextView;

    /**
     * root must contain all three ids, since each setter writes straight to its view.
     */
    public ActivityPanelWrapper(View root) {
        issueCountTextView = root.findViewById(R.id.issueCountTextView);
        commentCountTextView = root.findViewById(R.id.commentCountTextView);
        likeCountTextView = root.findViewById(R.id.likeCountTextView);
    }

    public void setIssueCount(long count) {
        issueCountTextView.setText(String.valueOf(count));
    }

    public void setCommentCount(long count) {
        commentCountTextView.setText(String.valueOf(count));
    }

    public void setLikeCount(long count) {
        likeCountTextView.setText(String.valueOf(count));
    }
}

/*
 * Creates the moderator's post dialog, storing post id and status in its arguments under the base
 * class's keys so they survive fragment recreation.
 */
package unnamed;

import android.os.Bundle;

import dk.torvador.app.ui.post.AbstractManagePostDialogFragment;

/**
 * The moderator's action picker for one post.
 */
public final class ManagePostFragment extends AbstractManagePostDialogFragment {

    public static ManagePostFragment newInstance(long postId, Post.Status status) {
        Bundle args = new Bundle();
        args.putLong(POST_ID_KEY, postId);
        args.putSerializable(STATUS_KEY, status);
        ManagePostFragment fragment = new ManagePostFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Configures the shared post list for a single user's posts. The user id is read from the fragment
 * arguments, the mission id is fixed at zero and rows cannot be selected. Tapping a row starts the
 * post details screen for that row's id.
 */
package unnamed;

import android.os.Bundle;

import dk.torvador.app.ui.post.PostDetailsActivityImpl;

/**
 * The posts of one user (arguments from PostListArgs.forUser); a tap opens the post.
 */
public class UserPostsFragment extends PostListFragment {

    public static UserPostsFragment newInstance(Bundle bundle) {
        UserPostsFragment fragment = new UserPostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected long getUserId() {
        return PostListArgs.userId(getArguments());
    }

    @Override
    protected long getMissionId() {
        return 0L;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    protected void onPostClicked(PostListItem item, int position) {
        // requireContext throws if the fragment is no longer attached when the tap arrives.
        startActivity(PostDetailsActivityImpl.createIntent(requireContext(), item.getId()));
    }
}

/*
 * Shows one mission's posts in selectable mode, reading back the mission id that newInstance
 * stores in the arguments. Each tap toggles that post's selected flag.
 */
package unnamed;

import android.os.Bundle;

/**
 * The posts of one mission; a tap selects or unselects a post as a winner.
 */
public class SetWinnersPostsFragment extends PostListFragment {

    private static final String missionIdKey = KeyFactory.key("SetWinnersPostsFragment", "MISSION_ID");

    public static SetWinnersPostsFragment newInstance(long missionId) {
        Bundle args = new Bundle();
        args.putLong(missionIdKey, missionId);
        SetWinnersPostsFragment fragment = new SetWinnersPostsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected long getUserId() {
        return 0L;
    }

    @Override
    protected long getMissionId() {
        // Throws when the fragment has no arguments, so create it through newInstance.
        return requireArguments().getLong(missionIdKey);
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected void onPostClicked(PostListItem item, int position) {
        // Flips the flag in place and redraws only that row; a second tap on the same post
        // unselects it.
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }
}

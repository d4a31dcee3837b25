/*
 * Creates the leaderboard screen scoped to the own site.
 */
package unnamed;

import dk.torvador.app.ui.scoreboard.LeaderboardFragment;

/**
 * The leaderboard of the own site.
 */
public final class TeamFragmentFactory {
    private TeamFragmentFactory() {
    }

    public static LeaderboardFragment create() {
        // The SUB_LEVEL scope is what the fragment receives to pick its board.
        return LeaderboardFragment.newInstance(LeaderboardViewModel.LeaderboardScope.SUB_LEVEL);
    }
}

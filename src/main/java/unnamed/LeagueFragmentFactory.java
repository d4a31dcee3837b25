/*
 * Creates the leaderboard fragment scoped to the top level, meaning the whole client.
 */
package unnamed;

import dk.torvador.app.ui.scoreboard.LeaderboardFragment;

/**
 * The leaderboard of the own client.
 */
public final class LeagueFragmentFactory {
    private LeagueFragmentFactory() {
    }

    public static LeaderboardFragment create() {
        return LeaderboardFragment.newInstance(LeaderboardViewModel.LeaderboardScope.TOP_LEVEL);
    }
}

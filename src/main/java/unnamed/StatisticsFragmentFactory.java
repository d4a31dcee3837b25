package unnamed;

import dk.torvador.app.ui.scoreboard.StatisticsFragment;

/**
 * The screen of the own achievements and trophies.
 */
public final class StatisticsFragmentFactory {
    private StatisticsFragmentFactory() {
    }

    public static StatisticsFragment create() {
        return StatisticsFragment.newInstance();
    }
}

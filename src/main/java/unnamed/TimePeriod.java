package unnamed;

/**
 * The span a leaderboard ranks: all points ever, or the points of the last 30 days.
 */
public enum TimePeriod {
    ALL_TIME,
    LAST_30_DAYS
}

/*
 * Holds what the mission screens show of one stored mission. Its fields are package-private so
 * code in this package can fill them, and the final getters only read them back.
 */
package unnamed;

import java.util.List;

/**
 * What the mission screens show of one stored mission. Dates are the server's "yyyy-MM-dd".
 */
public class EventViewState {

    long mission;
    String name;
    String description;
    long points;
    String startDate;
    String endDate;
    String imageUrl;
    /**
     * Authors of the mission's winning posts. getWinners returns this same list, not a copy.
     */
    List<EventWinner> winners;

    /**
     * The mission's id.
     */
    public final long getMission() {
        return mission;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final long getPoints() {
        return points;
    }

    /**
     * The date strings are passed through as stored and are not parsed here.
     */
    public final String getStartDate() {
        return startDate;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final List<EventWinner> getWinners() {
        return winners;
    }
}

/*
 * Copies a stored Event's fields into a MissionViewState. It takes the title from the site's name
 * and lists the authors of the win's posts. build reads site on every call, so site must be set
 * first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Set site, then build makes the view state of a stored mission.
 */
public final class EventViewStateBuilder {

    public Site site;

    public MissionViewState build(Event event) {
        MissionViewState state = new MissionViewState();
        state.mission = event.getId();
        state.name = event.getName();
        state.description = event.getDescription();
        state.points = event.getPoints();
        state.startDate = event.getStartDate();
        state.endDate = event.getEndDate();
        state.imageUrl = event.getImageUrl();
        // With site null the title is null.
        state.title = site != null ? site.getName() : null;
        // Each winning post's author is listed once.
        List<EventWinner> winners = new ArrayList<>();
        List<Long> winnerIds = new ArrayList<>();
        // A mission with no win gets an empty winners list, not null.
        if (event.getWin() != null) {
            for (Post post : event.getWin().getIssues()) {
                ChannelMessage user = post.getUser();
                // Posts with no user are skipped. For example, posts by users 7, 9 and 7 yield
                // winners 7 then 9, in order of first appearance.
                if (user != null && !winnerIds.contains(user.getId())) {
                    winnerIds.add(user.getId());
                    winners.add(new EventWinner(user.getId(), user.getName(), user.getAvatar()));
                }
            }
        }
        state.winners = winners;
        return state;
    }
}

/*
 * Stores a closed mission's win as a Realm object. newInstance copies the server's MissionWin and
 * converts each of its issues into a Post.
 */
package unnamed;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The win of a closed mission: the winning posts and whether it stays on top of the feed.
 */
public class EventWin extends RealmObject {

    /**
     * Taken from the server win's id, so the same win stored twice shares one key.
     */
    @PrimaryKey
    private long id;
    private boolean isSticky;
    private long createdAt;
    private long updatedAt;
    private RealmList<Post> issues;

    public RealmList<Post> getIssues() {
        return issues;
    }

    static EventWin newInstance(Mission.MissionWin source) {
        EventWin win = new EventWin();
        win.id = source.id;
        win.isSticky = source.sticky;
        win.createdAt = source.createdAt;
        win.updatedAt = source.updatedAt;
        // Always set, so getIssues is non-null and empty when the source has no issues. Issue
        // order is kept.
        win.issues = new RealmList<>();
        List<Issue> issues = source.issues;
        if (issues != null) {
            for (Issue issue : issues) {
                win.issues.add(Post.newInstance(issue));
            }
        }
        return win;
    }
}

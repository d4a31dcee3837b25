/*
 * Stores a post as a Realm row built from the server's Issue. newInstance copies the issue into a
 * new unmanaged object and turns each list into a RealmList. textTranslation is the one value not
 * taken from the issue and is filled later through its setter. Status maps the stored status
 * string back to an enum, and the getters derive a user id and a preview URL where a direct field
 * is not enough.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored post ("issue"), made from the server's Issue.
 */
public class Post extends RealmObject implements DtoModel {

    public enum Status {
        NEW("new"), SKIPPED("skipped"), FIXED("fixed"), REGISTERED("registered");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        /** The status of a stored value, or null. */
        public static Status of(String value) {
            // Compares against each constant's string: "fixed" gives FIXED, while an unknown value
            // or null gives null, since equals with a null argument is false.
            for (Status status : values()) {
                if (status.status.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    public enum ReportStatus {
        FIXED, SKIPPED
    }

    public enum ContentType {
        TEXT, SINGLE_IMAGE, MULTI_IMAGE, SINGLE_VIDEO, MULTI_VIDEO, MIXED
    }

    public enum ContentFilter {
    }

    @PrimaryKey
    private long id;
    /**
     * Held as the raw string; Status.of turns it into an enum, or null when it is unknown.
     */
    private String status;
    private String text;
    private String textTranslation;
    private String lang;
    private long likesCount;
    private long commentsCount;
    private boolean ready;
    private boolean liked;
    private long priority;
    private long createdAt;
    private long updatedAt;
    private RealmList<ChannelMessage> lastLikes;
    private ChannelMessage user;
    private MissionInfo missionInfo;
    private RealmList<Content> contents;
    private Permissions permissions;
    private RealmList<ChannelMessage> taggedUsers;

    /** A new unmanaged post with the fields of the server's issue. */
    public static Post newInstance(Issue issue) {
        // The post stays unmanaged until the caller copies or inserts it into a Realm; nothing
        // here stores it.
        Post post = new Post();
        post.id = issue.id;
        post.status = issue.status;
        post.text = issue.text;
        post.lang = issue.lang;
        post.likesCount = issue.likesCount;
        post.commentsCount = issue.commentsCount;
        post.ready = issue.ready;
        post.liked = issue.liked;
        post.priority = issue.priority;
        post.createdAt = issue.createdAt;
        post.updatedAt = issue.updatedAt;
        // Through list, a null issue list becomes an empty RealmList, so these fields are never
        // null on a new post.
        post.lastLikes = list(issue.lastLikes);
        post.user = issue.user;
        post.missionInfo = issue.missionInfo;
        post.contents = list(issue.contents);
        post.permissions = issue.permissions;
        post.taggedUsers = list(issue.taggedUsers);
        return post;
    }

    /**
     * Copies the element references into a fresh list and leaves the issue's own list untouched.
     */
    private static <T> RealmList<T> list(java.util.List<T> items) {
        RealmList<T> list = new RealmList<>();
        if (items != null) {
            list.addAll(items);
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTextTranslation() {
        return textTranslation;
    }

    public String getLang() {
        return lang;
    }

    public String getStatus() {
        return status;
    }

    public ChannelMessage getUser() {
        return user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setTextTranslation(String textTranslation) {
        this.textTranslation = textTranslation;
    }

    /**
     * Gives 0 when the post has no user, instead of failing on null.
     */
    public long getUserId() {
        return user != null ? user.getId() : 0;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public RealmList<Content> getContents() {
        return contents;
    }

    public MissionInfo getMissionInfo() {
        return missionInfo;
    }

    /** The thumbnail of the first content (its URL when it has none); null without contents. */
    public String getFirstContentPreviewUrl() {
        // A null or empty list gives null; otherwise the first content decides, and its URL stands
        // in when it has no thumbnail.
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        Content first = contents.get(0);
        return first.getThumbnail() != null ? first.getThumbnail() : first.getUrl();
    }
}

package unnamed;

import java.util.List;

/**
 * The header row of a post's details: the post itself. Its fields are changed in place by the
 * screen (likes, translation) before the row is redrawn.
 */
public abstract class PostHeaderItem extends AbstractListItem {

    public long userId;
    public Post.Status reportStatus;
    public boolean liked;
    public long likeCount;
    /** The text shown while translated is set. */
    public String text;
    public boolean translated;
    public boolean translating;
    public boolean canReport;
    public boolean canResolve;
    public boolean canDelete;
    /** The post's own text, offered for editing. */
    public String originalText;

    public String userName;
    public String userAvatar;
    public long createdAt;
    public String subjectName;
    public String lang;
    public long commentsCount;
    public List<Content> contents;
    public boolean missionPost;
    public boolean missionWon;
    public boolean missionActive;

    protected PostHeaderItem(PostDetails item) {
        super(IdCodec.toKey(item.getId(), IdCodec.IdType.POST));
        userId = item.userId;
        reportStatus = item.status;
        liked = item.liked;
        likeCount = item.likesCount;
        text = item.getText();
        originalText = item.getOriginalText();
        canReport = item.canReport;
        canResolve = item.canResolve;
        canDelete = item.canDelete;
        userName = item.userName;
        userAvatar = item.userAvatar;
        createdAt = item.getCreatedAt();
        subjectName = item.subjectName;
        lang = item.lang;
        commentsCount = item.commentsCount;
        contents = item.contents;
        missionPost = item.missionPost;
        missionWon = item.missionWon;
        missionActive = item.missionActive;
    }

    /**
     * Each header is built from a fresh copy of the post, so a new header always counts as
     * changed and is redrawn.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}

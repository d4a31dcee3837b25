package unnamed;

import java.util.List;

/**
 * What a post screen shows of one post, read from the stored post by DisplayItemBuilder.
 */
public class PostDetails {

    public long id;
    /** The translation when one is stored, else the text as written. */
    public String text;
    public String originalText;
    public String lang;
    public Post.ContentType contentType;
    public Post.Status status;
    public long userId;
    public String userName;
    public String userAvatar;
    public long createdAt;
    public long likesCount;
    public long commentsCount;
    public boolean liked;
    public List<Content> contents;
    /** The site the post belongs to, when known. */
    public String subjectName;
    public boolean canReport;
    public boolean canResolve;
    public boolean canDelete;
    /** Set for a post sent to a mission. */
    public boolean missionPost;
    public boolean missionWon;
    public boolean missionActive;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getOriginalText() {
        return originalText;
    }

    public Post.ContentType getContentType() {
        return contentType;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}

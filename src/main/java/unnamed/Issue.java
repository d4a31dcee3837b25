package unnamed;

import java.util.List;

/**
 * Issue payload. It is also the base of IssueSiteRequest, so fields added here reach that request
 * too.
 */
public class Issue {

    @Exposed
    @JsonName("id")
    public long id;

    @Exposed
    @JsonName("status")
    public String status;

    @Exposed
    @JsonName("text")
    public String text;

    @Exposed
    @JsonName("lang")
    public String lang;

    @Exposed
    @JsonName("likes_count")
    public long likesCount;

    @Exposed
    @JsonName("comments_count")
    public long commentsCount;

    @Exposed
    @JsonName("is_ready")
    public boolean ready;

    @Exposed
    @JsonName("is_liked")
    public boolean liked;

    @Exposed
    @JsonName("priority")
    public long priority;

    @Exposed
    @JsonName("created_at")
    public long createdAt;

    @Exposed
    @JsonName("updated_at")
    public long updatedAt;

    /**
     * The user references here, in lastLikes, user and taggedUsers, all use the ChannelMessage
     * type.
     */
    @Exposed
    @JsonName("last_likes")
    public List<ChannelMessage> lastLikes;

    @Exposed
    @JsonName("user")
    public ChannelMessage user;

    @Exposed
    @JsonName("mission_info")
    public MissionInfo missionInfo;

    @Exposed
    @JsonName("contents")
    public List<Content> contents;

    @Exposed
    @JsonName("permissions")
    public Permissions permissions;

    @Exposed
    @JsonName("tagged_users")
    public List<ChannelMessage> taggedUsers;
}

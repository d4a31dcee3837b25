package unnamed;

import java.util.List;

/**
 * Mission payload. keepDate, createdAt and updatedAt are numbers, while startDate and endDate stay
 * strings, so read each value by its own type.
 */
public class Mission {

    @Exposed
    @JsonName("id")
    public long id;

    @Exposed
    @JsonName("win_id")
    public long winId;

    @Exposed
    @JsonName("points")
    public long points;

    @Exposed
    @JsonName("status")
    public String status;

    @Exposed
    @JsonName("view_status")
    public String viewStatus;

    @Exposed
    @JsonName("name")
    public String name;

    @Exposed
    @JsonName("description")
    public String description;

    @Exposed
    @JsonName("image_url")
    public String imageUrl;

    @Exposed
    @JsonName("keep_date")
    public long keepDate;

    @Exposed
    @JsonName("start_date")
    public String startDate;

    @Exposed
    @JsonName("end_date")
    public String endDate;

    @Exposed
    @JsonName("created_at")
    public long createdAt;

    @Exposed
    @JsonName("updated_at")
    public long updatedAt;

    @Exposed
    @JsonName("win")
    public MissionWin win;

    /**
     * Nested win object. Its issues list reuses the Issue model.
     */
    public static final class MissionWin {

        @Exposed
        @JsonName("id")
        public long id;

        @Exposed
        @JsonName("is_sticky")
        public boolean sticky;

        @Exposed
        @JsonName("created_at")
        public long createdAt;

        @Exposed
        @JsonName("updated_at")
        public long updatedAt;

        @Exposed
        @JsonName("issues")
        public List<Issue> issues;
    }
}

/*
 * Mission record with name, description, image, points, status, dates and an optional win. The
 * nested MissionWin holds the issues attached to that win, along with its own id, sticky flag and
 * timestamps. Start and end dates arrive as strings, while keepDate, createdAt and updatedAt are
 * longs, so the two kinds cannot be compared without conversion.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Mission {

    @Expose
    @SerializedName("id")
    public long id;

    /**
     * winId is a separate long from the nested win's id, and nothing here keeps the two equal.
     */
    @Expose
    @SerializedName("win_id")
    public long winId;

    @Expose
    @SerializedName("points")
    public long points;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("view_status")
    public String viewStatus;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    @SerializedName("keep_date")
    public long keepDate;

    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("end_date")
    public String endDate;

    @Expose
    @SerializedName("created_at")
    public long createdAt;

    @Expose
    @SerializedName("updated_at")
    public long updatedAt;

    /**
     * Stays null when the JSON has no win object.
     */
    @Expose
    @SerializedName("win")
    public MissionWin win;

    public static final class MissionWin {

        @Expose
        @SerializedName("id")
        public long id;

        @Expose
        @SerializedName("is_sticky")
        public boolean sticky;

        @Expose
        @SerializedName("created_at")
        public long createdAt;

        @Expose
        @SerializedName("updated_at")
        public long updatedAt;

        @Expose
        @SerializedName("issues")
        public List<Issue> issues;
    }
}

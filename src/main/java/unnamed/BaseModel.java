package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body that saves a post: its text, its uploaded contents and the mission it answers.
 */
public class BaseModel {

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("ids")
    public List<Long> ids;

    @Expose
    @SerializedName("event_id")
    public Long eventId;

    public BaseModel setText(String text) {
        this.text = text;
        return this;
    }

    public BaseModel setIds(List<Long> ids) {
        this.ids = ids;
        return this;
    }

    public BaseModel withEventId(Long eventId) {
        this.eventId = eventId;
        return this;
    }
}

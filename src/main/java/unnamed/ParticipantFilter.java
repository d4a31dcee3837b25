package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * Setters return this so calls can chain. LimitedParticipantFilter overrides them.
 */
public class ParticipantFilter {

    /**
     * The fields are boxed, so each can stay null when it is not set.
     */
    @Expose
    @SerializedName("user_id")
    private Long userId;

    @Expose
    @SerializedName("mission_participant")
    private Boolean missionParticipant;

    @Expose
    @SerializedName("mission_id")
    private Long missionId;

    public ParticipantFilter setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public ParticipantFilter setMissionParticipant(Boolean missionParticipant) {
        this.missionParticipant = missionParticipant;
        return this;
    }

    /**
     * Only the posts of this mission.
     */
    public ParticipantFilter setMissionId(Long missionId) {
        this.missionId = missionId;
        return this;
    }

}

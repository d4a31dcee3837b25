/*
 * ParticipantFilter with an optional limit; its setters return the subclass, so a chain keeps
 * access to limit. setMissionId is not overridden and still returns the parent type.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class LimitedParticipantFilter extends ParticipantFilter {

    @Expose
    @SerializedName("limit")
    public Long limit;

    @Override
    public final ParticipantFilter setMissionParticipant(Boolean missionParticipant) {
        return withMissionParticipant(missionParticipant);
    }

    @Override
    public final ParticipantFilter setUserId(Long userId) {
        return withUserId(userId);
    }

    /**
     * Goes to super to avoid recursing through the override; the cast holds because the parent
     * returns this.
     */
    public final LimitedParticipantFilter withUserId(Long userId) {
        return (LimitedParticipantFilter) super.setUserId(userId);
    }

    public final LimitedParticipantFilter withMissionParticipant(Boolean missionParticipant) {
        return (LimitedParticipantFilter) super.setMissionParticipant(missionParticipant);
    }
}

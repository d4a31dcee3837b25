package unnamed;

/** A notification row about a mission. */
public interface MissionNotification {

    /** Null when the mission is unknown. */
    MissionReference getMission();
}

/*
 * A stored mission built from the server's Mission by newInstance. It keeps status and view status
 * as raw strings and reads them back through enums. Status is the only Filter, and
 * getCorrespondingViewStatus maps a filter to the ViewStatus with the same string. EventState
 * gives the same three ViewStatus constants another name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored mission (table "Mission"), made from the server's Mission.
 */
public class Event extends RealmObject implements DtoModel {

    /** What a mission list shows; Status is the one filter there is. */
    public interface Filter {
        String getStatus();
    }

    public enum Status implements Filter {
        ACTIVE("active"), FINISHED("finished"), CLOSED("closed");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        @Override
        public String getStatus() {
            return status;
        }

        /** The status of a stored value, or null. */
        public static Status of(String value) {
            // An unknown or null value returns null without throwing, because equals runs on the
            // constant's string.
            for (Status status : values()) {
                if (status.status.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /** The state a mission shows in ("view_status"). */
    public enum ViewStatus {
        ACTIVE("active"), FINISHED("finished"), CLOSED("closed");

        private final String status;

        ViewStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /** The same states as ViewStatus, under the name the home feed uses. */
    public static final class EventState {
        /**
         * These are the ViewStatus constants themselves, so EventState.ACTIVE ==
         * ViewStatus.ACTIVE.
         */
        public static final ViewStatus ACTIVE = ViewStatus.ACTIVE;
        public static final ViewStatus FINISHED = ViewStatus.FINISHED;
        public static final ViewStatus CLOSED = ViewStatus.CLOSED;

        private EventState() {
        }
    }

    /**
     * The primary key: an update-style copy of an event with the same id overwrites the stored
     * one.
     */
    @PrimaryKey
    private long id;
    private long winId;
    private long points;
    private String status;
    private String viewStatus;
    private String name;
    private String description;
    private String imageUrl;
    private long keepDate;
    private String startDate;
    private String endDate;
    private long createdAt;
    private long updatedAt;
    private EventWin win;

    /** A new unmanaged event with the fields of the server's mission. */
    public static Event newInstance(Mission mission) {
        // The result is unmanaged, so nothing is stored until it is copied into a Realm.
        Event event = new Event();
        event.id = mission.id;
        event.winId = mission.winId;
        event.points = mission.points;
        event.status = mission.status;
        event.viewStatus = mission.viewStatus;
        event.name = mission.name;
        event.description = mission.description;
        event.imageUrl = mission.imageUrl;
        event.keepDate = mission.keepDate;
        event.startDate = mission.startDate;
        event.endDate = mission.endDate;
        event.createdAt = mission.createdAt;
        event.updatedAt = mission.updatedAt;
        // The win is converted too, and stays null when the mission has none.
        event.win = mission.win != null ? EventWin.newInstance(mission.win) : null;
        return event;
    }

    /** The view states a status filter shows; none (no condition) without a filter. */
    public static List<ViewStatus> getCorrespondingViewStatus(Filter filter) {
        // Returns an empty list rather than null, and a new ArrayList on each call, so callers can
        // iterate over it or add to it.
        if (filter == null) {
            return new ArrayList<>();
        }
        // Matching is by string: Status.FINISHED ("finished") gives a one-item list holding
        // ViewStatus.FINISHED, and a filter whose string matches no view state gives an empty
        // list.
        for (ViewStatus viewStatus : ViewStatus.values()) {
            if (viewStatus.getStatus().equals(filter.getStatus())) {
                // Copied into an ArrayList because singletonList cannot be changed.
                return new ArrayList<>(Collections.singletonList(viewStatus));
            }
        }
        return new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public long getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Returns null when viewStatus is null or holds an unknown string.
     */
    public ViewStatus getViewStatusEnum() {
        for (ViewStatus value : ViewStatus.values()) {
            if (value.getStatus().equals(viewStatus)) {
                return value;
            }
        }
        return null;
    }

    public EventWin getWin() {
        return win;
    }
}

/*
 * Shows one stored event along with the current user's permissions, and joins or leaves it through
 * the API. The constructor reads the user whose id is stored under "own_id", then fills the
 * membership flags and the event view from local storage. refreshEventView recomputes the flags as
 * well, so they follow the event after every change. Network results are written to the local
 * store first, and the view is rebuilt from that store rather than from the response.
 */
package unnamed;

import android.app.Application;
import okhttp3.ResponseBody;

public abstract class EventDetailViewModel extends BaseViewModel {
    public final LiveDataValue<EventViewState> eventView = new LiveDataValue<>();
    public final MutableValue<Boolean> deleteSuccess = new MutableValue<>();
    public final LiveDataValue<Boolean> canEdit = new LiveDataValue<>();
    public final LiveDataValue<Boolean> canOpen = new LiveDataValue<>();
    public final LiveDataValue<Boolean> isMember = new LiveDataValue<>();
    private final LiveDataValue<User3> currentUser = new LiveDataValue<>();
    private final long eventId;
    private final EventHolder<Mission> eventHolder;
    private final UserDao userStore;

    EventDetailViewModel(Application application, long eventId) {
        super(application);
        this.eventId = eventId;
        this.userStore = createUserRepository();
        eventHolder = getDtoService(Event.class);
        currentUser.setValue(userStore.getById(getSettingsRepository().getLong("own_id")));
        refreshMembership();
        refreshEventView();
    }

    private void refreshEventView() {
        Event event = eventHolder.eventDao.getById(eventId);
        // An event missing from local storage publishes null rather than leaving an older view in
        // place.
        this.eventView.setValue(event == null ? null : buildEventView(event));
        refreshMembership();
    }

    /**
     * Without a stored user or event, nothing changes. canOpen and
     * canEdit follow one rule: an allowed role and a view status other than CLOSED.
     */
    private void refreshMembership() {
        long ownId = getSettingsRepository().getLong("own_id");
        User3 user = userStore.getById(ownId);
        Event event = eventHolder.eventDao.getById(eventId);
        if (user == null || event == null) return;
        User3.Role role = user.getRoleEnum();
        // Membership depends only on whether the user's role is in RoleConfig.MISSION_ROLES; the
        // event plays no part in it.
        boolean isMember = RoleConfig.MISSION_ROLES.contains(role);
        canOpen.setValue(isMember && event.getViewStatusEnum() != Event.ViewStatus.CLOSED);
        this.isMember.setValue(isMember);
        canEdit.setValue(isMember && event.getViewStatusEnum() != Event.ViewStatus.CLOSED);
    }

    protected abstract EventViewState buildEventView(Event event);

    public final void joinEvent() {
        addDisposable(getApiService().getEvent(eventId)
                .subscribe((response) -> onJoined(response), this::setError));
    }

    private void onJoined(DataResponse response) throws Exception {
        ((EventHolder) eventHolder).save(response.data);
        refreshEventView();
    }

    public final void leaveEvent() {
        addDisposable(getApiService().deleteEvent(eventId)
                .subscribe((ResponseBody) -> onLeft(ResponseBody), this::setError));
    }

    private void onLeft(VoidResult ResponseBody) throws Exception {
        // The local copy is deleted before deleteSuccess fires, so observers reacting to it no
        // longer find the event.
        eventHolder.eventDao.delete(eventId);
        deleteSuccess.setValue(true);
    }
}

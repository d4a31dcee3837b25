/*
 * Keeps a stored, paged list of notifications in step with the server. refresh fetches the first
 * page, clears the store, saves the page, marks notifications as viewed and then asks for the next
 * page. loadMore asks for the page after the oldest item shown and sets endReached when a page
 * comes back empty. Each response is parsed twice with Gson, first generically to read the type
 * and then with the object and subject types that type calls for. saveNotifications then maps each
 * notification into a stored NotificationItem and republishes the store, newest first.
 */
package unnamed;

import android.app.Application;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.Sort;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.internal.bind.JsonTreeWriter;

public class NotificationsViewModel extends BaseViewModel {

    /**
     * The Application must be an AppComponent, or the cast in the constructor throws
     * ClassCastException.
     */
    private final Gson gson;
    private final NotificationDao notificationDao;
    private final BaseMapper<Issue> postRepository;
    private final EventHolder<Mission> missionRepository;
    public final AppRepository repository;
    public final LiveDataValue<List<NotificationItem>> notifications = new LiveDataValue<>();
    public final LiveDataValue<Boolean> endReached = new MutableValue<>();
    /**
     * True only while a refresh request is in flight.
     */
    public final LiveDataValue<Boolean> loading = new LiveDataValue<>();

    public NotificationsViewModel(Application application) {
        super(application);
        gson = ((AppComponent) application).gson;
        notificationDao = new NotificationDao(session);
        repository = createAppRepository();
        postRepository = getDtoService(Post.class);
        missionRepository = getDtoService(Event.class);
        loading.setValue(false);
        // Publishes what is already stored before any request, so the list can show at once.
        updateNotificationsLiveData();
    }

    public final void loadMore() {
        List<NotificationItem> items = notifications.getValue();
        // A null or empty list both count as zero, which leads to a first-page request with an
        // empty UpdatedAtRequest.
        int totalSize = items != null ? items.size() : 0;
        Observable<VoidResult> apiObservable;
        if (totalSize != 0) {
            UpdatedAtRequest request = new UpdatedAtRequest();
            // The published list is sorted by updatedAt descending, so the last item is the oldest
            // and its timestamp works as the cursor. Items updated at 500, 300 and 100 send
            // lastUpdatedAt 100.
            request.lastUpdatedAt = this.notifications.getValue()
                    .get(totalSize - 1)
                    .getUpdatedAt();
            apiObservable = getApiService().getNotifications(request);
        } else {
            apiObservable = this.getApiService().getNotifications(new UpdatedAtRequest());
        }
        this.addDisposable(apiObservable
                .subscribe(this::onLoadMoreResult, this::setError));
    }

    private void onLoadMoreResult(VoidResult response) throws Exception {
        List<Notification> notifications = convertNotifications(response);
        // An empty page is the only signal that paging is over; a non-empty page is stored and
        // republished.
        if (notifications.isEmpty()) {
            this.endReached.setValue(true);
        } else {
            this.saveNotifications(notifications);
        }
    }

    public final void refresh() {
        this.loading.setValue(true);
        this.addDisposable(getApiService().getNotifications(new UpdatedAtRequest())
                .subscribe(this::onRefreshResult, this::onRefreshError));
    }

    private void onRefreshResult(VoidResult response) throws Exception {
        List<Notification> notifications = convertNotifications(response);
        // The store is cleared before saving, so only the fresh first page is left.
        this.notificationDao.clear();
        this.saveNotifications(notifications);
        // endReached is reset because a new first page can have more pages after it.
        this.endReached.setValue(false);
        this.loading.setValue(false);
        // The viewed-marking result is ignored; only its error reaches setError.
        this.addDisposable(getApiService().markNotificationsViewed()
                .subscribe(NotificationsViewModel::ignoreResult, this::setError));
        // saveNotifications has just republished the list, so this loadMore uses the oldest item
        // of the fresh page as its cursor.
        this.loadMore();
    }

    private void onRefreshError(Throwable e) throws Exception {
        this.endReached.setValue(false);
        this.loading.setValue(false);
        this.setError(e);
    }

    @SuppressWarnings("unchecked")
    private List<Notification> convertNotifications(VoidResult response) {
        // The body is read as a ListResponse of Payload, and getData supplies the raw entries.
        List<Payload> payloads = gson.<ListResponse<Payload>>fromJson(response.getBody(), new TypeToken<ListResponse<Payload>>() {
        }.getType()).getData();
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0, size = payloads.size(); i < size; i++) {
            Payload payload = payloads.get(i);
            JsonElement element;
            if (payload == null) {
                element = JsonNull.INSTANCE;
            } else {
                // Each payload is written back into a JSON tree so that the same data can be
                // parsed again with other types.
                JsonTreeWriter writer = new JsonTreeWriter();
                gson.toJson(payload, payload.getClass(), writer);
                element = writer.get();
            }
            JsonObject jsonObject = element.getAsJsonObject();
            // This first parse uses placeholder Payload types and serves only to read getType.
            Notification notification = this.gson.fromJson(jsonObject, new TypeToken<Notification<Payload, Payload>>() {
            }.getType());
            // A type this app does not know reads as null; it is left out and the rest of the page stays.
            if (notification.getType() == null) continue;
            // Parse again with the object and subject types that belong to this notification type
            Type objectType;
            switch (notification.getType()) {
                // Issue-based kinds, likes and mentions read Issue objects with ChannelMessage
                // subjects. Comment kinds read Comment subjects, mission launch reads a Mission
                // with ChannelMessage subjects, and mission winner reads a Mission with Issue
                // subjects.
                case ISSUE_REGISTERED:
                    objectType = new TypeToken<Notification<Issue, ChannelMessage>>() {
                    }.getType();
                    break;
                case ISSUE_SKIPPED:
                    objectType = new TypeToken<Notification<Issue, ChannelMessage>>() {
                    }.getType();
                    break;
                case ISSUE_FIX:
                    objectType = new TypeToken<Notification<Issue, ChannelMessage>>() {
                    }.getType();
                    break;
                case COMMENT_MENTION_EVENT:
                    objectType = new TypeToken<Notification<Issue, Comment>>() {
                    }.getType();
                    break;
                case COMMENT:
                    objectType = new TypeToken<Notification<Issue, Comment>>() {
                    }.getType();
                    break;
                case LIKE:
                    objectType = new TypeToken<Notification<Issue, ChannelMessage>>() {
                    }.getType();
                    break;
                case MENTION:
                    objectType = new TypeToken<Notification<Issue, ChannelMessage>>() {
                    }.getType();
                    break;
                case MISSION_LAUNCH:
                    objectType = new TypeToken<Notification<Mission, ChannelMessage>>() {
                    }.getType();
                    break;
                case MISSION_WINNER:
                    objectType = new TypeToken<Notification<Mission, Issue>>() {
                    }.getType();
                    break;
                default:
                    objectType = null;
                    break;
            }
            // The second parse replaces the first, so the object and subjects in the list have
            // their concrete types.
            notification = gson.fromJson(jsonObject, objectType);
            notifications.add(notification);
        }
        return notifications;
    }

    @SuppressWarnings("unchecked")
    private void saveNotifications(List<Notification> notifications) {
        List<NotificationItem> items = new ArrayList<>();
        for (Notification<?, ?> notification : notifications) {
            // Every item gets these common fields; the switch below adds the object and subjects
            // that match the type.
            NotificationItem item = new NotificationItem()
                    .id(notification.getId())
                    .createdAt(notification.getCreatedAt())
                    .updatedAt(notification.getUpdatedAt())
                    .key(notification.getKey())
                    .name(notification.getName())
                    .text(notification.getText())
                    .isViewed(notification.isViewed());

            switch (notification.getType()) {
                case ISSUE_REGISTERED:
                    // The object is mapped to a stored Post through postRepository, and the
                    // subjects are copied into a RealmList.
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case ISSUE_SKIPPED:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case ISSUE_FIX:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case COMMENT_MENTION_EVENT:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .commentSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new Comment[]{})));
                    break;
                case COMMENT:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .commentSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new Comment[]{})));
                    break;
                case LIKE:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case MENTION:
                    item.postObject((Post) ((BaseMapper) postRepository).map(notification.getObject()))
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case MISSION_LAUNCH:
                    // A launch notification with no mission object stores a null mission.
                    Mission mission = (Mission) notification.getObject();
                    item.missionObject(mission != null ? missionRepository.map(mission) : null)
                            .shortUserSubjects(new RealmList<>(notification.getSubjects()
                                    .toArray(new ChannelMessage[]{})));
                    break;
                case MISSION_WINNER:
                    // Winner subjects arrive as Issues and are mapped to Posts with mapAll.
                    item.missionObject((Event) ((EventHolder) missionRepository).map(notification.getObject()))
                            .postSubjects(new RealmList<>(postRepository.mapAll(notification.getSubjects())
                                    .toArray(new Post[]{})));
                    break;
                // Other types are still saved, with only the common fields.
                default:
                    break;
            }
            items.add(item);
        }
        // Items are saved first, and then the published list is rebuilt from the store, not from
        // this batch.
        this.notificationDao.saveAll(items);
        this.updateNotificationsLiveData();
    }

    private void updateNotificationsLiveData() {
        // The descending updatedAt order is what loadMore's cursor relies on.
        RealmResults<NotificationItem> results = notificationDao.query().sort("updatedAt", Sort.DESCENDING).findAll();
        this.notifications.setValue(results);
    }

    /**
     * Discards the response of the viewed-marking call.
     */
    private static void ignoreResult(VoidResult response) throws Exception {
    }
}

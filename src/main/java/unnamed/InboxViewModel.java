/*
 * Keeps an inbox list whose source of truth is the local store. Network pages and refreshes are
 * written through InboxRepository, then loadItems re-reads everything newest first and republishes
 * items. loadMore pages from the last shown item. refresh replaces the stored inbox, marks it seen
 * and fetches the next page, and in parallel reloads the own user to update counters. Every
 * subscription is registered with addDisposable.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import io.reactivex.Observable;
import io.realm.Sort;

public class InboxViewModel extends BaseViewModel {
    public final LiveDataValue<List<InboxItem>> items = new LiveDataValue<>();

    public final LiveDataValue<Boolean> noMoreItems = new MutableValue<>();

    public final LiveDataValue<Boolean> refreshing = new LiveDataValue<>();

    public final LiveDataValue<Counters> counters = new LiveDataValue<>();

    private final UserDao userRepository;
    private final BaseSiteMapper<User2> userDao;
    private final InboxRepository repository;

    public InboxViewModel(Application application) {
        super(application);

        userRepository = createUserRepository();
        repository = new InboxRepository(session);
        userDao = getDtoService(User3.class);

        refreshing.setValue(false);

        loadCounters();
        loadItems();
    }

    /**
     * Because items are sorted newest first, the last item is the oldest, and its id becomes the
     * paging cursor. With a null or empty list the size is 0, so the first inbox page is requested
     * instead.
     */
    public final void loadMore() {
        List<InboxItem> items = this.items.getValue();
        Observable<ListResponse> observable;

        final int size = items == null ? 0 : items.size();
        if (size != 0) {
            ActivityRequest request = new ActivityRequest();
            request.lastActivity = this.items.getValue().get(size - 1).getId();
            observable = getApiService().fetchActivity(request);
        } else {
            observable = getApiService().getInbox();
        }

        addDisposable(observable.subscribe(this::onPageLoaded, this::setError));
    }

    /**
     * An empty page only sets noMoreItems, which is how paging ends. Otherwise the page is saved
     * and the whole list is re-read from the store.
     */
    private void onPageLoaded(ListResponse dto) throws Exception {
        final List items = dto.getData();
        if (items.isEmpty()) {
            noMoreItems.setValue(true);
        } else {
            repository.saveAll(items);
            loadItems();
        }
    }

    public final void refresh() {
        refreshing.setValue(true);

        addDisposable(getApiService().getInbox()
                .subscribe(this::onRefreshed, this::onRefreshError));
        addDisposable(getApiService().getMe()
                .subscribe(this::onSynced, this::setError));
    }

    /**
     * Resets noMoreItems so paging can resume, then chains loadMore, which pages after the last
     * stored item.
     */
    private void onRefreshed(ListResponse dto) throws Exception {
        final List items = dto.getData();
        repository.replaceAll(items);
        loadItems();
        noMoreItems.setValue(false);
        refreshing.setValue(false);
        addDisposable(getApiService().markSeen()
                .subscribe(InboxViewModel::onCompleted, this::setError));
        loadMore();
    }

    /**
     * On failure both flags are cleared so the spinner stops and paging stays open, then the error
     * is reported.
     */
    private void onRefreshError(Throwable e) throws Exception {
        noMoreItems.setValue(false);
        refreshing.setValue(false);
        setError(e);
    }

    /**
     * Saving the fetched own user before loadCounters lets it read fresh counters from the store.
     */
    private void onSynced(DataResponse dto) throws Exception {
        ((BaseSiteMapper) userDao).save(dto.data);
        loadCounters();
    }

    private void loadItems() {
        List<InboxItem> fetched = repository.query()
                .sort("createdAt", Sort.DESCENDING)
                .findAll();
        items.setValue(fetched);
    }

    /**
     * Counters stay unchanged when no user with the stored own_id is in the store.
     */
    private void loadCounters() {
        long userId = getSettingsRepository().getLong("own_id");
        User3 user = userRepository.findById(userId);
        if (user != null)
            counters.setValue(user.getCounters());
    }

    private static void onCompleted(VoidResult result) throws Exception {
    }
}

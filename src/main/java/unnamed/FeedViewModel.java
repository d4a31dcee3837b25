/*
 * Keeps a paged feed of mission events as a list of view states, limited to the view statuses tied
 * to filter and, when set, to pendingIds. refresh removes the stored missions of those statuses,
 * saves the server's first page and then chains loadMore. loadMore waits one second, stores the
 * next page and rebuilds the list from a sorted local query. Storage work runs on io threads
 * through sessionLocal and a default Realm instance that is closed afterwards, while values are
 * published on the main thread. pendingIds is shared with callers and read under lock.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class FeedViewModel extends BaseViewModel
{
    public final LiveDataValue<List<EventViewState>> items = new LiveDataValue<>();
    private final LiveDataValue<Boolean> failed = new LiveDataValue<>();
    public final LiveDataValue<Boolean> refreshing = new LiveDataValue<>();
    private final LiveDataValue<Boolean> loadingMore = new LiveDataValue<>();
    public final LiveDataValue<Boolean> endReached = new MutableValue<>();
    /**
     * Site ids that narrow both the server request and the local query; it is read under lock from
     * io threads, so changes should hold lock too.
     */
    public final List<Long> pendingIds = new ArrayList<>();
    public final Object lock = new Object();

    private final Event.Filter filter;
    private final EventHolder<Mission> converter;
    /**
     * Gives each thread its own file repository on that thread's default Realm, since Realm
     * instances are confined to the thread that opened them.
     */
    private final SessionThreadLocal sessionLocal = new SessionThreadLocal()
    {
        @Override protected final Object initialValue()
        {
            return AppComponent.getFileRepository(Realm.getDefaultInstance());
        }
    };

    FeedViewModel(Application application, Event.Filter filter)
    {
        super(application);
        this.filter = filter;
        converter = getDtoService(Event.class);
        // Publishes the stored items synchronously on the constructing thread.
        loadCachedItems();
    }

    public final void refresh(boolean populateFromLocal)
    {
        new StringBuilder().append("refresh() called with: populateFromLocal = [").append(populateFromLocal).append("]");
        // refreshing stays true until onRefreshed or onRefreshError runs on the main thread.
        refreshing.setValue(true);
        failed.setValue(false);

        // The status is null when filter is null, and the site list is null when pendingIds is
        // empty.
        addDisposable(getApiService().getMissions(new MissionFilter().setCompletedStatus(getViewStatus()).setSites(getPendingIds()))
                .observeOn(Schedulers.io())
                .flatMap(response -> buildMissionsFeed(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onRefreshed(populateFromLocal, list),
                        e -> onRefreshError(e)));
    }

    private ObservableSource<List<EventViewState>> buildMissionsFeed(ListResponse response) throws Exception
    {
        final Realm realm = Realm.getDefaultInstance();

        // The statuses become an OR chain of equality tests, e.g. two statuses give viewStatus ==
        // a OR viewStatus == b.
        List<Event.ViewStatus> statuses = Event.getCorrespondingViewStatus(filter);
        RealmList missionsFeed = sessionLocal.get().getFeeds().getMissionsFeed();
        RealmQuery missionsFeedQuery = missionsFeed.where();
        
        for (int i = 0, count = statuses.size(); i < count; i++)
        {
            Event.ViewStatus status = statuses.get(i);
            
            if (i != 0)
            {
                missionsFeedQuery.or();
            }

            missionsFeedQuery.equalTo("viewStatus", status.getStatus());
        }

        // Missions of the filter's statuses are removed before the new page is saved, so missions
        // the server no longer returns drop out; with no statuses the query has no conditions and
        // matches every mission in the feed.
        realm.executeTransaction(transactionRealm -> removeExcluded(missionsFeed, missionsFeedQuery, transactionRealm));
        sessionLocal.get().save(converter.convert(realm, response.getData()));
        
        final List<EventViewState> merged = buildItems(realm, buildFeedQuery());

        // The instance opened here is closed before returning, and only the built list leaves this
        // method.
        realm.refresh();
        realm.close();

        return Observable.just(merged);
    }

    /**
     * When populateFromLocal is false, the shown items stay as they are. loadMore(false) then
     * requests from the start, because realSize stays 0.
     */
    private void onRefreshed(boolean populateFromLocal, List list) throws Exception
    {
        if (populateFromLocal)
        {
            setItems(list);
        }

        endReached.setValue(false);
        refreshing.setValue(false);
        // The chained loadMore fetches the page after what is shown, or from the start when
        // populateFromLocal is false.
        loadMore(populateFromLocal);
    }

    private void onRefreshError(Throwable e) throws Exception
    {
        endReached.setValue(false);
        refreshing.setValue(false);
        setError(e);
    }

    private static void removeExcluded(RealmList missions, RealmQuery query, Realm realm)
    {
        missions.removeAll(query.findAll());
    }

    public final void loadMore(boolean populateFromLocal)
    {
        new StringBuilder().append("loadMore() called with: populateFromLocal = [").append(populateFromLocal).append("]");
        loadingMore.setValue(true);
        failed.setValue(false);

        // Shown items count only when populateFromLocal is true, e.g. with 20 shown the request
        // asks for missions since the mission of item 19.
        int realSize = 0;
        if (populateFromLocal)
        {
            List<EventViewState> current = items.getValue();

            if (current != null)
            {
                realSize = current.size();
            }
        }

        final Observable<? extends ListResponse> request;
        if (realSize != 0)
        {
            LastMissionFilter filter = new LastMissionFilter();
            filter.lastMission = items.getValue().get(realSize - 1).getMission();
            request = getApiService().getMissionsSince(filter.withCompletedStatus(getViewStatus())
                    .withSites(getPendingIds()));
        }
        else
        {
            request = getApiService().getMissions(new MissionFilter().setCompletedStatus(getViewStatus()).setSites(getPendingIds()));
        }
        
        // After a one second delay, storage and list building run on an io thread and the result
        // is delivered on the main thread.
        addDisposable(request
                .delay(1000L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .flatMap(response -> fetchNextPage(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onPageLoaded(result), e -> onLoadMoreError(e)));
    }

    private ObservableSource<Result> fetchNextPage(ListResponse response) throws Exception
    {
        final Realm realm = Realm.getDefaultInstance();
        List data = response.getData();
        List<EventViewState> updated = null;
        
        // An empty page stores nothing and leaves updated null; hasMore is then false.
        if (!data.isEmpty())
        {
            sessionLocal.get().save(converter.convert(realm, data));
            updated = buildItems(realm, buildFeedQuery());
        }

        realm.refresh();
        realm.close();

        return Observable.just(new Result(updated, !data.isEmpty()));
    }

    private void onPageLoaded(final Result result) throws Exception
    {
        // An empty page only sets endReached; items and loadingMore keep their values.
        if (!result.hasMore)
        {
            endReached.setValue(true);
        }
        else
        {
            setItems(result.items);
            loadingMore.setValue(false);
        }
    }

    private void onLoadMoreError(final Throwable e) throws Exception
    {
        Log.getStackTraceString(e);
        loadingMore.setValue(false);
        // A load-more failure sets failed without calling setError, unlike refresh.
        failed.setValue(true);
    }

    private String getViewStatus()
    {
        return this.filter != null ? this.filter.getStatus() : null;
    }

    private void setItems(List<EventViewState> items)
    {
        this.items.setValue(items);
    }

    // Missions matching the filter's view statuses, newest first.
    private RealmResults<Event> buildFeedQuery()
    {
        List<Event.ViewStatus> statuses = Event.getCorrespondingViewStatus(this.filter);
        RealmQuery<Event> realmQuery = sessionLocal.get().getFeeds().getMissionsFeed().where();
        
        if (!statuses.isEmpty())
        {
            // Grouping keeps the OR chain apart from any condition applyPendingIds adds, e.g.
            // (status a OR status b) AND the id condition.
            realmQuery.beginGroup();
            
            for (int i = 0, count = statuses.size(); i < count; i++)
            {
                Event.ViewStatus status = statuses.get(i);
                
                if (i != 0)
                {
                    realmQuery.or();
                }
                
                realmQuery.equalTo("viewStatus", status.getStatus());
            }
            
            realmQuery.endGroup();
        }

        // pendingIds is read under lock because this query is built on io threads as well as on
        // the main thread.
        synchronized(lock)
        {
            if (!pendingIds.isEmpty())
            {
                applyPendingIds(pendingIds, realmQuery);
            }
        }

        return realmQuery.sort("createdAt", Sort.DESCENDING).findAll();
    }

    protected abstract void applyPendingIds(List<Long> ids, RealmQuery<Event> query);

    public final void loadCachedItems()
    {
        // The list is built with this.session, while the query comes from the calling thread's
        // sessionLocal repository.
        List<EventViewState> merged = buildItems(this.session, buildFeedQuery());
        this.items.setValue(merged);
    }

    private List<Long> getPendingIds()
    {
        synchronized(lock)
        {
            // Returns the live list, not a copy, so the lock covers only the emptiness check.
            return !pendingIds.isEmpty() ? pendingIds : null;
        }
    }

    protected abstract List<EventViewState> buildItems(Realm realm, List<Event> events);

    /**
     * Outcome of one page: the rebuilt list, null for an empty page, and whether the page had
     * data.
     */
    static final class Result
    {
        final List<EventViewState> items;
        final boolean hasMore;

        private Result(List<EventViewState> items, boolean hasMore)
        {
            this.items = items;
            this.hasMore = hasMore;
        }
    }
}

/*
 * Loads a feed of posts and missions from the API, writes it into Realm through per-thread
 * repositories, and rebuilds the live lists by querying that stored feed. fetchMissions drives a
 * full load: on a computation thread it clears and recaches posts and home missions, then on the
 * main thread it rebuilds the lists and calls loadPosts. loadPosts requests one more page, caches
 * it without clearing, and after a one-second delay rebuilds the lists if the page had issues.
 * Subclasses supply site filtering, mission status and how posts become view items, and a non-null
 * user id makes fetchMissions use a separate user feed that bypasses storage. Edits, likes,
 * reports, deletes and translations each call the API, then update storage or set postAdded,
 * postChanged or postRemoved.
 */
package unnamed;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.ObservableSource;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.Sort;
import okhttp3.ResponseBody;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings({
        "WeakerAccess",
        "unchecked"
})
public abstract class FeedViewModel2 extends BaseViewModel {

    public final AppRepository repository;
    final BaseMapper<Issue> postRepository;
    private final UserDao userDao;
    private final EventHolder<Mission> missionRepository;

    // statusFilter narrows stored posts by status and, when set, turns off mission loading;
    // userIdFilter, when set, makes loadPosts and resetFeed return early and sends fetchMissions
    // to the user feed.
    private final Post.Status statusFilter;
    private final Long userIdFilter;
    public final boolean isOwn;

    // Each thread gets its own value, built from Realm.getDefaultInstance() on the thread that first calls get().
    // This matters because cachePosts and cacheMissions also run inside fetchPosts and
    // missionsResponse.
    private final SessionThreadLocal sessionLocal = new SessionThreadLocal() {

        @Override
        protected final Object initialValue() {
            return getFileRepository(Realm.getDefaultInstance());
        }
    };

    public final MutableLiveData<List<PostItem>> postItems = new MutableLiveData<>();
    public final MutableLiveData<List<Event>> missionItems = new MutableLiveData<>();
    public final MutableLiveData<List<Event>> homeMissions = new MutableLiveData<>();

    public final MutableValue<PostItem> postAdded = new MutableValue<>();
    public final MutableValue<PostItem> postChanged = new MutableValue<>();
    public final MutableValue<PostItem> postRemoved = new MutableValue<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    // Set true by loadPosts when a user filter is active or when a page comes back empty, and
    // false after a missions or user feed load.
    public final MutableLiveData<Boolean> refreshing = new MutableValue<>();

    // Set only through setSiteIds and null until then; null means no site filter in the request or
    // in the post query.
    private final MutableLiveData<List<Long>> siteIds = new MutableLiveData<>();

    private final MutableLiveData<Boolean> busy = new MutableLiveData<>();
    public final MutableLiveData<Boolean> error = new MutableLiveData<>();
    public final MutableValue<Boolean> hasMore = new MutableValue<>();

    public final MutableLiveData<User> currentUser = new MutableLiveData<>();

    // Subclasses return false to skip mission fetching and mission list rebuilding; it is checked
    // together with a null status filter.
    protected boolean shouldShowOwn() {
        return true;
    }

    // Called by reloadFeeds only when the owner user is found, before the two queries are sorted
    // and run, so implementations can add conditions to them.
    protected abstract void loadMissionsStatus(RealmQuery<Event> activeQuery, RealmQuery<Event> resultsQuery, User currentUser);

    // The fields are assigned before reloadFeeds and resetFeed run, because both read the filters
    // and the repositories. reloadFeeds runs first, while postItems is still null, so its date
    // cutoff at construction is 0.
    FeedViewModel2(Application application, Object feedOwnerId, final boolean isOwn, final Post.Status statusFilter, final Long userId) {
        super(application, feedOwnerId);
        this.isOwn = isOwn;
        this.statusFilter = statusFilter;
        this.userIdFilter = userId;
        this.repository = createAppRepository();
        this.userDao = createUserRepository();
        this.postRepository = getDtoService(Post.class);
        this.missionRepository = getDtoService(Event.class);
        this.loading.setValue(Boolean.FALSE);
        final User currentUser = userDao.findById(getSettingsRepository().getLong("own_id"));
        this.currentUser.setValue(currentUser);
        reloadFeeds();
        resetFeed();
    }

    FeedViewModel2(Application application, final boolean isOwn, final Post.Status statusFilter, final Long userId) {
        this(application, null, isOwn, statusFilter, userId);
    }

    // Requests the page after the last shown post; see loadPosts.
    public final void refresh() {
        loadPosts(true);
    }

    // With refresh true, the request carries the id of the last item in postItems as lastId; with
    // refresh false or an empty list, lastId is null. For example, 20 shown posts and refresh true
    // send the id of item 19.
    private void loadPosts(boolean refresh) {
        // A user-filtered feed has no paging here: it only flags refreshing and returns.
        if (userIdFilter != null) {
            refreshing.setValue(Boolean.TRUE);
            return;
        }
        busy.setValue(Boolean.TRUE);
        error.setValue(Boolean.FALSE);
        int postCount = refresh ? getPostCount() : 0;
        final List<Long> siteIds = this.siteIds.getValue();
        final FeedRequest request = buildRequest(siteIds);
        request.lastId = postItems.getValue() != null && postCount != 0
                       ? postItems.getValue().get(postCount - 1).getId()
                       : null;
        // Mapping and caching run on a computation thread; the result then moves to the main
        // thread and waits one second before onLoadComplete updates the live values.
        addDisposable(getApiService().getFeed(request)
                .observeOn(Schedulers.computation())
                .flatMap(this::fetchPosts)
                .observeOn(AndroidSchedulers.mainThread())
                .delay(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onLoadComplete, this::onError));
    }

    // Opens its own Realm instance for mapping, while the saves inside cachePosts and
    // cacheMissions go through the per-thread repository. Posts are cached without clearing, and
    // missions are mapped and cached only when the page had issues. The emitted value is true when
    // the page had issues, and onLoadComplete reads it as a sign of more content.
    private ObservableSource<Boolean> fetchPosts(final DataResponse response) throws Exception {
        final Realm realm = Realm.getDefaultInstance();
        final FeedResult result = new FeedResult();
        final MissionsResponse data = (MissionsResponse) response.data;
        final List<Issue> issues = data.issues;
        final List<Mission> active = data.missions;
        final List<Mission> completed = data.winners;
        final List<Post> posts = postRepository.mapAll(realm, issues);
        cachePosts(realm, posts, false);
        result.posts = posts;
        if (!issues.isEmpty()) {
            final List<Event> activeEvents = missionRepository.mapAll(realm, active);
            cacheMissions(realm, activeEvents, false);
            result.active = activeEvents;
            final List<Event> completedEvents = missionRepository.mapAll(realm, completed);
            cacheMissions(realm, completedEvents, false);
            result.completed = completedEvents;
        }
        // refresh runs before close, and the realm is not touched afterwards.
        realm.refresh();
        realm.close();
        return Observable.just(!issues.isEmpty());
    }

    // False ends paging: refreshing is set and the stored lists are left as they are. True
    // refreshes session, then rebuilds posts before missions, because reloadFeeds takes its date
    // cutoff from the last item in postItems.
    private void onLoadComplete(Boolean hasMore) throws Exception {
        if (!hasMore) {
            refreshing.setValue(Boolean.TRUE);
            busy.setValue(Boolean.FALSE);
            return;
        }
        session.refresh();
        resetFeed();
        reloadFeeds();
        busy.setValue(Boolean.FALSE);
    }

    // Clears busy and raises the error flag, and leaves stored data and the live lists unchanged.
    private void onError(Throwable error) throws Exception {
        Log.getStackTraceString(error);
        busy.setValue(Boolean.FALSE);
        this.error.setValue(Boolean.TRUE);
    }

    // With resetPosts true, the entries matching the status filter, or every entry when there is
    // no filter, are removed from the stored posts feed list in a transaction on the given realm
    // before the new posts are saved. removeAll only takes them out of that list and does not
    // delete the post objects.
    private void cachePosts(final Realm realm, List<Post> posts, boolean resetPosts) {
        if (resetPosts) {
            final RealmList<Post> postsFeed = sessionLocal.get().getFeeds().getPostsFeed();
            final RealmQuery<Post> query = postsFeed.where();
            if (statusFilter != null) {
                query.equalTo("status", statusFilter.getStatus());
            }
            realm.executeTransaction(trans -> removeFromPostsFeed(postsFeed, query, trans));
        }
        sessionLocal.get().savePosts(posts);
    }

    // status is null when there is no filter. missions carries the site ids as given, possibly
    // null.
    protected FeedRequest buildRequest(List<Long> siteIds) {
        final FeedRequest request = new FeedRequest();
        request.status = statusFilter != null ? statusFilter.getStatus() : null;
        request.missions = siteIds;
        return request;
    }

    // The target language is the first system locale's, not the app's; an unknown post id does
    // nothing.
    public final void translatePost(long postId) {
        final Post post = postRepository.mapper.findById(postId);
        if (post == null) {
            return;
        }
        final LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        // For example, a device set to French gives "fr".
        final String locale = locales.get(0).getLanguage();
        final TextTranslation translation = new TextTranslation();
        translation.text = post.getText();
        translation.lang = locale;
        addDisposable(getApiService().translate(translation)
                .subscribe(response -> onTranslated(post, response), this::setError));
    }

    // The translation is written inside a session transaction, then postAdded carries the updated
    // item.
    private void onTranslated(Post post, final DataResponse response) throws Exception {
        session.executeTransaction(realm -> applyTranslation(post, response, realm));
        postAdded.setValue(toPostItem(post));
    }

    private static void applyTranslation(Post post, final DataResponse response, Realm realm) {
        post.setTextTranslation((String) response.data);
    }

    public final void reportPost(long postId) {
        addDisposable(getApiService().reportPost(postId)
                .subscribe(this::onReported, this::setError));
    }

    // A successful report sets hasMore true; the response body is not read.
    private void onReported(final ResponseBody result) throws Exception {
        hasMore.setValue(Boolean.TRUE);
    }

    // On success the returned issue is mapped and sent as postChanged; on failure the stored post
    // is sent as postRemoved and the error is reported.
    public final void setPostLiked(long id, boolean state) {
        final StateRequest stateRequest = new StateRequest();
        stateRequest.state = state;
        addDisposable(getApiService().likePost(id, stateRequest).subscribe(this::onPostLiked, throwable -> onLikeError(id, throwable)));
    }

    private void onPostLiked(final DataResponse response) throws Exception {
        final Issue data = (Issue) response.data;
        final Post post = postRepository.map(data);
        postChanged.setValue(toPostItem(post));
    }

    private void onLikeError(long id, Throwable throwable) throws Exception {
        final Post post = postRepository.mapper.findById(id);
        postRemoved.setValue(toPostItem(post));
        setError(throwable);

    }

    // loading and error are reset before the request. Missions are included only without a status
    // filter and when shouldShowOwn allows it; that choice is captured once and passed to both the
    // worker step and the main-thread callback so the two agree.
    public final void fetchMissions(boolean refresh) {
        loading.setValue(Boolean.TRUE);
        error.setValue(Boolean.FALSE);
        final List<Long> siteIds = this.siteIds.getValue();
        if (userIdFilter == null) {
            final boolean fetchEvents = statusFilter == null && shouldShowOwn();
            addDisposable(getApiService().getFeed(buildRequest(siteIds))
                    .observeOn(Schedulers.computation())
                    .flatMap(response -> missionsResponse(fetchEvents, response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onMissionsLoaded(refresh, fetchEvents, o), this::onMissionsError));
        } else {
            // A user filter skips storage; its posts are built in memory by onPostsLoaded.
            addDisposable(getApiService().getUserFeed(userIdFilter).subscribe(this::onPostsLoaded, this::onPostsError));
        }
    }

    // Unlike fetchPosts, this clears the posts feed list before caching. When events are included,
    // the home missions list is cleared once before active missions are saved, and completed
    // missions are saved without clearing again.
    private ObservableSource<CompletionEvent> missionsResponse(boolean fetchEvents, DataResponse response) throws Exception {
        final Realm realm = Realm.getDefaultInstance();
        final MissionsResponse data = (MissionsResponse) response.data;
        final List<Issue> issues = data.issues;
        final List<Mission> active = data.missions;
        final List<Mission> completed = data.winners;
        cachePosts(realm, postRepository.mapAll(realm, issues), true);
        if (fetchEvents) {
            cacheMissions(realm, missionRepository.mapAll(realm, active), true);
            cacheMissions(realm, missionRepository.mapAll(realm, completed), false);
        }
        realm.refresh();
        realm.close();
        return Observable.just(CompletionEvent.INSTANCE);
    }

    // After rebuilding posts it calls loadPosts with the same refresh flag, so a refresh also
    // requests the page after the last stored post. reloadFeeds runs last, so its cutoff uses the
    // rebuilt post list.
    private void onMissionsLoaded(boolean refresh, final boolean fetchEvents, final CompletionEvent result) throws Exception {
        session.refresh();
        resetFeed();
        refreshing.setValue(Boolean.FALSE);
        loading.setValue(Boolean.FALSE);
        loadPosts(refresh);
        if (fetchEvents) {
            reloadFeeds();
        }
    }

    private void onMissionsError(Throwable throwable) throws Exception {
        this.refreshing.setValue(Boolean.FALSE);
        this.loading.setValue(Boolean.FALSE);
        setError(throwable);
    }

    // Items are built straight from the response rather than read from storage, and resetFeed
    // returns early for this feed, so it does not replace them. The loadPosts(false) call only
    // sets refreshing, since userIdFilter is set on this path.
    private void onPostsLoaded(final ListResponse response) throws Exception {
        final List<Issue> issues = response.getData();
        final List<PostItem> items = new ArrayList<>();
        for (Issue issue : issues) {
            items.add(toPostItem(Post.newInstance(issue)));
        }
        postItems.setValue(items);
        refreshing.setValue(Boolean.FALSE);
        loading.setValue(Boolean.FALSE);
        loadPosts(false);
    }

    private void onPostsError(Throwable throwable) throws Exception {
        this.refreshing.setValue(Boolean.FALSE);
        this.loading.setValue(Boolean.FALSE);
        setError(throwable);
    }


    // With clear true, the query has no conditions, so every entry of the home missions list is
    // removed in a transaction on the given realm before the new missions are saved.
    private void cacheMissions(final Realm realm, List<Event> missions, boolean clear) {
        if (clear) {
            final RealmList<Event> missionsFeed = sessionLocal.get().getFeeds().getMissionsHomeFeed();
            final RealmQuery<Event> query = missionsFeed.where();
            realm.executeTransaction(trans -> removeDeletedMissions(missionsFeed, query, trans));
        }
        sessionLocal.get().saveMissions(missions);
    }

    private static void removeDeletedMissions(final RealmList<Event> missionsFeed, final RealmQuery<Event> query, final Realm realm) {
        missionsFeed.removeAll(query.findAll());
    }

    // Runs only without a status filter and when shouldShowOwn allows it; otherwise missionItems
    // and homeMissions keep their previous values.
    public final void reloadFeeds() {
        if (statusFilter == null && shouldShowOwn()) {
            long currentUserId;
            // A failing own_id lookup returns early and leaves both mission lists untouched.
            try {
                currentUserId = getSettingsRepository().getLong("own_id");
            } catch (Exception e) {
                Log.getStackTraceString(e);
                return;
            }
            final User owner = userDao.findById(currentUserId);
            final RealmList<Event> missionsFeed = sessionLocal.get().getFeeds().getMissionsHomeFeed();
            // Active means any view status other than CLOSED; results are CLOSED missions that
            // have a win.
            final RealmQuery<Event> activeQuery = missionsFeed.where().notEqualTo("viewStatus", Event.EventState.CLOSED.getStatus());
            final RealmQuery<Event> resultsQuery = missionsFeed.where()
                    .equalTo("viewStatus", Event.EventState.CLOSED.getStatus())
                    .isNotNull("win");
            if (owner != null) {
                loadMissionsStatus(activeQuery, resultsQuery, owner);
            }

            // The cutoff is the createdAt of the last item in postItems. resetFeed sorts newest
            // first, so that item is the oldest shown post. With no posts the cutoff is 0 and no
            // mission is excluded by date; shown posts from time 500 down to 300 give a cutoff of
            // 300.
            long feedLastId;
            final List<PostItem> posts = postItems.getValue();
            if (posts == null || posts.isEmpty()) {
                feedLastId = 0L;
            } else {
                feedLastId = posts.get(posts.size() - 1).getCreatedAt();
            }
            // The date cutoff is combined through or() with ACTIVE and FINISHED status checks, on
            // top of the non-CLOSED condition.
            missionItems.setValue(activeQuery
                    .sort("keepDate", Sort.DESCENDING)
                    .greaterThanOrEqualTo("createdAt", feedLastId)
                    .or().equalTo("viewStatus", Event.EventState.ACTIVE.getStatus())
                    .or().equalTo("viewStatus", Event.EventState.FINISHED.getStatus())
                    .findAll());
            // Results put sticky wins first, then the newest wins, and keep only wins created at
            // or after the same cutoff.
            homeMissions.setValue(resultsQuery
                    .sort("win.isSticky", Sort.DESCENDING, "win.createdAt", Sort.DESCENDING)
                    .greaterThanOrEqualTo("win.createdAt", feedLastId)
                    .findAll());
        }
    }

    // Zero when postItems has never been set.
    private int getPostCount() {
        final List<PostItem> posts = postItems.getValue();
        return posts != null ? posts.size() : 0;
    }

    // Rebuilds postItems from the stored posts feed, narrowed by status, by site ids through the
    // subclass and by any decoratePostsQuery additions, newest first. A user-filtered feed returns
    // early, so its list is set only by onPostsLoaded.
    public final void resetFeed() {
        final RealmQuery<Post> query = getPostsFeedQuery();

        if (userIdFilter != null) {
            return;
        }
        if (statusFilter != null) {
            query.equalTo("status", statusFilter.getStatus());
        }
        final List<Long> siteIds = this.siteIds.getValue();
        // A null or empty id list applies no site filter.
        if (siteIds != null && !siteIds.isEmpty()) {
            applySiteFilter(query, siteIds);
        }
        final RealmResults<Post> posts = decoratePostsQuery(query)
                .sort("createdAt", Sort.DESCENDING)
                .findAll();
        final List<PostItem> items = new ArrayList<>();
        for (Post post : posts) {
            new StringBuilder("Likes: ").append(post.getLikesCount());
            items.add(toPostItem(post));
        }
        postItems.setValue(items);
    }

    // Hook for subclasses to add conditions; the default returns the query unchanged.
    protected RealmQuery<Post> decoratePostsQuery(final RealmQuery<Post> baseQuery) {
        return baseQuery;
    }

    // Called only with a non-null, non-empty id list.
    protected abstract void applySiteFilter(RealmQuery<Post> query, List<Long> siteIds);

    // Subclasses may override this to read a different stored list; resetFeed applies its filters
    // to whatever this returns.
    protected RealmQuery<Post> getPostsFeedQuery() {
        return sessionLocal.get().getFeeds().getPostsFeed().where();
    }

    private static void removeFromPostsFeed(final RealmList<Post> postsList, final RealmQuery<Post> postsQuery, final Realm realm) {
        postsList.removeAll(postsQuery.findAll());
    }

    protected abstract PostViewItem toPostItem(Post post);

    // The ids are stored before fetching, so the new request and the resetFeed that follows both
    // see the new filter.
    public final void setSiteIds(List<Long> ids) {
        this.siteIds.setValue(ids);
        fetchMissions(false);
    }

    public final void deletePost(final long id) {
        addDisposable(getApiService().deletePost(id).subscribe(result -> onPostDeleted(id, result), this::setError));
    }

    // The stored post is deleted by id before the rebuild, so it disappears from postItems.
    private void onPostDeleted(long id, ResponseBody response) throws Exception {
        postRepository.mapper.delete(id);
        resetFeed();
    }

    public final void setPostStatus(final long id, Post.Status status) {
        final StatusUpdate statusUpdate = new StatusUpdate();
        statusUpdate.status = status.getStatus();
        addDisposable(getApiService().updatePostStatus(id, statusUpdate).subscribe(this::onStatusChanged, this::setError));
    }

    // The updated issue in the response is mapped into storage, then the list is rebuilt so a
    // changed status can move the post in or out of a status-filtered feed.
    private void onStatusChanged(final DataResponse response) throws Exception {
        ((BaseMapper) postRepository).map(response.data);
        resetFeed();
    }

    public final void setPostText(final long id, final String text) {
        final TextBody body = new TextBody();
        body.text = text;
        addDisposable(getApiService().updatePostText(id, body).subscribe(this::onTextChanged, this::setError));
    }

    // Same flow as onStatusChanged: the edited text is mapped into storage, then postItems is
    // rebuilt.
    private void onTextChanged(final DataResponse response) throws Exception {
        ((BaseMapper) postRepository).map(response.data);
        resetFeed();
    }

    private static FileRepository getFileRepository(Realm realm) {
        return AppComponent.getFileRepository(realm);
    }

    // Holds what fetchPosts mapped from one page: posts, active missions and completed missions.
    final static class FeedResult {
        List<Post> posts;
        List<Event> active;
        List<Event> completed;
    }
}

/*
 * Holds the state of one post, identified by itemId, and of the list of entries under it, as
 * observable values. Most public actions send one API request through getApiService() and register
 * it with addDisposable. Their callbacks write the result into local storage or into one of the
 * values. publishItem and publishItems then re-read storage and republish. The constructor
 * publishes only what is already stored, so load() is what fetches from the network. Entry paging
 * uses the size and last element of items as its cursor, so items must match storage before the
 * next page is requested.
 */
package unnamed;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class DetailViewModel extends ViewModelBase
{
    /**
     * Display form of the post, set from storage by publishItem or from a server response by
     * onItemLoaded; null when the post is not stored.
     */
    public final LiveDataValue<DetailItem> item = new LiveDataValue<>();
    public final MutableValue<DetailItem> translatedItem = new MutableValue<>();
    /**
     * Entries of this post as last read from the file repository; its size and last element give
     * the paging cursor in buildPageRequest.
     */
    public final LiveDataValue<List<Entry>> items = new LiveDataValue<>();
    public final MutableValue<Entry> savedItem = new MutableValue<>();
    public final MutableValue<Entry> pendingEntry = new MutableValue<>();
    public final MutableValue<DetailItem> loadedItem = new MutableValue<>();
    public final MutableValue<Boolean> busy = new MutableValue<>();
    public final LiveDataValue<Boolean> endReached = new MutableValue<>();
    /**
     * Set to true once, after the first non-empty page is stored.
     */
    private final MutableValue<Boolean> pendingRefresh = new MutableValue<>();
    public final LiveDataValue<Boolean> failed = new LiveDataValue<>();
    public final LiveDataValue<List<ChannelMessage>> messages = new LiveDataValue<>();
    public final LiveDataValue<String> status = new LiveDataValue<>();
    public final MutableValue<Boolean> finished = new MutableValue<>();
    public final LiveDataValue<User3> ownerInfo = new LiveDataValue<>();
    /**
     * Stays false until the first page response arrives, whether that page is empty or not.
     */
    private boolean initialized;
    private final long itemId;
    public final ItemMapper mapper;
    public final AppRepository repository;
    private final UserDao userRepository;
    private final BaseMapper<Issue> dao;
    /**
     * Last query sent to search; null after clearing or after a search error, so the next
     * identical text is sent again.
     */
    private String searchText = null;

    DetailViewModel(Application application, long itemId)
    {
        super(application);
        this.itemId = itemId;

        mapper = new ItemMapper(session);
        repository = createAppRepository();
        userRepository = createUserRepository();

        dao = getDtoService(Post.class);

        // The own user id is read from settings as a long.
        User3 mine = userRepository.findUser(getSettingsRepository().getLong("own_id"));
        ownerInfo.setValue(mine);
        // Publishes the stored post and entries before any network call, so the screen can show
        // cached data at once.
        publishItem();
        
        publishItems();
    }

    private void loadItem()
    {
        // onItemLoaded maps the fetched post through dao and replaces item with its display form.
        addDisposable(getApiService().getPost(itemId)
                .subscribe(dataResponse -> onItemLoaded(dataResponse), this::setError));
    }

    private void onItemLoaded(DataResponse response) throws Exception
    {
        // dao is used through its raw BaseMapper type to map the response data, and the result is
        // cast to Post.
        Post post = (Post) ((BaseMapper) dao).map(response.data);
        item.setValue(toDisplayItem(post));
    }

    protected abstract DisplayItem toDisplayItem(Post post);

    public final void translateCurrentItem()
    {
        // The translation needs the stored post; if it is not stored, nothing is sent and no error
        // is reported.
        final Post data = dao.store.findById(itemId);

        if (data == null)
        {
            return;
        }

        final Configuration configuration = Resources.getSystem().getConfiguration();
        final LocaleListCompat locales = ConfigurationCompat.getLocales(configuration);

        // The target language is that of the first system locale, e.g. a device set to French
        // first sends the code fr.
        final Locale locale = locales.get(0);
        String lang = locale.getLanguage();
        final TextTranslation translation = new TextTranslation();
        translation.text = data.getText();
        translation.lang = lang;
    
        addDisposable(getApiService().translate(translation)
                .subscribe(response -> onTranslated(data, response), this::setError));
    }

    private void onTranslated(Post post, DataResponse response) throws Exception
    {
        // The text is written inside a session transaction, and the display form is built only
        // after the commit, so translatedItem carries the translation.
        session.executeTransaction(realm -> applyTranslation(post, response, realm));
        translatedItem.setValue(toDisplayItem(post));
    }

    private static void applyTranslation(Post post, DataResponse response, Realm realm)
    {
        // The response data must be a String, or the cast throws inside the transaction.
        post.setTextTranslation((String) response.data);
    }

    public final void startPolling()
    {
        failed.setValue(false);
        // One call fetches one page after a one second delay on the main thread; a failure only
        // sets failed, with no call to setError.
        addDisposable(buildPageRequest().delay(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(listResponse -> onPageLoaded(listResponse), e -> onPollError(e)));
    }

    private void onPollError(Throwable e) throws Exception
    {
        Log.getStackTraceString(e);
        failed.setValue(true);
    }

    private Observable<ListResponse<Entry>> buildPageRequest()
    {
        Observable<ListResponse<Entry>> request;
        
        // With no entries loaded, the whole list is requested; with 5 loaded, the id of the entry
        // at index 4 is sent, so only later entries are asked for.
        int loadedCount = getLoadedCount();
        
        if (loadedCount != 0)
        {
            final IdRequest idRequest = new IdRequest();
            idRequest.id = items.getValue().get(loadedCount - 1).getId();
            request = getApiService().getEntriesAfter(itemId, idRequest);
        }
        else
        {
            request = getApiService().getEntries(itemId);
        }
        
        return request;
    }

    private void onPageLoaded(ListResponse<Entry> listResponse)
    {
        List<Entry> data = listResponse.getData();
        // Only the first loaded page triggers a pending refresh
        boolean initial = !initialized;
        
        if (!initialized)
        {
            initialized = true;
        }

        // An empty page marks the end and leaves storage and items unchanged.
        if (data.isEmpty())
        {
            endReached.setValue(true);
        }
        else 
        {
            FileRepository repository = getFileRepository();
            // New entries are mapped and saved, then the full stored list is read back, so items
            // grows by re-reading storage, not by appending.
            List<Entry> entries = mapper.mapAll(data);
            repository.saveAll(entries);
            publishItems();

            if (initial)
            {
                pendingRefresh.setValue(true);
            }
        }
    }

    private void publishItems()
    {
        // The list read from storage replaces items as a whole.
        List<Entry> entries = getFileRepository().getEntries(itemId);
        items.setValue(entries);
    }

    private int getLoadedCount()
    {
        // Gives 0 when items has never been set.
        int loaded = 0;
        List<Entry> data = items.getValue();

        if (data != null)
        {
            loaded = data.size();
        }

        return loaded;
    }

    public final void translateItem(long id)
    {
        // The entry is looked up through mapper; an unknown id sends nothing.
        Entry found = mapper.findItem(id);

        if (found == null)
        {
            return;
        }

        final Configuration conf = Resources.getSystem().getConfiguration();
        final LocaleListCompat locales = ConfigurationCompat.getLocales(conf);

        // Same language choice as translateCurrentItem: the first system locale.
        final Locale locale = locales.get(0);
        final String lang = locale.getLanguage();
        final TextTranslation translation = new TextTranslation();
        translation.text = found.getText();
        translation.lang = lang;

        addDisposable(getApiService().translate(translation)
                .subscribe(response -> onItemTranslated(found, response), this::setError));
    }

    private void onItemTranslated(Entry entry, DataResponse response) throws Exception
    {
        // The setter runs between an explicit begin and commit; savedItem is published only after
        // the commit.
        session.beginTransaction();
        entry.setTextTranslation((String) response.data);
        session.commitTransaction();
        savedItem.setValue(entry);
    }

    public final void setPinned(boolean pinned)
    {
        final StateRequest request = new StateRequest();
        // pinned is sent as the state of a like request; the returned post is published to
        // loadedItem, not to item.
        request.state = pinned;
        addDisposable(getApiService().likePost(itemId, request)
                .subscribe(response -> onPinResult(response), this::setError));
    }

    private void onPinResult(DataResponse response) throws Exception
    {
        Post post = (Post) ((BaseMapper) dao).map(response.data);
        loadedItem.setValue(toDisplayItem(post));
    }

    public final void submitStatus()
    {
        final TextRequest request = new TextRequest();
        // Sends whatever text status holds at this moment, which may be null.
        request.text = status.getValue();
        
        // Once the comment is accepted, flatMap chains the next page request, built with the
        // cursor as it is when the response arrives; a failure in either request reaches
        // onSubmitError.
        addDisposable(getApiService().postComment(itemId, request)
                .flatMap(response -> reloadAfterSubmit(response))
                .subscribe(listResponse -> onStatusSubmitted(listResponse),
                        e -> onSubmitError(e)));
    }

    private ObservableSource<ListResponse<Entry>> reloadAfterSubmit(DataResponse response) throws Exception
    {
        // The comment response itself is not used; only the chained page request matters.
        return buildPageRequest();
    }

    private void onStatusSubmitted(ListResponse<Entry> listResponse) throws Exception
    {
        // Refetches the post, so changes made by the new comment are shown, then stores the new
        // page.
        loadItem();
        onPageLoaded(listResponse);
        busy.setValue(true);
    }

    private void onSubmitError(Throwable e) throws Exception
    {
        busy.setValue(false);
        setError(e);
    }

    public final void load()
    {
        // failed is cleared, then the post and the first entry page are requested separately;
        // their callbacks run independently.
        failed.setValue(false);
        loadItem();
        fetchItem();
    }

    private void fetchItem()
    {
        // Always requests from the start, whatever items holds.
        addDisposable(getApiService().getEntries(itemId)
                .subscribe(listResponse -> onItemFetched(listResponse), e -> onFetchError(e)));
    }

    private void onItemFetched(ListResponse<Entry> listResponse) throws Exception
    {
        FileRepository repository = getFileRepository();
        // Stored entries for this post are deleted before the fresh page is saved, so entries gone
        // from the server also leave local storage.
        repository.delete(itemId);
        
        List<Entry> entries = mapper.mapAll(listResponse.getData());
        
        repository.saveAll(entries);
        publishItems();
        // Paging restarts here: endReached is cleared, startPolling asks for entries after the
        // last stored one, and the post is fetched once more.
        endReached.setValue(false);
        startPolling();
        loadItem();
    }

    private void onFetchError(Throwable e) throws Exception
    {
        endReached.setValue(false);
        setError(e);
    }

    public final void deleteEntry(long id)
    {
        addDisposable(getApiService().removeEntry(itemId, id)
                .subscribe(result -> onEntryDeleted(id, result), this::setError));
    }

    private void onEntryDeleted(long id, VoidResult result) throws Exception
    {
        // The entry is removed locally only after the server confirms; then the post is refetched
        // and the stored list republished.
        mapper.remove(id);
        loadItem();
        publishItems();
    }

    public final void updateStatus(long id, Post.Status status)
    {
        StatusUpdate update = new StatusUpdate();
        // id names the post to update and need not be itemId, while publishItem re-reads only
        // itemId.
        update.status = status.getStatus();
        addDisposable(getApiService().updatePostStatus(id, update)
                .subscribe(response -> onStatusUpdated(response), this::setError));
    }

    private void onStatusUpdated(DataResponse response) throws Exception
    {
        ((BaseMapper) dao).map(response.data);
        publishItem();
    }

    /**
     * Null or empty text clears the results. Repeating the last query sends no request, unless
     * it failed. Search errors are only logged, never published.
     */
    public final void setSearchText(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            searchText = null;
            messages.setValue(null);
        }
        else
        {
            if (text.equals(searchText))
            {
                return;
            }
            
            // searchText is set before the response arrives, so repeats are also dropped while a
            // request is pending.
            searchText = text;
            final SearchRequest request = new SearchRequest();
            request.query = text;
            addDisposable(getApiService().search(request)
                    .subscribe(response -> onSearchResult(response), e -> onSearchError(e)));
        }
    }

    private void onSearchResult(ListResponse<ChannelMessage> listResponse) throws Exception
    {
        List<ChannelMessage> data = listResponse.getData();
        // The received list replaces messages as a whole.
        messages.setValue(data);
    }

    private void onSearchError(Throwable e) throws Exception
    {
        // Forgotten, so the same text can be searched again.
        searchText = null;
        Log.w("DetailViewModel", e);
    }

    private void publishItem()
    {
        // item becomes null when the post is not stored, e.g. after onItemDeleted removes it.
        DisplayItem displayItem = null;
        Post data = dao.store.findById(itemId);

        if (data != null)
        {
            displayItem = toDisplayItem(data);
        }

        item.setValue(displayItem);
    }

    public final boolean isOwner()
    {
        // Compares the post's owner with the own id from settings; the post must be stored.
        long ownId = getSettingsRepository().getLong("own_id");
        Post data = dao.store.findById(itemId);
        return data.getUserId() == ownId;
    }

    public final void deleteItem()
    {
        addDisposable(getApiService().delete(itemId)
                .subscribe(result -> onItemDeleted(result), this::setError));
    }

    private void onItemDeleted(VoidResult result) throws Exception
    {
        // Local removal follows the server's confirmation; publishItem then finds nothing and
        // publishes null.
        dao.store.remove(itemId);
        publishItem();
    }

    public final void completeItem()
    {
        addDisposable(getApiService().complete(itemId)
                .subscribe(result -> onCompleted(result), this::setError));
    }

    /**
     * The post is fetched again, so its new status shows.
     */
    private void onCompleted(VoidResult result) throws Exception
    {
        loadItem();
    }

    public final void updateNote(String note)
    {
        final TextBody body = new TextBody();
        body.text = note;
        // note replaces the post's text on the server; as in onStatusUpdated, the response is
        // mapped and item is republished from storage.
        addDisposable(getApiService().updatePostText(itemId, body)
                .subscribe(response -> onNoteUpdated(response), this::setError));
    }

    private void onNoteUpdated(DataResponse response) throws Exception
    {
        ((BaseMapper) dao).map(response.data);
        publishItem();
    }
}

/*
 * Keeps a list of entries backed by EntryRepository. loadMore pages with the last shown entry as
 * the cursor. refresh replaces all stored entries, sets hasNew, marks them read and fetches the
 * next page. loadEntries re-reads the store newest first after each write.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.List;
import io.reactivex.Observable;
import io.realm.Sort;

public class ListViewModel extends BaseViewModel {
	public final LiveDataValue<List<Entry>> entries = new LiveDataValue<>();

	public final LiveDataValue<Boolean> noMoreEntries = new MutableValue<>();

	public final MutableValue<Boolean> hasNew = new MutableValue<>();

	public final MutableValue<Boolean> refreshing = new MutableValue<>();

	private final EntryRepository entryRepository;

	public ListViewModel(Application application) {
		super(application);

		entryRepository = new EntryRepository(session);

		loadEntries();
	}

	/**
	 * A null or empty list gives size 0 and requests the first page. Otherwise the id of the
	 * oldest shown entry is sent as lastMessage.
	 */
	public final void loadMore() {
		Observable<ListResponse> observable;

		final List<Entry> items = entries.getValue();
		final int size = items == null ? 0 : items.size();
		if (size != 0) {
			LastMessageRequest request = new LastMessageRequest();
			request.lastMessage = entries.getValue().get(size - 1).getId();
			observable = getApiService().fetchMoreEntries(request);
		} else {
			observable = getApiService().getEntries();
		}

		addDisposable(observable.subscribe(this::onPageLoaded, this::setError));
	}

	/**
	 * An empty page sets noMoreEntries and ends paging. Otherwise the page is saved and the full
	 * list is republished.
	 */
	private void onPageLoaded(ListResponse dto) throws Exception {
		final List loaded = dto.getData();

		if (loaded.isEmpty()) {
			noMoreEntries.setValue(true);
		} else {
			entryRepository.saveAll(loaded);
			loadEntries();
		}
	}

	/**
	 * refresh does not set refreshing itself; onMarkedRead clears it once markRead succeeds.
	 */
	public final void refresh() {
		addDisposable(getApiService().getEntries().subscribe(this::onRefreshed, this::onRefreshError));
	}

	private void onRefreshed(ListResponse dto) throws Exception {
		final List entries = dto.getData();
		entryRepository.replaceAll(entries);

		loadEntries();

		noMoreEntries.setValue(false);
		hasNew.setValue(true);

		// A markRead failure is only logged, so refreshing stays unchanged and no error reaches
		// the screen.
		addDisposable(
				getApiService().markRead().subscribe(this::onMarkedRead, ListViewModel::logSyncError));
		loadMore();
	}

	/**
	 * Reopens paging and reports the error; stored entries are kept.
	 */
	private void onRefreshError(Throwable error) throws Exception {
		noMoreEntries.setValue(false);
		setError(error);
	}

	private void loadEntries() {
		List<Entry> fetched = entryRepository.query()
				.sort("createdAt", Sort.DESCENDING)
				.findAll();
		entries.setValue(fetched);
	}

	private void onMarkedRead(VoidResult status) throws Exception {
		refreshing.setValue(false);
	}

	private static void logSyncError(final Throwable e) throws Exception {
		Log.w("ListViewModel", Log.getStackTraceString(e));
	}
}

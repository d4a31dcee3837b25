/*
 * Shows a stored leaderboard's users sorted by points, using all-time points or month points
 * depending on period. Subclasses find the stored leaderboard and fetch it from the API. refresh
 * replaces the stored user list in one session transaction and sorts it again.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.Observable;
import io.realm.Sort;

public abstract class LeaderboardViewModel extends BaseViewModel {
	
	public final MutableLiveData<List<ChannelMessage>> leaderboard = new MutableLiveData<>();
	public final MutableLiveData<Boolean>             loading  = new MutableValue<>();
	public final MutableLiveData<Boolean>             refreshing   = new MutableLiveData<>();
	/**
	 * Read only when the list is sorted, so a change takes effect on the next updateLeaderboard
	 * call, which runs at construction and after each successful refresh.
	 */
	public TimePeriod                      period    = TimePeriod.LAST_30_DAYS;
	
	private final LeaderboardScope      scope;
	private final long                  userId;
	private final AppRepository leaderboardRepository;
	
	public LeaderboardViewModel(Application application, LeaderboardScope scope, long userId) {
		super(application);
		this.scope = scope;
		this.userId = userId;
		this.leaderboardRepository = createAppRepository();
		refreshing.setValue(Boolean.FALSE);
		updateLeaderboard();
	}
	
	private void updateLeaderboard() {
		final Leaderboard board = findLeaderboard(scope, userId);
		// A missing leaderboard leaves the live list unset.
		if ( board == null )
			return;
		leaderboard.setValue(board.getUsers().sort(period == TimePeriod.ALL_TIME ? "points" : "monthPoints", Sort.DESCENDING));
	}
	
	public final void refresh() {
		refreshing.setValue(Boolean.TRUE);
		addDisposable(fetchLeaderboard(scope, userId).subscribe(this::onLeaderboardLoaded, this::onLeaderboardError));
	}
	
	/**
	 * The user list is cleared and refilled inside one transaction, so the commit applies both
	 * together. loading is cleared here as well, though refresh sets only refreshing.
	 */
	private void onLeaderboardLoaded(final ListResponse response) throws Exception {
		final List data = response.getData();
		final Leaderboard board = findLeaderboard(scope, userId);
		session.beginTransaction();
		board.getUsers().clear();
		board.getUsers().addAll(leaderboardRepository.mapper.mapAll(data));
		session.commitTransaction();
		updateLeaderboard();
		loading.setValue(Boolean.FALSE);
		refreshing.setValue(Boolean.FALSE);
	}
	
	private void onLeaderboardError(final Throwable throwable) throws Exception {
		loading.setValue(Boolean.FALSE);
		refreshing.setValue(Boolean.FALSE);
		setError(throwable);
	}
	
	protected abstract Leaderboard findLeaderboard(LeaderboardScope scope, long userId);
	
	protected abstract Observable<ListResponse<ChannelMessage>> fetchLeaderboard(LeaderboardScope scope, long userId);
	
	public enum LeaderboardScope {
		TOP_LEVEL,
		SUB_LEVEL
	}
}

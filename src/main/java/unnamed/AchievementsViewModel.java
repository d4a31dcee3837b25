/*
 * Keeps a live list of achievements read from local storage through AchievementsRepo, sorted with
 * earned ones first and then by id descending; refresh fetches them from the API, saves the reply
 * and queries again.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import androidx.lifecycle.MutableLiveData;
import io.realm.Sort;

public class AchievementsViewModel extends BaseViewModel {
	
	public final MutableLiveData<List<Achievement>> achievements = new MutableLiveData<>();

	private final AchievementsRepo achievementsRepository = new AchievementsRepo(session);
	
	public AchievementsViewModel(Application application) {
		super(application);
		// Filling the live value here shows the stored achievements before any refresh is called.
		updateAchievements();
	}
	
	public final void refresh() {
		addDisposable(getApiService().getAchievements()
		.subscribe(this::onAchievementsLoaded, this::setError));
	}
	
	private void onAchievementsLoaded(ListResponse it) throws Exception {
		final List data = it.getData();
		achievementsRepository.saveAchievements(data);
		updateAchievements();
	}
	
	private void updateAchievements() {
		achievements.setValue(achievementsRepository.query()
		              .sort("isEarned", Sort.DESCENDING, "id", Sort.DESCENDING)
				      .findAll());
	}
}

/*
 * Fetches trophies from the server, replaces the file repository's contents with the mapped
 * results, and publishes the trophy-feed levels whose level field is 0, sorted by xpLimit. The
 * constructor publishes what is already stored, so the list can show before load returns.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import io.realm.RealmList;
import io.realm.RealmResults;

public class TrophyViewModel extends BaseViewModel {

    private final TrophyMapper trophyMapper;
    public final LiveDataValue<List<Level>> trophies = new LiveDataValue<>();

    public TrophyViewModel(Application application) {
        super(application);
        trophyMapper = new TrophyMapper(session);
        this.publish();
    }

    public final void load() {
        addDisposable(getApiService().getTrophies()
                .subscribe(this::onLoaded, this::setError));
    }

    @SuppressWarnings("unchecked")
    private void onLoaded(ListResponse response) throws Exception {
        // The clear happens before the save, so entries the server no longer returns do not stay.
        getFileRepository().clear();
        List<TrophyDto> trophies = response.getData();
        getFileRepository().save(trophyMapper.mapAll(trophies));
        this.publish();
    }

    private void publish() {
        RealmList<Level> feed = getFileRepository().getFeeds().getTrophyFeed();
        // Keeps only entries with level equal to 0, in ascending xpLimit order.
        RealmResults<Level> trophies = feed.where().equalTo("level", 0).sort("xpLimit").findAll();
        this.trophies.setValue(trophies);
    }
}

/*
 * Passes the application, user id and mission id to each PostListViewModel it makes. A non-zero
 * mission id makes that model load mission participants instead of the user's feed.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the post list of one user, or of one mission when missionId is not 0.
 */
public final class PostListViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long userId;
    private final long missionId;

    public PostListViewModelFactory(Application application, long userId, long missionId) {
        this.application = application;
        this.userId = userId;
        this.missionId = missionId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is never read and the result is always a PostListViewModel, so asking for any
        // other class fails at the caller's cast.
        return (T) new PostListViewModel(application, userId, missionId);
    }
}

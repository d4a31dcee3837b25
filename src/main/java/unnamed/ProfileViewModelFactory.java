/*
 * Makes the profile's view model for one user id.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the profile view model of one user.
 */
public final class ProfileViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long userId;

    public ProfileViewModelFactory(Application application, long userId) {
        this.application = application;
        this.userId = userId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is never read and every call returns a new PostByIdLoader for userId, so the
        // caller must ask for that class.
        return (T) new PostByIdLoader(application, userId);
    }
}

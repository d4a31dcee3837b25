/*
 * Builds a profile view state from the locally stored user whose id is kept under "own_id", then
 * asks the subclass to load the profile. The state is built before loadProfile runs, so the stored
 * data is in place first.
 */
package unnamed;

import android.app.Application;

public abstract class ProfileViewModel extends BaseViewModel {
    private final LiveDataValue<Object> viewState = new LiveDataValue<>();
    private final UserDao userStore;

    ProfileViewModel(Application application) {
        super(application);
        userStore = createUserRepository();
        long userId = getSettingsRepository().getLong("own_id");
        viewState.setValue(buildProfileState(userStore.getById(userId)));
        loadProfile();
    }

    protected abstract ProfileViewState buildProfileState(User3 user);

    protected abstract void loadProfile();
}

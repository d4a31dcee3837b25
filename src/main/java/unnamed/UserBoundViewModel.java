/*
 * Reads the user whose id is stored under "own_id" from the local user store, publishes it as
 * currentUser, and then passes it to onUserLoaded.
 */
package unnamed;

import android.app.Application;

public abstract class UserBoundViewModel extends BaseViewModel {
    public final LiveDataValue<User3> currentUser = new LiveDataValue<>();
    private final UserDao userStore;

    UserBoundViewModel(Application application) {
        super(application);
        userStore = createUserRepository();
        long userId = getSettingsRepository().getLong("own_id");
        User3 user = userStore.getById(userId);
        currentUser.setValue(user);
        onUserLoaded(user);
    }

    protected abstract void onUserLoaded(User3 user);
}

/*
 * Overrides ProfileViewModel hooks. progress is created in initFields, loadProfile only publishes
 * 1 to it, and the profile state keeps just the user's id and name.
 */
package unnamed;

import android.app.Application;

public class ProgressViewModel extends ProfileViewModel {
    public LiveDataValue<Integer> progress;

    public ProgressViewModel(Application application) {
        super(application);
    }

    /**
     * progress stays null until this runs, so loadProfile relies on initFields being called first.
     */
    @Override
    public final void initFields() {
        super.initFields();
        progress = new LiveDataValue<>();
    }

    @Override
    protected final void loadProfile() {
        progress.setValue(1);
    }

    @Override
    protected final ProfileViewState buildProfileState(User3 user) {
        ProfileViewState state = new ProfileViewState();
        state.id = user.getId();
        state.name = user.getName();
        return state;
    }
}

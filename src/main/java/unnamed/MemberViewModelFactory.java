package unnamed;

import android.app.Application;

public final class MemberViewModelFactory implements la.con {

    private final Application application;
    private final Long userId;

    public MemberViewModelFactory(Application application, Long userId) {
        this.application = application;
        this.userId = userId;
    }

    /**
     * Ignores modelClass. The user id may be null and is passed on unchanged.
     */
    @Override
    public final kz do__2(Class modelClass) {
        return new UserSitesViewModel(application, userId);
    }
}

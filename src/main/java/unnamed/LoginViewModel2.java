/*
 * Sets a new password, using the code passed at construction as the Bearer token. changePassword
 * validates both fields and then sends the request. On success, the code and the returned user's
 * id are stored in settings, the user is saved and passwordChanged is set. Both callbacks clear
 * loading.
 */
package unnamed;

import android.app.Application;
import android.text.TextUtils;

import dk.torvador.app.R;

import java.util.Objects;

public class LoginViewModel2 extends BaseViewModel {
    public final LiveDataValue<Boolean> passwordChanged = new MutableValue<>();
    public final LiveDataValue<String> passwordError = new LiveDataValue<>();
    public final LiveDataValue<String> repeatPasswordError = new LiveDataValue<>();

    private final long ownerId;

    private final BaseSiteMapper<User2> userDao;
    private final String authToken;

    public LoginViewModel2(Application application, String code, long ownerId) {
        super(application);
        this.authToken = code;
        this.ownerId = ownerId;
        userDao = getDtoService(User3.class);
    }

    /**
     * Both errors are cleared first so stale messages disappear. Each empty field gets
     * field_required. The mismatch check runs only when both fields are filled, and it puts
     * passwords_do_not_match on both. For example, an empty password with confirmation "a" shows
     * only the required error on the password field.
     */
    public final void changePassword(final String password,
                     final String confirmation) {
        passwordError.setValue(null);
        repeatPasswordError.setValue(null);

        boolean hasError = false;

        if (TextUtils.isEmpty(password)) {
            passwordError.setValue(application.getString(R.string.field_required));
            hasError = true;
        }

        if (TextUtils.isEmpty(confirmation)) {
            repeatPasswordError.setValue(application.getString(R.string.field_required));
            hasError = true;
        }

        if (!hasError && !Objects.equals(password, confirmation)) {
            passwordError.setValue(application.getString(R.string.passwords_do_not_match));
            repeatPasswordError.setValue(application.getString(R.string.passwords_do_not_match));
            hasError = true;
        }

        if (hasError)
            return;

        // Reached only when validation passed; loading stays true until one of the two callbacks
        // clears it.
        loading.setValue(true);

        PasswordChangeRequest request = new PasswordChangeRequest();
        request.password = password;
        request.passwordConfirmation = confirmation;

        addDisposable(getApiService().changePassword(String.format("Bearer %s", authToken), ownerId, request)
                .subscribe(this::onPasswordChanged,
                        this::onPasswordChangeError));
    }

    private void onPasswordChanged(DataResponse dto) throws Exception {
        final User2 user = (User2) dto.data;
        // Token and own id are stored before passwordChanged fires, so observers can already read
        // them.
        getSettingsRepository().put("auth_token", authToken);
        getSettingsRepository().put("own_id", user.id);

        ((AppComponent) application).token = null;

        userDao.save(user);

        passwordChanged.setValue(true);
        loading.setValue(false);
    }

    /**
     * Clears loading and reports the error; no settings or user data are changed.
     */
    private void onPasswordChangeError(Throwable e) throws Exception {
        loading.setValue(false);
        setError(e);
    }
}

/*
 * Handles sign-in and a password-reset request for a form bound to username, password and email
 * values. submitLogin validates the fields and sends the credentials. On success it resets the app
 * component and publishes the auth response, but only a user flagged by isOwnPassword has the
 * token and id stored and SUCCESS reported. requestPasswordReset validates the email and reports
 * success after a one-second delay. loading is raised while either request runs and lowered when
 * it ends.
 */
package unnamed;

import android.app.Application;
import android.text.TextUtils;

import dk.torvador.app.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class LoginViewModel extends BaseViewModel {
    public final LiveDataValue<String> username = new LiveDataValue<>();
    public final LiveDataValue<String> password = new LiveDataValue<>();
    public final LiveDataValue<String> email = new LiveDataValue<>();
    public final MutableValue<LoginResult> loginResult = new MutableValue<>();
    public final LiveDataValue<AuthResponse> authResponse = new MutableValue<>();
    public final MutableValue<Boolean> resetSuccess = new MutableValue<>();
    public final MutableValue<String> usernameError = new MutableValue<>();
    public final MutableValue<String> passwordError = new MutableValue<>();
    public final MutableValue<Boolean> showProgress = new MutableValue<>();
    public final MutableValue<String> emailError = new MutableValue<>();

    private final BaseSiteMapper<User2> sessionStore;

    LoginViewModel(Application application) {
        super(application);
        this.sessionStore = getDtoService(User3.class);
        // Starts out not loading, so the form is usable before any request.
        loading.setValue(false);
    }

    public enum LoginResult {
        SUCCESS,
        FAILURE
    }

    public final void submitLogin(boolean background) {
        // Earlier field errors and progress are cleared first, so a new attempt shows only its own
        // messages.
        usernameError.setValue(null);
        passwordError.setValue(null);
        showProgress.setValue(null);
        boolean hasError = false;
        if (!background) {
            showProgress.setValue(true);
            hasError = true;
        }
        // Both field checks always run, so an empty username and password show both errors
        // together.
        if (TextUtils.isEmpty(username.getValue())) {
            usernameError.setValue(application.getString(R.string.username_required));
            hasError = true;
        }
        if (TextUtils.isEmpty(password.getValue())) {
            passwordError.setValue(application.getString(R.string.password_required));
            hasError = true;
        }
        if (hasError) return;
        loading.setValue(true);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.username = username.getValue();
        loginRequest.password = password.getValue();
        addDisposable(getApiService().login(loginRequest)
                .subscribe(
                        (response) -> onLoginSuccess(response),
                        (e) -> onLoginError(e)));
    }

    private void onLoginSuccess(DataResponse response) throws Exception {
        AppComponent app = ((AppComponent) application);
        // The component is reset for any successful response; when the credentials are kept,
        // component is also set to null after the token and own_id are written.
        app.resetComponent();
        AuthResponse authResponse = (AuthResponse) response.data;
        String token = authResponse.token;
        User2 user = authResponse.user;
        this.authResponse.setValue(authResponse);
        // Without isOwnPassword, nothing is stored and loginResult is left unset; observers see
        // only authResponse, and loading is still cleared.
        if (user.isOwnPassword()) {
            getSettingsRepository().put("auth_token", token);
            // own_id is the key that other view models read to find the current user in their
            // local stores.
            getSettingsRepository().put("own_id", user.id);
            app.component = null;
            sessionStore.save(user);
            loginResult.setValue(LoginResult.SUCCESS);
        }
        loading.setValue(false);
    }

    private void onLoginError(Throwable e) throws Exception {
        // FAILURE is published before setError, and loading drops so the form can be used again.
        loginResult.setValue(LoginResult.FAILURE);
        loading.setValue(false);
        setError(e);
    }

    public final void requestPasswordReset() {
        emailError.setValue(null);
        boolean hasError = false;
        if (TextUtils.isEmpty(email.getValue())) {
            emailError.setValue(application.getString(R.string.empty_email));
            hasError = true;
        }
        if (hasError) return;
        loading.setValue(true);
        Single<String> resetCode = Single.fromCallable(() -> generateResetCode());
        // The result is delivered no earlier than one second after the request
        Observable<Long> timer = Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io());
        // With no error consumer, an error reaches RxJavaPlugins.onError as
        // OnErrorNotImplementedException.
        addDisposable(resetCode.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .delaySubscription(timer)
                .subscribe(this::onResetSent));
    }

    private static String generateResetCode() throws Exception {
        // This is the decimal text of any int, so it may be negative, for example "-42".
        return String.valueOf(new Random().nextInt());
    }

    private void onResetSent(String sentCode) throws Exception {
        // Success and the end of loading are set together on the main thread.
        resetSuccess.setValue(true);
        loading.setValue(false);
    }
}

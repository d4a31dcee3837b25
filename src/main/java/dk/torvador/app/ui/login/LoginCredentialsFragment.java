/*
 * Collects username and password for the login step and relays user actions to whichever parent
 * fragment or host activity implements LoginCredentialsListener. Each text change is written into
 * the LoginViewModel's username and password values, and onViewsReady refills the fields from
 * those values, so the fields show whatever the model last held. Field errors arrive through the
 * model's usernameError and passwordError.
 */
package dk.torvador.app.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import dk.torvador.app.R;
import dk.torvador.app.ui.view.FlexDrawablesMaterialEditText;

import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.LoginViewModel;
import unnamed.LoginViewModelImpl;
import unnamed.ViewModels;

public class LoginCredentialsFragment extends BaseFragment<LoginViewModel> {
    @BindView(R.id.forgotPasswordTextView) TextView forgotPasswordTextView;
    @BindView(R.id.usernameEditText) FlexDrawablesMaterialEditText usernameEditText;
    @BindView(R.id.passwordEditText) FlexDrawablesMaterialEditText passwordEditText;

    private LoginCredentialsListener listener;

    @Override
    public final void onViewsReady() {
        super.onViewsReady();

        usernameEditText.setText(((LoginViewModel) viewModel).username.getValue());
        passwordEditText.setText(((LoginViewModel) viewModel).password.getValue());
    }

    /**
     * The Done listener is attached here, so passwordEditText must already be bound when
     * initArguments runs.
     */
    @Override
    public final void initArguments(@Nullable final Bundle arguments) {
        super.initArguments(arguments);

        passwordEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    /**
     * Done from the keyboard asks the listener to log in and counts as handled even with no
     * listener attached; any other action returns false so the default editor handling runs.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onLoginRequested();
            }

            handled = true;
        }

        return handled;
    }

    private void showUsernameError(String s) {
        usernameEditText.setError(s);
    }

    private void showPasswordError(String s) {
        passwordEditText.setError(s);
    }


    /**
     * A parent fragment implementing the listener wins over the host activity; if neither does,
     * listener stays null and forgot-password clicks and Done are dropped.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof LoginCredentialsListener) {
            listener = (LoginCredentialsListener) getParentFragment();
        }
        else if (getHostActivity() instanceof LoginCredentialsListener) {
            listener = (LoginCredentialsListener) getHostActivity();
        }
    }

    @OnClick(R.id.forgotPasswordTextView) public void onForgotPasswordClicked() {
        if (listener != null) {
            listener.onForgotPasswordClicked();
        }
    }

    @OnTextChanged(R.id.usernameEditText) void onUsernameChanged(@NonNull final CharSequence charSequence) {
        ((LoginViewModel) viewModel).username.setValue(charSequence.toString());
    }

    @OnTextChanged(R.id.passwordEditText) void onPasswordChanged(@NonNull final CharSequence charSequence) {
        ((LoginViewModel) viewModel).password.setValue(charSequence.toString());
    }

    @Override
    public final LoginViewModel createViewModel() {
        super.createViewModel();
        // The model is requested with the host activity as owner, as AbstractLoginActivity
        // requests its own, rather than with this fragment.
        final LoginViewModel loginViewModel = ViewModels.of(getHostActivity(), null).get(LoginViewModelImpl.class);

        loginViewModel.usernameError.observe(this, stringEvent -> showUsernameError(stringEvent));
        loginViewModel.passwordError.observe(this, stringEvent -> showPasswordError(stringEvent));

        return loginViewModel;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_login_credentials2;
    }

    public interface LoginCredentialsListener {
        void onForgotPasswordClicked();

        void onLoginRequested();
    }
}

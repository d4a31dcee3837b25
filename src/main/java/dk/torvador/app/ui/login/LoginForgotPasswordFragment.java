/*
 * Forgot-password step: copies the typed email into the LoginViewModel's email value and relays
 * Done and cancel to whichever parent fragment or host activity implements ForgotPasswordListener.
 * AbstractLoginActivity answers onSubmitRequested by requesting a password reset and
 * onCancelRequested by returning to the credentials step, and errors for the field arrive through
 * emailError.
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

public class LoginForgotPasswordFragment extends BaseFragment<LoginViewModel> {
    @BindView(R.id.emailEditText) FlexDrawablesMaterialEditText emailEditText;
    @BindView(R.id.cancelTextView) TextView cancelTextView;

    private ForgotPasswordListener listener;

    @Override
    public final void initArguments(@Nullable final Bundle arguments) {
        super.initArguments(arguments);

        // emailEditText must already be bound when initArguments runs, since the Done listener is
        // attached here.
        emailEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    /**
     * Done always counts as handled, even with no listener attached, so the keyboard takes no
     * further default action; other actions fall through with false.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onSubmitRequested();
            }

            handled = true;
        }

        return handled;
    }

    private void showEmailError(String s) {
        emailEditText.setError(s);
    }

    /**
     * A parent fragment implementing the listener is preferred over the host activity; without
     * either, cancel and Done are ignored.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof ForgotPasswordListener) {
            listener = (ForgotPasswordListener) getParentFragment();
        }
        else if (getHostActivity() instanceof ForgotPasswordListener) {
            listener = (ForgotPasswordListener) getHostActivity();
        }
    }

    @OnClick(R.id.cancelTextView) public void onCancelClicked() {
        if (listener != null) {
            listener.onCancelRequested();
        }
    }

    /**
     * Every edit replaces the model's email with the full current text.
     */
    @OnTextChanged(R.id.emailEditText) void onEmailChanged(@NonNull final CharSequence charSequence) {
        ((LoginViewModel) viewModel).email.setValue(charSequence.toString());
    }

    @Override
    public final LoginViewModel createViewModel() {
        super.createViewModel();
        final LoginViewModel loginViewModel = ViewModels.of(getHostActivity(), null).get(LoginViewModelImpl.class);

        loginViewModel.emailError.observe(this, stringEvent -> showEmailError(stringEvent));

        return loginViewModel;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_forgot_password2;
    }

    public interface ForgotPasswordListener {
        void onCancelRequested();

        void onSubmitRequested();
    }
}

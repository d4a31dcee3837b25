/*
 * Runs the login screen as two steps, credentials and forgot-password, each shown as a fragment
 * that calls back into this activity through its listener interfaces. showStep swaps the fragment,
 * animates the footer and relabels its action, and currentStep records the step so the footer
 * click and state saving know which action applies. Button and keyboard actions are forwarded to
 * the LoginViewModel, whose live data createViewModel observes: success opens the main screen, a
 * user whose password is not their own goes through ChangePasswordActivity first, and errors,
 * progress and reset confirmations appear as toasts or a snackbar.
 */
package dk.torvador.app.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import dk.torvador.app.R;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.main.MainActivityImpl;
import dk.torvador.app.ui.web.SimpleWebReadingActivity;

import unnamed.AuthResponse;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BaseViewModel;
import unnamed.BooleanObserver;
import unnamed.FontSpan;
import unnamed.KeyFactory;
import unnamed.LoginViewModel;
import unnamed.LoginViewModelImpl;
import unnamed.TransitionBuilder;
import unnamed.TransitionOptions;
import unnamed.TransitionParams;
import unnamed.TransitionUtils;
import unnamed.ViewModels;

public abstract class AbstractLoginActivity extends BaseActivity implements LoginCredentialsFragment.LoginCredentialsListener,
                                                                            LoginForgotPasswordFragment.ForgotPasswordListener {
    /**
     * Bundle key under which currentStep is saved and read back across recreation.
     */
    private static final String pageKey = KeyFactory.create("AbstractLoginActivity", "PAGE");

    @CallSuper
    @Override
    public final void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // The first step is shown only on a fresh start; after recreation the fragment manager
        // brings back the previous fragment, and calling showStep here would replace it and reset
        // the step to credentials.
        if (savedInstanceState == null) {
            showStep(LoginStep.CREDENTIALS);
        }

        termsAndConditionsTextView.setText(new FontSpan(getString(R.string.terms_and_conditions), new
                UnderlineSpan()));
    }

    @BindView(R.id.footerLinearLayout) LinearLayout footerLinearLayout;
    @BindView(R.id.termsAndConditionsContainerConstraintLayout) ConstraintLayout termsAndConditionsContainerConstraintLayout;
    @BindView(R.id.loginTextView) TextView loginTextView;
    @BindView(R.id.termsAndConditionsTextView) TextView termsAndConditionsTextView;
    @BindView(R.id.checkBox) CheckBox checkBox;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;

    /**
     * Only SUCCESS acts, opening the main screen and finishing so the login screen is not left
     * behind it; null and every other result leave the screen as it is.
     */
    private void handleLoginResult(final LoginViewModel.LoginResult loginResult) {
        if (loginResult == null) {
            return;
        }

        switch (loginResult) {
            case SUCCESS:
                openMainActivity();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When the user's password is not their own, ChangePasswordActivity is started with the token
     * and user id under request code 9008, which onActivityResult matches; a null response or a
     * user with their own password does nothing here.
     */
    private void openChangePassword(final AuthResponse authResponse) {
        if (authResponse == null) {
            return;
        }

        if (!authResponse.user.isOwnPassword()) {
            startActivityForResult(ChangePasswordActivity.createIntent(this, authResponse.token, authResponse
                    .user.id), 9008);
        }
    }

    private void showError(final String message) {
        if (message == null) {
            return;
        }

        showToast(message, Toast.LENGTH_LONG);
    }

    private void openMainActivity() {
        startActivity(MainActivityImpl.createIntent(this, true));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the step showStep last set, so onRestoreInstanceState can put it back and the
        // footer action keeps matching the restored fragment.
        outState.putSerializable(pageKey, currentStep);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentStep = (LoginStep) savedInstanceState.getSerializable(pageKey);
    }

    /**
     * On credentials the footer submits a login with the remember-me check box state; on
     * forgot-password it asks the model for a reset. currentStep must already be set by initViews
     * or by restored state.
     */
    @OnClick(R.id.footerLinearLayout) public void onActionClicked() {
        switch (currentStep) {
            case CREDENTIALS:
                ((LoginViewModel) viewModel).submitLogin(checkBox.isChecked());
                break;
            case FORGOT_PASSWORD:
                ((LoginViewModel) viewModel).requestPasswordReset();
                break;
        }
    }

    @OnClick(R.id.termsAndConditionsTextView) public void onTermsAndConditionsClicked() {
        startActivity(SimpleWebReadingActivity.createIntent(this, R.string.terms_and_conditions, R.string.terms_and_conditions_url));
    }

    /**
     * Shows a cancelable ShareDialog with recovery instructions and a close button rather than
     * calling showStep.
     */
    @Override
    public final void onForgotPasswordClicked() {
        ShareDialog.Builder builder = new ShareDialog.Builder();
        builder.title = getString(R.string.password_recovery_title);
        builder.message = getString(R.string.password_recovery_instructions);
        builder.buttonText = getString(R.string.close_connection_dialog_close);
        builder.cancelable = true;
        ShareDialog shareDialog = builder.build();

        shareDialog.show(getSupportFragmentManager());
    }

    /**
     * Keyboard Done from the credentials fragment hides the keyboard, then submits with the same
     * remember-me value the footer action uses.
     */
    @Override
    public final void onLoginRequested() {
        hideKeyboard();

        ((LoginViewModel) viewModel).submitLogin(checkBox.isChecked());
    }

    /**
     * Cancel in the forgot-password fragment returns to the credentials step.
     */
    @Override
    public final void onCancelRequested() {
        showStep(LoginStep.CREDENTIALS);
    }

    @Override
    public final void onSubmitRequested() {
        ((LoginViewModel) viewModel).requestPasswordReset();
    }

    /**
     * Step last passed to showStep or restored from saved state; null until one of those runs.
     */
    private LoginStep currentStep;
    enum LoginStep {
        CREDENTIALS,
        FORGOT_PASSWORD,
    }

    /**
     * Records the step, fades in the matching fragment, then updates the footer label. The terms
     * container is made INVISIBLE rather than GONE on the forgot-password step, so it keeps its
     * space and the layout does not shift.
     */
    private void showStep(final LoginStep step) {
        currentStep = step;

        @StringRes int loginTextResources = 0;
        BaseFragment<LoginViewModel> baseFragment = null;

        switch (currentStep) {
            case CREDENTIALS:
                loginTextResources = R.string.login;
                baseFragment = new LoginCredentialsFragment();
                break;
            case FORGOT_PASSWORD:
                loginTextResources = R.string.recover_password_hint;
                baseFragment = new LoginForgotPasswordFragment();
                break;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.contentFrameLayout, baseFragment)
                .commit();

        // The footer animates with two transitions run together, durations 280 and 140, the second
        // using the mode set on these params.
        final TransitionParams transitionParams = new TransitionParams();
        transitionParams.setMode(3);

        TransitionUtils.beginTransition(footerLinearLayout, new TransitionBuilder()
                .add(new TransitionOptions()
                        .withDuration(280L)
                )
                .add(transitionParams
                        .withDuration(140L)
                )
        );

        loginTextView.setText(loginTextResources);
        termsAndConditionsContainerConstraintLayout.setVisibility(step == LoginStep.CREDENTIALS ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the change started in openChangePassword completes the
        // login; a cancelled change leaves the user on this screen.
        if (requestCode == 9008 && resultCode == RESULT_OK) {
            openMainActivity();
            finish();
        }
    }

    /**
     * Gets LoginViewModelImpl with no factory and ties each of its live data values to this
     * activity's lifecycle before returning it.
     */
    @NonNull
    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        final LoginViewModel loginViewModel = ViewModels.of(this, null).get(LoginViewModelImpl.class);

        loginViewModel.loginResult.observe(this, loginResult -> handleLoginResult(loginResult));

        loginViewModel.authResponse.observe(this, authResponsePair -> openChangePassword(authResponsePair));

        loginViewModel.resetSuccess.observe(this, new BooleanObserver() {
            @Override
            public void onChanged(final boolean aBoolean) {
                new StringBuilder("getPasswordRecoveryResultLiveData() onChanged() called with: aBoolean = [")
                        .append(aBoolean).append("]");

                // Only a true reset result shows the confirmation snackbar.
                if (aBoolean) {
                    Snackbar.make(coordinatorLayout, R.string.password_reset_requested, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        loginViewModel.showProgress.observe(this, new BooleanObserver() {
            @SuppressLint("RestrictedApi") @Override
            public void onChanged(final boolean aBoolean) {
                // On true, the check box plays its press feedback and the remember-me toast
                // appears. On Lollipop and newer a RippleDrawable background first gets its
                // hotspot at the box centre, e.g. a 48 by 48 box ripples from (24, 24); pressing
                // and at once releasing shows the ripple without toggling the checked state.
                if (aBoolean) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final Drawable drawable = checkBox.getBackground();

                        if (drawable instanceof RippleDrawable) {
                            final RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                            rippleDrawable.setHotspot(checkBox.getWidth() / 2.0F, checkBox.getHeight() / 2.0F);

                        }
                    }

                    checkBox.setPressed(true);
                    checkBox.setPressed(false);
                    showToast(getString(R.string.remember_me_toast), Toast.LENGTH_SHORT);
                }
            }
        });

        loginViewModel.loading.observe(this, new BooleanObserver() {
            @Override
            public void onChanged(final boolean aBoolean) {
                new StringBuilder("getLoadingLiveData() onChanged() called with: aBoolean = [").append(aBoolean)
                        .append("]");
                toggleShareFragment(aBoolean);
            }
        });

        loginViewModel.errorMessage.observe(this, stringEvent -> showError(stringEvent));

        return loginViewModel;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_login2;
    }
}

/*
 * Lets a user whose password is not their own set a new one and reports success to the caller.
 * createIntent stores the session token and user id as extras, and createViewModel reads them back
 * into a ChannelViewModelFactory for LoginViewModel2. The action button sends both fields to the
 * model, whose field errors, toast errors and loading state are observed here; a true
 * passwordChanged ends the activity with RESULT_OK.
 */
package dk.torvador.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import unnamed.AppComponent;
import unnamed.BaseViewModel;
import unnamed.BooleanObserver;
import unnamed.ChannelViewModelFactory;
import unnamed.KeyFactory;
import unnamed.LoginViewModel2;
import unnamed.ViewModels;

public class ChangePasswordActivity extends AbstractToolbarActivity {
    /**
     * Extra keys shared by createIntent and createViewModel; if they differ the token reads as
     * null and the id as 0.
     */
    private static final String tokenKey = KeyFactory.create("ChangePasswordActivity", "TOKEN");
    private static final String userIdKey = KeyFactory.create("ChangePasswordActivity", "USER_ID");

    public static Intent createIntent(final Context context, final String token, final long userId) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);

        intent.putExtra(tokenKey, token);
        intent.putExtra(userIdKey, userId);

        return intent;
    }

    @BindView(R.id.actionTextView) TextView actionTextView;
    @BindView(R.id.passwordEditText) EditText passwordEditText;
    @BindView(R.id.repeatPasswordEditText) EditText repeatPasswordEditText;

    @CallSuper
    @Override
    public final void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();

        setTitleRes(R.string.set_password_hint);
    }

    /**
     * Sends both raw entries to changePassword without checking them here; what the user sees
     * comes from the errors observed in createViewModel.
     */
    @OnClick(R.id.actionTextView) void onActionClick() {
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();

        ((LoginViewModel2) viewModel).changePassword(password, repeatPassword);
    }

    private void showErrorToast(String error) {
        if (error == null) {
            return;
        }

        showToast(error, Toast.LENGTH_LONG);
    }

    /**
     * A null error clears the field's error icon and message.
     */
    private void showPasswordError(String error) {
        passwordEditText.setError(error);
    }

    private void showRepeatPasswordError(String error) {
        repeatPasswordEditText.setError(error);
    }

    @CallSuper
    @Override
    public void onBackwardActionClick(final View view) {
        super.onBackwardActionClick(view);

        onBackPressed();
    }

    @NonNull
    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        // The Application must implement AppComponent or this cast throws; a missing user id extra
        // becomes 0.
        final LoginViewModel2 viewModel = ViewModels.of(this, new ChannelViewModelFactory((AppComponent) getApplication(), getIntent().getStringExtra(tokenKey), getIntent().getLongExtra(userIdKey, 0L))).get(LoginViewModel2.class);

        viewModel.passwordChanged.observe(this, new BooleanObserver() {
            @Override
            public void onChanged(final boolean isChecked) {
                // True reports RESULT_OK, which AbstractLoginActivity treats as a finished login
                // and opens the main screen; false keeps the form open.
                if (isChecked) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        viewModel.loading.observe(this, new BooleanObserver() {
            @Override
            public void onChanged(final boolean aBoolean) {
                toggleShareFragment(aBoolean);
            }
        });

        viewModel.errorMessage.observe(this, stringEvent -> showErrorToast(stringEvent));
        // passwordError is shown on the first password field and repeatPasswordError on the repeat field.
        viewModel.passwordError.observe(this, stringEvent -> showPasswordError(stringEvent));
        viewModel.repeatPasswordError.observe(this, stringEvent -> showRepeatPasswordError(stringEvent));

        return viewModel;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_change_password;
    }
}

/*
 * Binds the email field and send button of the forgot-password layout and attaches a click handler
 * to the send button.
 */
package dk.torvador.app.ui.login;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesEditText;

import dk.torvador.app.R;

import unnamed.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {

    @BindView(R.id.emailEditText) FlexDrawablesEditText emailEditText;
    @BindView(R.id.sendTextView) TextView sendTextView;

    @OnClick(R.id.sendTextView) public void onSendClicked() {
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_forgot_password;
    }
}

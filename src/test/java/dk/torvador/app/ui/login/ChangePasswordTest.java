/*
 * Robolectric tests of ChangePasswordActivity. submit builds a new activity from the given intent,
 * fills both password fields and taps the action, so each case starts from a fresh screen. One
 * test follows an account without its own password from login, through the change screen and back,
 * then logs in with the new password. The other checks the errors for empty fields, mismatched
 * passwords and a server refusal.
 */
package dk.torvador.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static ChangePasswordActivity submit(Intent intent, String password, String repeat) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) activity.findViewById(R.id.repeatPasswordEditText)).setText(repeat);
        activity.findViewById(R.id.actionTextView).performClick();
        return activity;
    }

    @Test
    public void accountWithoutOwnPasswordSetsOneAndLogsInWithIt() {
        LoginActivityImpl login = TestSupport.submitLogin("newbie", "welcome1");
        IntentForResult[] next = new IntentForResult[1];
        // Login starts the change screen for a result, possibly after an async reply, so the test
        // polls until it is recorded.
        TestSupport.await(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(ChangePasswordActivity.class.getName(), next[0].intent.getComponent().getClassName());

        ChangePasswordActivity change = submit(next[0].intent, "newpass1", "newpass1");
        TestSupport.await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Handing RESULT_OK back to the login activity must make it go on to the main screen.
        shadowOf(login).receiveResult(next[0].intent, Activity.RESULT_OK, null);
        assertEquals(MainActivityImpl.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A fresh login with the new password must now reach the main screen directly.
        Intent main = TestSupport.logIn("newbie", "newpass1");
        assertEquals(MainActivityImpl.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void emptyMismatchedAndRejectedPasswordsShowTheirErrors() {
        // No login step runs in this test, so the server is started here before the screen calls
        // it.
        TestSupport.startServer();
        Intent intent = ChangePasswordActivity.createIntent(RuntimeEnvironment.getApplication(), "expired", 1);
        // Both empty fields must show field_required.
        ChangePasswordActivity empty = submit(intent, "", "");
        assertEquals(empty.getString(R.string.field_required),
                ((EditText) empty.findViewById(R.id.passwordEditText)).getError().toString());
        assertEquals(empty.getString(R.string.field_required),
                ((EditText) empty.findViewById(R.id.repeatPasswordEditText)).getError().toString());

        ChangePasswordActivity mismatch = submit(intent, "newpass1", "newpass2");
        // Non-matching entries flag only the repeat field.
        assertEquals(mismatch.getString(R.string.passwords_do_not_match),
                ((EditText) mismatch.findViewById(R.id.repeatPasswordEditText)).getError().toString());

        ChangePasswordActivity rejected = submit(intent, "newpass1", "newpass1");
        // Valid matching passwords reach the server. Its refusal must show as a toast while the
        // screen stays open.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
        assertFalse(rejected.isFinishing());
    }
}

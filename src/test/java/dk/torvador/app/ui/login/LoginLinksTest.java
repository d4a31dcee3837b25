/*
 * Robolectric tests of the two links on the login screen. "Forgot password" must show a
 * ShareDialog with the recovery title and instructions. The terms link must open
 * SimpleWebReadingActivity with the terms title and text.
 */
package dk.torvador.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.torvador.app.R;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.web.SimpleWebReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void forgotPasswordShowsTheRecoveryInstructions() {
        LoginActivityImpl login = Robolectric.buildActivity(LoginActivityImpl.class).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        // The dialog fragment is added through a pending transaction, so the main looper is idled
        // before the fragment list is searched.
        ShadowLooper.idleMainLooper();

        // The dialog is found by its type among the activity's fragments. get() throws if no
        // ShareDialog was added.
        ShareDialog dialog = (ShareDialog) login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialog).findFirst().get();
        assertEquals(login.getString(R.string.password_recovery_title), text(dialog.requireView(), R.id.shareTitleTextView));
        assertEquals(login.getString(R.string.password_recovery_instructions),
                text(dialog.requireView(), R.id.shareMessageTextView));
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        LoginActivityImpl login = Robolectric.buildActivity(LoginActivityImpl.class).setup().get();
        login.findViewById(R.id.termsAndConditionsTextView).performClick();
        // The tap only records the started intent. The page is then built from it below.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SimpleWebReadingActivity.class.getName(), next.getComponent().getClassName());

        SimpleWebReadingActivity page = Robolectric.buildActivity(SimpleWebReadingActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.terms_and_conditions), text(page.getWindow().getDecorView(), R.id.toolbarTitleTextView));
        // The page body is checked only by its opening words, so the rest of the text can change
        // freely.
        assertEquals(true, text(page.getWindow().getDecorView(), R.id.htmlTextView).startsWith("Terms and conditions"));
    }
}

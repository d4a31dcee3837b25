/*
 * Checks that the package's launch intent opens the login screen and that its form is visible.
 */
package dk.torvador.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.torvador.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheLoginForm() {
        // The launch intent is resolved from the manifest through the package manager, as a
        // launcher would do it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivityImpl.class.getName(), launch.getComponent().getClassName());

        LoginActivityImpl activity = Robolectric.buildActivity(LoginActivityImpl.class, launch).setup().get();

        // isShown requires the view and every ancestor to be visible, so a hidden container would
        // also fail here.
        for (int id : new int[]{R.id.usernameEditText, R.id.passwordEditText, R.id.checkBox,
                R.id.termsAndConditionsTextView, R.id.loginTextView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The button's label is read from the real resources, so this checks the displayed text.
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.loginTextView)).getText().toString());
    }
}

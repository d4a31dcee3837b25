/*
 * Drives the login screen under Robolectric against the test server and checks three outcomes. A
 * seeded account must land on the main screen with a stored auth token and its own user cached in
 * Realm. Empty fields must set errors on both inputs without starting any screen. A wrong password
 * must surface the server's message as a toast.
 */
package dk.torvador.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import dk.torvador.app.R;
import dk.torvador.app.TestSupport;
import dk.torvador.app.ui.main.MainActivityImpl;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppComponent;
import unnamed.UserDao;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededAccountLogsInAndOpensTheMainScreen() {
        Intent next = TestSupport.logIn("demo", "demo1234");

        // Success is checked three ways: the intent the login helper hands back targets the main
        // screen, a token is stored, and the stored own_id resolves to the account's user row in
        // the default Realm.
        assertEquals(MainActivityImpl.class.getName(), next.getComponent().getClassName());
        AppComponent app = (AppComponent) RuntimeEnvironment.getApplication();
        assertNotNull(app.settingsRepository.getString("auth_token"));
        long ownId = app.settingsRepository.getLong("own_id");
        Realm realm = Realm.getDefaultInstance();
        assertEquals("demo", new UserDao(realm).findById(ownId).realmGet$username());
        realm.close();
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivityImpl activity = TestSupport.submitLogin("", "");
        // The condition is true from the start, so this wait only gives pending work its turn
        // before the field errors are read.
        TestSupport.await(() -> true);

        assertEquals(activity.getString(R.string.username_required),
                ((EditText) activity.findViewById(R.id.usernameEditText)).getError().toString());
        assertEquals(activity.getString(R.string.password_required),
                ((EditText) activity.findViewById(R.id.passwordEditText)).getError().toString());
        // No next activity means validation stopped the submit before any navigation.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        TestSupport.submitLogin("demo", "wrong");

        // The server's reply arrives asynchronously, so the test polls until a toast exists before
        // comparing its text.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
    }
}

package dk.torvador.app.ui.login;

/**
 * The login screen; the app's launcher.
 */
public class LoginActivityImpl extends AbstractLoginActivity {
}

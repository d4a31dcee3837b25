package dk.torvador.app.ui.mission;

/**
 * The "My missions" page of the main screen.
 */
public class MissionsHostFragmentImpl extends AbstractMissionsHostFragment {

    public static MissionsHostFragmentImpl newInstance() {
        return new MissionsHostFragmentImpl();
    }
}

/*
 * Builds a MissionsFragmentImpl whose status travels in its argument bundle under
 * AbstractMissionsFragment.statusArgKey, so the fragment can read it back when it is created or
 * recreated.
 */
package unnamed;

import android.os.Bundle;

import dk.torvador.app.ui.mission.AbstractMissionsFragment;
import dk.torvador.app.ui.mission.MissionsFragmentImpl;

/**
 * Makes the mission list page of one status.
 */
public final class MissionFragments {

    private MissionFragments() {
    }

    public static ScreenFragment forStatus(Event.Status status) {
        Bundle args = new Bundle();
        args.putSerializable(AbstractMissionsFragment.statusArgKey, status);
        MissionsFragmentImpl fragment = new MissionsFragmentImpl();
        fragment.setArguments(args);
        return fragment;
    }
}

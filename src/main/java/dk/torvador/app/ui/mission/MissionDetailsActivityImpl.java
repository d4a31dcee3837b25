/*
 * Opens mission details for a given mission id and shows the bound state's title in the site view.
 */
package dk.torvador.app.ui.mission;

import android.content.Context;
import android.content.Intent;

import unnamed.EventViewState;
import unnamed.MissionViewState;

public class MissionDetailsActivityImpl extends AbstractMissionDetailsActivity {

    public static Intent createIntent(Context context, long missionId) {
        Intent intent = new Intent(context, MissionDetailsActivityImpl.class);
        intent.putExtra(missionIdKey, missionId);
        return intent;
    }

    @Override
    protected final void onMissionBound(EventViewState state) {
        // The state is cast to MissionViewState, so every state bound here must be of that type.
        missionDetailsSite.setText(((MissionViewState) state).title);
    }
}

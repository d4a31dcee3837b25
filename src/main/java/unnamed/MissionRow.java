/*
 * A concrete mission row that adds the site and a coming-soon flag. It ties the row to
 * MissionItemViewHolder, the item_mission layout and the item_mission_type id.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.mission.adapter.MissionItemViewHolder;

import java.text.SimpleDateFormat;

/**
 * A row of the mission lists: a mission with its site, marked while it has not started yet.
 */
public final class MissionRow extends MissionListItem {

    public final String site;
    public final boolean comingSoon;

    public MissionRow(long missionId, String name, SimpleDateFormat dateFormat, long validUntil, String avatarUrl,
                      String site, boolean comingSoon) {
        super(missionId, name, dateFormat, validUntil, avatarUrl);
        this.site = site;
        this.comingSoon = comingSoon;
    }

    public long getMissionId() {
        // The mission id is the stable id handed to super.
        return getId();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        MissionRow that = (MissionRow) o;
        // Site and the coming-soon flag join the inherited comparison, so rows that differ only in
        // either are unequal.
        return comingSoon == that.comingSoon && (site != null ? site.equals(that.site) : that.site == null);
    }

    @Override
    public int hashCode() {
        // Left to the parent's hash, which stays consistent because equal rows have equal parent
        // fields.
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new MissionItemViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.item_mission_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_mission;
    }
}

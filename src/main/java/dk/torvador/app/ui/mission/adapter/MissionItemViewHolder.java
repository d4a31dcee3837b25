package dk.torvador.app.ui.mission.adapter;

import android.view.View;

import unnamed.MissionRow;

/**
 * Holder of a mission list row: adds the site and the "coming soon" mark.
 */
public final class MissionItemViewHolder extends AbstractMissionItemViewHolder<MissionRow> {

    public MissionItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindDetails(MissionRow model) {
        siteTextView.setText(model.site);
        siteTextView.setVisibility(model.site != null ? View.VISIBLE : View.GONE);
        comingSoonTextView.setVisibility(model.comingSoon ? View.VISIBLE : View.GONE);
    }
}

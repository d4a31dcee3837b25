/*
 * Offers a single choice between "All" and one affinity, and hands the chosen affinity id to a
 * SelectionListener. Rows are RadioItems in two groups shown by one RecyclerViewObserver, and
 * uncheckOthers keeps only the tapped row checked across both groups. Affinity rows are filled
 * from the SiteFilterViewModel's items, skipping sites with group id 0. The listener is found in
 * onAttach, which prefers the parent fragment over the host activity.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.RadioItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterItem;
import unnamed.ListUtils;
import unnamed.BaseDialogFragment;
import unnamed.ItemListener;
import unnamed.ListAdapterState;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViewUtils;
import unnamed.SiteFilterItem;
import unnamed.SiteFilterViewModel;
import unnamed.ViewModelLocator;

public class ChooseAffinitiesDialogFragment extends BaseDialogFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    ListAdapterState<RadioItem> affinityGroup;
    ListAdapterState<RadioItem> allGroup;
    RecyclerViewObserver<RadioItem> adapter;

    private ChooseAffinitiesDialogFragment.SelectionListener listener;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_choose_affinities;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewUtils.applyDefaults(recyclerView);

        affinityGroup = new ListAdapterState<>();
        allGroup = new ListAdapterState<>();

        // All row first, then the affinities.
        List<ListAdapterState<RadioItem>> groups = new ArrayList<ListAdapterState<RadioItem>>() {{
            add(allGroup);
            add(affinityGroup);
        }};
        adapter = RecyclerViewObserver.create(groups, null);
        adapter.registerObservers();

        // All starts checked, so applying without tapping a row reports an empty list.
        allGroup.setItems((RadioItem) new RadioItem(getString(R.string.all)).setChecked(true));
        adapter.setItemListener(new ItemListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder viewHolder) {
                // Only the radio button of a RadioItem row is clickable.
                return viewHolder instanceof RadioItem.ViewHolder ? ((RadioItem.ViewHolder) viewHolder).radioButton : null;
            }

            @Override
            public void onItemClick(View view, int position, RecyclerViewObserver observer, AdapterItem item) {
                RadioItem radioItem = (RadioItem) item;
                // Tapping a row that is already checked keeps it checked, so a tap can never leave
                // both groups without a checked row.
                radioItem.setChecked(true);
                uncheckOthers(radioItem);
            }
        });
        recyclerView.setAdapter(adapter);

        SiteFilterViewModel model = ViewModelLocator.forFragment(this, null).get(SiteFilterViewModel.class);
        model.refreshSites();

        model.items.observe(this, this::populateAffinities);
    }

    /**
     * Runs on every update of the view model's items and replaces the affinity rows; a null list
     * leaves the current rows in place.
     */
    private void populateAffinities(List<SiteFilterItem> sites) {
        if (sites == null) {
            return;
        }

        List<RadioItem> affinites = new ArrayList<>();
        for (SiteFilterItem site : sites) {
            if (site.getGroupId() == 0) {
                continue;
            }
            RadioItem item = new RadioItem(site.getId(), site.getName());
            affinites.add(item);
        }
        ListUtils.setItems(affinityGroup, affinites);

    }

    // Only one item of both groups stays checked
    private void uncheckOthers(RadioItem selected) {
        // Compares by identity, so only the exact tapped instance stays checked; a single refresh
        // at the end redraws both groups.
        for (RadioItem other : affinityGroup.getItems()) {
            if (other != selected) {
                other.setChecked(false);
            }
        }
        for (RadioItem other : allGroup.getItems()) {
            if (other != selected) {
                other.setChecked(false);
            }
        }
        adapter.refresh();
    }

    @OnClick(R.id.applyButton)
    protected void onApplyClicked() {
        // Loading is switched on before the listener is notified.
        setLoading(true);
        if (listener != null) {
            List<Long> affinitiesPicked = new ArrayList<>();
            // Because only one row stays checked, the list holds at most one id, and it is empty
            // when All is the checked row.
            for(RadioItem ri : affinityGroup.getItems()){
                if(ri.isChecked()){
                    affinitiesPicked.add(ri.getId());
                }
            }
            listener.onAffinitiesSelected(affinitiesPicked);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment implementing SelectionListener wins over the host activity; with
        // neither, listener stays null and apply reports nothing.
        if (getParentFragment() instanceof ChooseAffinitiesDialogFragment.SelectionListener) {
            listener = (ChooseAffinitiesDialogFragment.SelectionListener) getParentFragment();
        } else if (getHostActivity() instanceof ChooseAffinitiesDialogFragment.SelectionListener) {
            listener = (ChooseAffinitiesDialogFragment.SelectionListener) getHostActivity();
        }
    }

    public interface SelectionListener {
        void onAffinitiesSelected(List<Long> ids);
    }
}

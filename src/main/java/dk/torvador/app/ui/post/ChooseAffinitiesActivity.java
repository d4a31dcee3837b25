/*
 * Lets the user pick a set of affinities from a checklist and returns the checked ids to the
 * caller as the activity result. The list has a single "All" row in allGroup above the affinity
 * rows in affinityGroup, and one RecyclerViewObserver shows both. Preselected ids come in through
 * createIntent and are kept in selectedIds. They survive recreation through onSaveInstanceState
 * and decide which rows populateAffinities checks when the SiteFilterViewModel delivers sites.
 * Toggling "All" checks or clears every affinity, and toggling an affinity recomputes "All"
 * through syncAllState.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.CheckItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterItem;
import unnamed.ListUtils;
import unnamed.BaseViewModel;
import unnamed.ItemListener;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.RecyclerViewObserver;
import unnamed.RecyclerViewUtils;
import unnamed.SiteFilterItem;
import unnamed.SiteFilterViewModel;
import unnamed.ViewModelLocator;

public class ChooseAffinitiesActivity extends AbstractToolbarActivity {
    /**
     * Used as the key for the incoming selection, the saved instance state and the result intent
     * alike, so getPickedIds and readPickedIds can read any of them.
     */
    private static final String PICKED_IDS_KEY = KeyFactory.createKey("ChooseAffinitiesActivity", "PICKED_IDS");
    /**
     * Ids selected when the screen opens; an empty list means nothing was preselected, which
     * populateAffinities treats as selecting everything.
     */
    private final List<Long> selectedIds = new ArrayList<>();

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ListAdapterState<CheckItem> affinityGroup;
    private ListAdapterState<CheckItem> allGroup;

    private RecyclerViewObserver<CheckItem> adapter;

    @Nullable
    public static List<Long> getPickedIds(@Nullable Intent intent) {
        return intent == null ? null : readPickedIds(intent.getExtras());
    }

    @Nullable
    private static List<Long> readPickedIds(@Nullable Bundle bundle) {
        //noinspection unchecked
        return bundle == null ? null : (List<Long>) bundle.getSerializable(PICKED_IDS_KEY);
    }

    public static Intent createIntent(Context context, ArrayList<Long> selectedAffinities) {
        Intent intent = new Intent(context, ChooseAffinitiesActivity.class);
        intent.putExtra(PICKED_IDS_KEY, selectedAffinities);
        return intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's state goes into the bundle first and the currently checked ids are added
        // after, so readPickedIds finds them when the activity is recreated.
        outState = adapter.saveState(outState);
        outState.putSerializable(PICKED_IDS_KEY, getCheckedIds());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        // After recreation the saved checked ids take precedence over the ids passed in the
        // intent.
        List<Long> pickedIds = savedInstanceState == null ? getPickedIds(getIntent()) :
                readPickedIds(savedInstanceState);
        selectedIds.clear();
        if (pickedIds != null) {
            selectedIds.addAll(pickedIds);
        }
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();
        setTitleRes(R.string.choose_affinities_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewUtils.applyDefaults(recyclerView);

        affinityGroup = new ListAdapterState<>();
        allGroup = new ListAdapterState<>();

        // Group order sets row order: the All row comes first, then the affinities.
        List<ListAdapterState<CheckItem>> groups = new ArrayList<ListAdapterState<CheckItem>>() {{
            add(allGroup);
            add(affinityGroup);
        }};

        adapter = RecyclerViewObserver.create(groups, null);

        allGroup.setItems(new CheckItem(getString(R.string.all)));
        // With no preselected ids the All row starts checked; affinityGroup is still empty at this
        // point, so populateAffinities checks those rows itself later.
        if(selectedIds.size() == 0) {
            checkAllGroup();
            checkAllAffinities();
        }

        adapter.setItemListener(new ItemListener() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder viewHolder) {
                // Only the checkbox of a CheckItem row counts as clickable; other view holders get
                // no click view.
                return viewHolder instanceof CheckItem.ViewHolder ? ((CheckItem.ViewHolder) viewHolder).checkBox : null;
            }

            @Override
            public void onItemClick(View view, int position, RecyclerViewObserver observer, AdapterItem item) {
                CheckItem checkItem = (CheckItem) item;
                // The tapped row is toggled first, and the group it belongs to decides what
                // happens to the other rows.
                checkItem.checked = !checkItem.checked;

                // Toggling All pushes its new state to every affinity; toggling an affinity
                // recomputes All, so unchecking one of three checked affinities clears All.
                if (allGroup.getItems().contains(checkItem)) {
                    if (checkItem.checked) {
                        checkAllAffinities();
                    } else {
                        for (CheckItem cbItem : affinityGroup.getItems()) {
                            cbItem.checked = false;
                        }
                        adapter.refresh();
                    }
                } else {
                    syncAllState();
                }

                // Redraws just the tapped row.
                observer.notifyItemsChanged(position, 1, null);
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.restoreState(savedInstanceState);
    }


    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }

    private void checkAllAffinities() {
        for (CheckItem ci : affinityGroup.getItems()) {
            ci.checked = true;
        }
        adapter.refresh();
    }

    private void checkAllGroup(){
        for(CheckItem ci : allGroup.getItems()){
            ci.checked = true;
        }
        adapter.refresh();
    }

    /**
     * All ends up checked exactly when no affinity is unchecked, and that includes an empty
     * affinity list, because the loop then never clears allChecked.
     */
    private void syncAllState() {
        boolean allChecked = true;
        for (CheckItem ci : affinityGroup.getItems()) {
            if (!ci.checked){
                allChecked = false;
                break;
            }
        }
        if(allChecked){
            checkAllGroup();
            return;
        }

        for (CheckItem ci : allGroup.getItems()) {
            ci.checked = false;
        }
        adapter.refresh();
    }

    /**
     * Only affinity rows count, so checking All yields every affinity id and never a separate
     * marker for All.
     */
    private ArrayList<Long> getCheckedIds() {
        ArrayList<Long> affinitiesPicked = new ArrayList<>();
        for (CheckItem ca : affinityGroup.getItems()) {
            if (ca.checked) {
                affinitiesPicked.add(ca.getId());
            }
        }
        return affinitiesPicked;
    }

    /**
     * Called on each update of the view model's sites, and rebuilds the affinity rows from
     * scratch.
     */
    private void populateAffinities(List<SiteFilterItem> sites) {
        if (sites == null) {
            return;
        }

        List<CheckItem> affinites = new ArrayList<>();
        for (SiteFilterItem site : sites) {
            // Sites with group id 0 get no row.
            if (site.getGroupId() == 0) {
                continue;
            }

            boolean isSelected = false;
            // check if at least one affinity has been selected. If that is the case do not select all of them by default.
            if(selectedIds.size() != 0){
                for(Long i : selectedIds){
                    if(i == site.getId()){
                        isSelected = true;
                        break;
                    }
                }
            } else {
                isSelected = true;
            }

            CheckItem item = new CheckItem(site.getId(), site.getName());
            item.checked = isSelected;
            affinites.add(item);
        }

        ListUtils.setItems(affinityGroup, affinites);

        // sync "All" state
        syncAllState();
    }

    @OnClick(R.id.applyButton)
    protected void onApplyClicked() {
        Intent data = new Intent();
        // Returns an empty list if nothing is checked; if the screen is reopened with that empty
        // list, it treats it as no selection and checks everything.
        data.putExtra(PICKED_IDS_KEY, getCheckedIds());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_choose_affinities;
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        SiteFilterViewModel model = ViewModelLocator.forActivity(this, null).get(SiteFilterViewModel.class);

        // Sites are requested here and arrive through items, which calls populateAffinities with
        // each update.
        model.refreshSites();

        model.items.observe(this, this::populateAffinities);
        return model;
    }
}

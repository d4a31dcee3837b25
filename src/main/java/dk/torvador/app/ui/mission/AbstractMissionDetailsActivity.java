/*
 * Shows one mission's details and lets the user edit it, set winners or delete it. The mission id
 * comes from the launching intent in initImagePicker, and createViewModel then builds the view
 * model for that id. Observed view-model values drive the screen: flags toggle the winners button,
 * the delete button and the toolbar edit action, eventView fills the texts, image and winners row,
 * and deleteSuccess closes the activity. Subclasses get each bound mission through onMissionBound
 * before the shared views are filled.
 */
package dk.torvador.app.ui.mission;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesTextView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.ShortUserItem;
import dk.torvador.app.ui.dialogs.ShareDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseViewModel;
import unnamed.ConfirmDialog;
import unnamed.DialogAction;
import unnamed.EventDetailViewModel;
import unnamed.ItemViewModel;
import unnamed.EventViewState;
import unnamed.EventWinner;
import unnamed.ImageLoaderProvider;
import unnamed.ImageLoaderRequest;
import unnamed.ImageOptions;
import unnamed.ImageRequest;
import unnamed.ImageTransforms;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.MissionViewModelFactory;
import unnamed.RecyclerViewSetup;
import unnamed.RecyclerViewObserver;
import unnamed.SpacingDecoration;
import unnamed.ViewModelProviders;

public abstract class AbstractMissionDetailsActivity
        extends AbstractToolbarActivity
        implements ShareDialog.Callback {

    /**
     * Intent extra key for the mission id, read in initImagePicker and also readable by other
     * classes in this package.
     */
    static final String missionIdKey = KeyFactory.key("AbstractMissionDetailsActivity", "MISSION_ID");

    @BindView(R.id.missionDetailsName)
    FlexDrawablesTextView missionDetailsName;

    @BindView(R.id.missionDetailsDelete)
    TextView missionDetailsDelete;

    @BindView(R.id.missionDetailsDescription)
    FlexDrawablesTextView missionDetailsDescription;

    @BindView(R.id.missionDetailsPoints)
    FlexDrawablesTextView missionDetailsPoints;

    @BindView(R.id.missionDetailsDate)
    FlexDrawablesTextView missionDetailsDate;

    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;

    @BindView(R.id.setWinnersTextView)
    TextView setWinnersTextView;

    @BindView(R.id.winnersLabelTextView)
    TextView winnersLabelTextView;

    @BindView(R.id.winnersRecyclerView)
    RecyclerView winnersRecyclerView;

    @BindView(R.id.missionDetailsSite)
    FlexDrawablesTextView missionDetailsSite;

    /**
     * Dates arrive as "yyyy-MM-dd" and are shown as "dd/MM/yyyy", e.g. "2021-03-05" shows as
     * "05/03/2021". The server's format reads Latin digits whatever the device locale; the shown one
     * uses the device locale.
     */
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private ListAdapterState<ShortUserItem> winnersList;

    /**
     * Set from the intent extras, then used by the view-model factory and by the edit and
     * set-winners intents; Bundle.getLong returns 0 if the key is missing.
     */
    private long missionId;

    @Override
    public final void initImagePicker(@Nullable Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        // An intent with no extras at all stops the activity here, because every later step needs
        // a mission id.
        if (getIntent().getExtras() == null) throw new RuntimeException("No extras passed");

        missionId = getIntent().getExtras().getLong(missionIdKey);
    }

    /**
     * A null value leaves the button's current visibility unchanged; only a non-null flag shows or
     * hides it.
     */
    private void setWinnersVisible(Boolean canOpen) {
        if (canOpen == null) return;

        if (canOpen) {
            setWinnersTextView.setVisibility(View.VISIBLE);
        } else {
            setWinnersTextView.setVisibility(View.GONE);
        }
    }

    private void setDeleteVisible(Boolean isMember) {
        if (isMember == null) return;

        if (isMember) {
            missionDetailsDelete.setVisibility(View.VISIBLE);
        } else {
            missionDetailsDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the toolbar forward (edit) action, which initViews first makes visible before this
     * flag arrives.
     */
    private void onEditVisibilityChanged(Boolean canEdit) {
        if (canEdit == null) return;

        setForwardVisible(canEdit);
    }

    /**
     * Only true closes the screen; false or null leave it open.
     */
    private void onFinishRequested(Boolean deleteSuccess) {
        if (deleteSuccess == null) return;

        if (deleteSuccess) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((EventDetailViewModel) viewModel).joinEvent();
    }

    @Override
    public final void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();

        setTitleRes(R.string.title_mission_details);
        setForwardTextRes(R.string.button_edit);
        setForwardVisible(true);

        // The winners row scrolls horizontally, with the same small spacing used for both values
        // the decoration takes.
        winnersRecyclerView.setHasFixedSize(false);
        winnersRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerViewSetup.configure(winnersRecyclerView);

        winnersList = new ListAdapterState<>();

        winnersRecyclerView.setAdapter(RecyclerViewObserver.create(this.winnersList));

        final SpacingDecoration spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_small),
                getResources().getDimensionPixelOffset(R.dimen.space_small));
        winnersRecyclerView.addItemDecoration(spacingDecoration);
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);

        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View view) {
        super.onForwardActionClick(view);

        // Opens the editor for the mission id read in initImagePicker.
        startActivity(EditMissionActivity.createIntentForMission(this, missionId));
    }

    @OnClick(R.id.setWinnersTextView)
    public void onSetWinnersClicked() {
        startActivity(SetWinnersActivity.createIntent(this, missionId));
    }

    @OnClick(R.id.missionDetailsDelete)
    public void onTvActivityMissionDetailsDeleteClicked() {
        // Confirming calls leaveEvent; the activity only closes later, when deleteSuccess emits
        // true to onFinishRequested.
        new ConfirmDialog.Builder(this)
                .cancelable()
                .setConfirmListener(this::onDeleteConfirmed)
                .setTitleRes(R.string.title_choose_action)
                .setMessageRes(R.string.text_considering_you_are_leader_delete_mission)
                .setPositiveRes(R.string.button_delete)
                .setNegativeRes(R.string.button_cancel)
                .create()
                .show();
    }

    private void onDeleteConfirmed(@NonNull ConfirmDialog dialog, @NonNull DialogAction dialogAction) {
        ((EventDetailViewModel) viewModel).leaveEvent();
    }

    @Override
    public final void onDialogResult(final int resultCode, Bundle result) {
        // Only result code 9009 leads to leaveEvent; every other code is ignored.
        if (resultCode == 9009) {
            ((EventDetailViewModel) viewModel).leaveEvent();
        }
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();

        // The factory receives missionId, so initImagePicker must already have set it when this
        // runs.
        MissionViewModelFactory factory = new MissionViewModelFactory(getApplication(), missionId);
        EventDetailViewModel viewModel = ViewModelProviders.of(this, factory)
                .get(ItemViewModel.class);

        viewModel.joinEvent();

        // Each observer is bound to this activity's lifecycle, and each handler ignores null
        // values.
        viewModel.canOpen.observe(this, this::setWinnersVisible);
        viewModel.isMember.observe(this, this::setDeleteVisible);
        viewModel.canEdit.observe(this, this::onEditVisibilityChanged);
        viewModel.eventView.observe(this, this::bindMission);
        viewModel.deleteSuccess.observe(this, this::onFinishRequested);

        return viewModel;
    }

    private void bindMission(EventViewState mission) {
        if (mission == null) return;

        // Called before the shared views are filled, so a subclass sees every non-null state.
        onMissionBound(mission);

        missionDetailsName.setText(mission.getName());
        missionDetailsDescription.setText(mission.getDescription());
        // Formatted with the device locale, so the digits of the point count follow that locale.
        missionDetailsPoints.setText(String.format(Locale.getDefault(), "Points: %d", mission.getPoints()));

        // A date that fails to parse is logged and stays 0 ms, so the epoch day is shown for it.
        long startDate = 0;
        long endDate = 0;

        try {
            startDate = isoDateFormat.parse(mission.getStartDate()).getTime();
        } catch (ParseException e) {
            Log.e("MissionDetails", Log.getStackTraceString(e));
        }
        try {
            endDate = isoDateFormat.parse(mission.getEndDate()).getTime();
        } catch (ParseException e) {
            Log.e("MissionDetails", Log.getStackTraceString(e));
        }

        missionDetailsDate.setText(String.format("From %s to %s", displayDateFormat.format(new Date(startDate)), displayDateFormat.format(new Date(endDate))));

        // The same drawable is used as placeholder and on load error, and the image is cropped to
        // a circle.
        ImageRequest<Drawable> imageRequest = ((ImageLoaderRequest) ImageLoaderProvider.with(this))
                .load(mission.getImageUrl())
                .placeholder(R.drawable.ic_add_image_placeholder_128)
                .error(R.drawable.ic_add_image_placeholder_128);

        ImageOptions.Builder imageOptions = new ImageOptions.Builder();
        imageOptions.circle = true;

        imageRequest.transform(ImageTransforms.fromOptions(imageOptions))
                .into(avatarImageView);

        // When the state has no winners list, the previous items stay in the adapter and keep
        // deciding the label's visibility below.
        if (mission.getWinners() != null) {
            List<ShortUserItem> list = new ArrayList<>();

            for (EventWinner winner : mission.getWinners()) {
                list.add(new ShortUserItem(winner.getId(), winner.getName(), winner.getAvatarUrl()));
            }

            winnersList.setItems(list);
        }

        // The "winners" label is shown only while at least one winner is listed.
        if (winnersList.size() != 0) {
            winnersLabelTextView.setVisibility(View.VISIBLE);
        } else {
            winnersLabelTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_mission_details;
    }

    /**
     * Subclasses add their own binding for the mission; it is only ever called with a non-null
     * state.
     */
    protected abstract void onMissionBound(@NonNull EventViewState mission);

}

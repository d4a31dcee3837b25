/*
 * Runs a form screen for creating or editing a mission: it mirrors an EventForm view model into
 * the views and writes user edits back into it. The optional mission id from the launching intent
 * picks the mode; without it the site checklist is shown and site options and selections are
 * observed. createViewModel registers LiveData observers that rebuild the horizontal content strip
 * and the date, points, title and description views, while click and text handlers write into the
 * same view model. Camera shots and cropped gallery picks both end in EventForm.setImage, and
 * submitting shows the share overlay until the saved value arrives.
 */
package dk.torvador.app.ui.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesEditText;
import com.dummylabs.flexdrawablestextview.views.FlexDrawablesSwitch;
import com.dummylabs.flexdrawablestextview.views.FlexDrawablesTextView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.CheckItem;
import dk.torvador.app.ui.post.adapter.BaseContentItem;
import dk.torvador.app.ui.post.adapter.CreatePostAddContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AdapterItem;
import unnamed.ColorCompat;
import unnamed.ConfirmAction;
import unnamed.RecyclerViewSetup;
import unnamed.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import unnamed.DialogAction;
import unnamed.EventForm;
import unnamed.ImageContentItem;
import unnamed.UriMaps;
import unnamed.IconBuilder;
import unnamed.ItemHandler;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.ListSection;
import unnamed.ListUtils;
import unnamed.MaterialDialog;
import unnamed.Media;
import unnamed.MediaTypeMenu;
import unnamed.MessageViewModelFactory;
import unnamed.MimeUtils;
import unnamed.PermissionUtils;
import unnamed.PopupItem;
import unnamed.RecyclerViewObserver;
import unnamed.SelectableSection;
import unnamed.Choice;
import unnamed.SitesViewModel;
import unnamed.TextContentItem;
import unnamed.ViewModelBase;
import unnamed.ViewModelProviders;

public class EditMissionActivity extends AbstractToolbarActivity<EventForm> {
    /**
     * Opens the screen without a mission id extra, so missionId stays null and the screen runs in
     * creation mode.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EditMissionActivity.class);
    }

    /**
     * Extra key under which the mission id travels; initImagePicker reads it back with
     * getSerializable.
     */
    private static final String missionIdExtra = KeyFactory.createKey("EditMissionActivity", "MISSION_ID");

    public static Intent createIntentForMission(Context context, long missionId) {
        Intent intent = new Intent(context, EditMissionActivity.class);
        // Boxed as Long because initImagePicker casts the serializable extra straight to Long.
        intent.putExtra(missionIdExtra, Long.valueOf(missionId));
        return intent;
    }

    /**
     * Shared by both date labels: two-digit day, two-digit month and four-digit year, separated by
     * slashes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    @BindView(R.id.sitesRecyclerView) RecyclerView sitesRecyclerView;
    @BindView(R.id.startDateTextView) FlexDrawablesTextView startDateTextView;
    @BindView(R.id.endDateTextView) FlexDrawablesTextView endDateTextView;
    @BindView(R.id.pointsTextView) FlexDrawablesTextView pointsTextView;
    @BindView(R.id.contentRecyclerView) RecyclerView contentRecyclerView;
    @BindView(R.id.titleEditText) FlexDrawablesEditText titleEditText;
    @BindView(R.id.descriptionEditText) FlexDrawablesEditText descriptionEditText;
    @BindView(R.id.sitesTitleTextView) TextView sitesTitleTextView;
    @BindView(R.id.stickySwitch) FlexDrawablesSwitch stickySwitch;

    /**
     * Null means a new mission is being created; initViews and createViewModel branch on this.
     */
    private Long missionId;
    /**
     * The next four fields are adapter sections; observers in createViewModel replace or clear
     * their contents.
     */
    private ListAdapterState<TextContentItem> textItems;
    private ListAdapterState<ImageContentItem> photoItems;
    private ListAdapterState<CreatePostAddContentItem> addContentItems;
    private ListAdapterState<CheckItem> siteItems;
    /**
     * Kept as a field so updateSiteSelection can notify single rows after the checklist is built.
     */
    private RecyclerViewObserver<CheckItem> sitesAdapter;
    /**
     * Raised while a view-model value is written into the edit text, so the text-change listener
     * does not echo it back as a user edit.
     */
    private boolean updatingTitle;
    private boolean updatingDescription;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_edit_mission;
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);
        // Extras may be absent entirely, in which case the id is null and creation mode applies.
        final Bundle extras = getIntent().getExtras();
        final Object serializable = (extras == null) ? null : extras.getSerializable(missionIdExtra);
        // initViews and createViewModel read this field, so it has to be set before either of them
        // runs.
        this.missionId = (Long) serializable;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleRes(R.string.event_menu);
        configureBackwardDefault();
        setForwardVisible(true);
        setForwardTextRes(R.string.post);
        // The site title and list appear only when creating; an existing mission keeps its sites.
        sitesTitleTextView.setVisibility((missionId == null) ? View.VISIBLE : View.GONE);
        sitesRecyclerView.setVisibility((missionId == null) ? View.VISIBLE : View.GONE);

        contentRecyclerView.setHasFixedSize(true);
        // Content is laid out as one horizontal strip of tiles.
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerViewSetup.apply(contentRecyclerView);

        textItems = new ListAdapterState<>();
        photoItems = new ListAdapterState<>();
        addContentItems = new ListAdapterState<>();

        // The order of sections fixes the display order: text tile, photo tile, then the add tile
        // last.
        final RecyclerViewObserver contentAdapter = RecyclerViewObserver.create(new ArrayList<ListSection>() {
            {
                add(textItems);
                add(photoItems);
                add(addContentItems);
            }
        }, null);
        // The add tile opens a media menu; items are added camera first, gallery second, matching
        // indexes 0 and 1 in onMediaTypeSelected.
        contentAdapter.addItemHandler(new ItemHandler() {
            public final View getClickView(RecyclerView.ViewHolder viewHolder) {
                return (viewHolder instanceof CreatePostAddContentItem.ViewHolder) ? ((CreatePostAddContentItem.ViewHolder) viewHolder).constraintLayout : null;
            }

            public final void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                final MediaTypeMenu mediaTypeMenu = new MediaTypeMenu((dialog, which, popupItem) -> onMediaTypeSelected(dialog, which, popupItem));
                final PopupItem.Builder cameraItem = new PopupItem.Builder(EditMissionActivity.this)
                        .title(R.string.camera)
                        .icon(new IconBuilder(EditMissionActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_photo_camera)
                                .color(R.color.md_cyan_400));
                cameraItem.tintColor = ColorCompat.getColor(EditMissionActivity.this, R.color.colorAccent);
                mediaTypeMenu.addItem(cameraItem.build().create());
                final PopupItem.Builder galleryItem = new PopupItem.Builder(EditMissionActivity.this)
                        .title(R.string.gallery)
                        .icon(new IconBuilder(EditMissionActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_photo_library)
                                .color(R.color.md_cyan_400));
                galleryItem.tintColor = ColorCompat.getColor(EditMissionActivity.this, R.color.colorAccent);
                mediaTypeMenu.addItem(galleryItem.build().create());
                // Both menu items route their clicks to onMediaTypeSelected through the
                // MediaTypeMenu callback.
                new MaterialDialog.Builder(EditMissionActivity.this).title("Choose media type").adapter(mediaTypeMenu).show();
            }
        }).addItemHandler(new ItemHandler() {
            // The remove button of the photo tile clears imageUri; updateIsEmpty then recomputes
            // isEmpty so the add tile can reappear.
            public final void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                final EventForm vm = (EventForm) EditMissionActivity.this.viewModel;
                vm.imageUri.setValue(null);
                vm.updateIsEmpty();
            }

            @Override
            public final View getClickView(RecyclerView.ViewHolder viewHolder) {
                return (viewHolder instanceof ImageContentItem.ViewHolder) ? ((ImageContentItem.ViewHolder) viewHolder).removeButton() : null;
            }
        }).addItemHandler(new ItemHandler() {
            // The remove button of the text tile clears imageUrl, which empties the text section
            // through the setTextContent observer.
            public final void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                final EventForm vm = (EventForm) EditMissionActivity.this.viewModel;
                vm.imageUrl.setValue(null);
                vm.updateIsEmpty();
            }

            @Override
            public final View getClickView(RecyclerView.ViewHolder viewHolder) {
                return (viewHolder instanceof TextContentItem.ViewHolder) ? ((TextContentItem.ViewHolder) viewHolder).removeButton() : null;
            }
        }).addItemHandler(new ItemHandler() {
            // Tapping the body of the photo tile sets the same uri on the view model again.
            public final void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                final ImageContentItem photoContentItem = (ImageContentItem) item;
                ((EventForm) EditMissionActivity.this.viewModel).setImage(photoContentItem.imageUri);
            }

            @Override
            public final View getClickView(RecyclerView.ViewHolder viewHolder) {
                return (viewHolder instanceof ImageContentItem.ViewHolder) ? ((ImageContentItem.ViewHolder) viewHolder).contentView() : null;
            }
        });
        contentRecyclerView.setAdapter(contentAdapter);
        // Not fixed size, since the number of site options depends on what the view model loads.
        sitesRecyclerView.setHasFixedSize(false);
        sitesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        siteItems = new ListAdapterState<>();
        sitesAdapter = RecyclerViewObserver.create(new ArrayList<SelectableSection>() {
            {
                add(siteItems);
            }
        }, null);
        sitesAdapter.enableSections();
        sitesAdapter.addItemHandler(new ItemHandler() {
            // The checked state before the click decides the direction: an unchecked site is
            // added, a checked one removed.
            public final void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
                final CheckItem siteItem = (CheckItem) item;
                if (!siteItem.checked) {
                    ((EventForm) EditMissionActivity.this.viewModel).addSelectedId(siteItem.getId());
                } else {
                    final EventForm vm = (EventForm) EditMissionActivity.this.viewModel;
                    final long siteId = siteItem.getId();
                    // The set is changed in place and then set again so that the selectedIds
                    // observers run and re-sync the checkboxes.
                    final LinkedHashSet<Long> ids = vm.selectedIds.getValue();
                    ids.remove(siteId);
                    vm.selectedIds.setValue(ids);
                }
            }

            @Override
            public final View getClickView(RecyclerView.ViewHolder viewHolder) {
                return (viewHolder instanceof CheckItem.ViewHolder) ? ((CheckItem.ViewHolder) viewHolder).checkBox : null;
            }
        });
        sitesAdapter.enabledPredicate = ((view, section, item, position) -> isSiteUnselectable(view, section, item, position));
        sitesAdapter.selectablePredicate = ((view, section, item, position) -> isSiteSelectable(view, section, item, position));
        sitesRecyclerView.setAdapter(sitesAdapter);

    }

    private static boolean isSiteUnselectable(View view, SelectableSection section, CheckItem item, int position) {
        return false;
    }

    private static boolean isSiteSelectable(View view, SelectableSection section, CheckItem item, int position) {
        return true;
    }

    @Override
    public void onBackwardActionClick(View v) {
        super.onBackwardActionClick(v);
        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View v) {
        // The share overlay is shown before submit and stays until onSaveFinished receives a
        // non-null result.
        super.onForwardActionClick(v);
        toggleShareFragment(true);
        ((EventForm) viewModel).submit();
    }

    /**
     * which is the index of the tapped menu item: 0 opens the camera, 1 asks for gallery access,
     * any other index only dismisses.
     */
    private void onMediaTypeSelected(MaterialDialog dialog, int which, PopupItem item) {
        switch (which) {
            case 0:
                CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
                // Camera output is a 1:1 oval crop limited to images.
                options.aspectX = 1;
                options.aspectY = 1;
                CameraActivity.CameraOptions cropOptions = options.setCropShape(CropImageView.CropShape.OVAL);
                cropOptions.cropEnabled = true;
                cropOptions.mediaType = Media.MediaType.IMAGE;
                // Request code 9011 is matched in onActivityResult to pick up the captured photo.
                startActivityForResult(CameraActivity.createIntent(this, cropOptions), 9011);
                break;
            case 1:
                PermissionUtils.requestGallery(this);
                break;
        }
        // Dismissed for every index, including ones the switch ignores.
        dialog.dismiss();
    }

    public final void pickImage() {
        // Only images are offered by the picker; results arrive in onImagesPicked.
        startImagePicker(Media.MediaType.IMAGE);
    }

    /**
     * Continue button of the gallery rationale lets the pending permission action go ahead.
     */
    private static void onGalleryRationaleAccepted(ConfirmAction confirmAction, MaterialDialog dialog, DialogAction action) {
        confirmAction.proceed();
    }

    /**
     * Cancel button of the gallery rationale abandons the pending permission action.
     */
    private static void onGalleryRationaleDeclined(ConfirmAction confirmAction, MaterialDialog dialog, DialogAction action) {
        confirmAction.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results of the camera request with data are handled; cancelled or foreign
        // results just go to the base class.
        if (requestCode == 9011 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            HashMap<Uri, Uri> uris = CameraActivity.getImageUris(extras);
            // A result without image URIs leaves the form unchanged.
            if (uris == null) {
                return;
            }
            addPhotosFromMap(uris);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded so PermissionUtils can continue a pending gallery request.
        PermissionUtils.onRequestResult(this, requestCode, grantResults);
    }

    @Override
    public final void onImagesPicked(ArrayList<Uri> imageUris) {
        super.onImagesPicked(imageUris);
        // Null or empty picks are ignored.
        if (imageUris == null || imageUris.isEmpty()) {
            return;
        }
        // Only the first URI is used; further picked items are dropped.
        final Uri uri = imageUris.get(0);
        String mimeType = MimeUtils.getMimeType(this, uri);
        // Non-image types are skipped without feedback; images go to a 1:1 oval crop whose result
        // arrives in onImageCropped.
        if (MimeUtils.isImage(mimeType)) {
            requestCropImage(uri, true, 1, 1, CropImageView.CropShape.OVAL);
        }
    }

    @Override
    public final void onImageCropped(Uri croppedImageUri, Uri uri) {
        super.onImageCropped(croppedImageUri, uri);
        // The map keys the original uri to the cropped one, and addPhotosFromMap uses values, so
        // the cropped image is stored.
        addPhotosFromMap(UriMaps.of(uri, croppedImageUri));
    }

    /**
     * Keys are ignored; each value is passed to setImage in the map's iteration order.
     */
    private void addPhotosFromMap(HashMap<Uri, Uri> map) {
        for (Map.Entry<Uri, Uri> entry : map.entrySet()) {
            addPhoto(entry.getValue());
        }
    }

    private void addPhoto(final Uri uri) {
        ((EventForm) viewModel).setImage(uri);
    }

    @OnTextChanged(R.id.titleEditText)
    void onTitleTextChanged(Editable text) {
        // Skips edits made by setTitle itself, so only typing updates nameField.
        if (updatingTitle) {
            return;
        }
        ((EventForm) viewModel).nameField.update(false, text.toString());
    }

    @OnTextChanged(R.id.descriptionEditText)
    void onDescriptionTextChanged(Editable text) {
        // Skips edits made by setDescription itself.
        if (updatingDescription) {
            return;
        }
        ((EventForm) viewModel).descriptionField.update(false, text.toString());
    }

    @OnClick(R.id.startDateTextView)
    public void onStartDateClicked() {
        // The picker opens on the stored start date, or on today when none is set.
        final Calendar calendar = Calendar.getInstance();
        final EventForm vm = (EventForm) viewModel;
        final Date date = vm.startDate.getValue();
        if (date != null) {
            calendar.setTime(date);
        }

        DatePickerDialog picker = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> onStartDatePicked(view, year, monthOfYear, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // The earliest start date offered is today.
        picker.setMinDate(Calendar.getInstance());

        // With an end date set, the latest start is the day before it at midnight, e.g. end on day
        // 20 allows a start up to day 19.
        final Date maxDate = vm.endDate.getValue();
        if (maxDate != null) {
            final Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(maxDate);
            maxCalendar.add(Calendar.DATE, -1);
            picker.setMaxDate(DateUtils.trimToMidnight((Calendar) maxCalendar.clone()));
        }
        picker.show(getSupportFragmentManager(), "datepickerdialog");
    }

    private void onStartDatePicked(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance keeps the current time of day, so the stored Date carries the clock time of
        // the pick; monthOfYear is zero-based like Calendar.MONTH.
        Calendar pickedCalendar = Calendar.getInstance();
        pickedCalendar.set(Calendar.YEAR, year);
        pickedCalendar.set(Calendar.MONTH, monthOfYear);
        pickedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        ((EventForm) viewModel).startDate.setValue(pickedCalendar.getTime());
    }

    @OnClick(R.id.endDateTextView)
    public void onEndDateClicked() {
        // Opens on the stored end date, or on today when none is set.
        final Calendar calendar = Calendar.getInstance();
        final EventForm vm = (EventForm) viewModel;
        final Date date = vm.endDate.getValue();
        if (date != null) {
            calendar.setTime(date);
        }

        final DatePickerDialog picker = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> onEndDatePicked(view, year, monthOfYear, dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Without a start date, nothing before the initial calendar can be picked; a start date
        // replaces this limit below.
        picker.setMinDate(calendar);
        final Date minDate = vm.startDate.getValue();
        if (minDate != null) {
            final Calendar minCalendar = Calendar.getInstance();
            minCalendar.setTime(minDate);
            // The end must fall at least one day after the start, e.g. start on day 10 makes day
            // 11 the earliest end.
            minCalendar.add(Calendar.DATE, 1);
            picker.setMinDate(minCalendar);
        }

        picker.show(getSupportFragmentManager(), "datepickerdialog");
    }

    private void onEndDatePicked(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Same construction as onStartDatePicked, so the end date also carries the current time of
        // day.
        Calendar pickedCalendar = Calendar.getInstance();
        pickedCalendar.set(Calendar.YEAR, year);
        pickedCalendar.set(Calendar.MONTH, monthOfYear);
        pickedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        ((EventForm) viewModel).endDate.setValue(pickedCalendar.getTime());
    }

    @OnClick(R.id.pointsTextView)
    public void onPointsClicked() {
        // Falls back to 10 points when the view model holds none.
        Integer value = ((EventForm) viewModel).points.getValue();
        final int DEFAULT_POINTS = 10;
        // A one-element array lets the input callback change the value; it lives across callbacks,
        // so text that fails to parse keeps the last parsed number, e.g. "12" then "12x" stays 12.
        int[] points = new int[]{DEFAULT_POINTS};
        if (value != null) {
            points[0] = value;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.enter_points_title)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .alwaysCallInputCallback()
                .input(getString(R.string.enter_points_hint), String.valueOf(points[0]), (dialog, input) -> onPointsEntered(points, dialog, input))
                .show();
    }

    private void onPointsEntered(int[] points, MaterialDialog dialog, CharSequence input) {
        // Empty input keeps the previous value rather than resetting it.
        if (!TextUtils.isEmpty(input)) {
            try {
                points[0] = Integer.parseInt(String.valueOf(input));
            } catch (NumberFormatException ignored) {
            }
        }

        EventForm vm = (EventForm) viewModel;
        final int MIN_VALUE = 1;
        final int MAX_VALUE = 2000;
        // Clamps to the range 1 to 2000: 0 becomes 1, 5000 becomes 2000, 250 stays 250.
        final int clamped = points[0] <= MIN_VALUE ? MIN_VALUE : points[0] >= MAX_VALUE ? MAX_VALUE : points[0];
        vm.points.setValue(clamped);
    }

    public final void showGalleryRationale(ConfirmAction confirmAction) {
        // Explains gallery access before permission is requested; each button resolves the given
        // ConfirmAction exactly once.
        new MaterialDialog.Builder(this)
                .content(R.string.mission_gallery_rationale)
                .positiveText(R.string.mission_gallery_continue)
                .negativeText(R.string.mission_gallery_cancel)
                .onPositive((dialog, action) -> onGalleryRationaleAccepted(confirmAction, dialog, action))
                .onNegative((dialog, action) -> onGalleryRationaleDeclined(confirmAction, dialog, action))
                .show();
    }

    @Override
    public final EventForm createViewModel() {
        super.createViewModel();
        // The factory receives missionId, so the view model knows whether it edits an existing
        // mission.
        final EventForm vm = ViewModelProviders.of(this, new MessageViewModelFactory(getApplication(), missionId)).get(SitesViewModel.class);
        // loadEvent runs in both modes; onRefresh runs only when a new mission is created.
        vm.loadEvent();
        if (missionId == null) {
            vm.onRefresh();
        }

        // Observers are registered after loading starts; LiveData still delivers the current value
        // to each new observer.
        vm.imageUrl.observe(this, value -> setTextContent(value));
        vm.isEmpty.observe(this, value -> updateAddContentVisibility(value));
        vm.nameField.observeChanges(this, (value) -> setTitle(value));
        vm.descriptionField.observeChanges(this, (value) -> setDescription(value));
        // Site options, like the site list, are observed only in creation mode.
        if (missionId == null) {
            vm.options.observe(this, value -> updateSiteItems(vm, value));
        }
        vm.startDate.observe(this, value -> setStartDate(value));
        vm.endDate.observe(this, value -> setEndDate(value));
        vm.points.observe(this, value -> setPoints(value));
        vm.errorMessage.observe(this, value -> showToast(value));
        if (missionId == null) {
            vm.selectedIds.observe(this, value -> setSelectedSites(value));
        }
        vm.imageUri.observe(this, value -> setPhotoContent(value));
        // A second isEmpty observer; both check the add section's size first, so at most one add
        // tile exists.
        vm.isEmpty.observe(this, value -> updateMediaVisibility(value));
        vm.saved.observe(this, value -> onSaveFinished(value));
        return vm;
    }

    private void setTextContent(String value) {
        // A null text clears the text section, which happens after the text tile is removed.
        if (value == null) {
            textItems.clear();
            return;
        }
        final List<TextContentItem> items = new ArrayList<>();
        final BaseContentItem item = new TextContentItem(value);
        // The tile is shown as fully done: progress 100, complete, not retryable, editable.
        item.progress = 100;
        item.isComplete = true;
        item.retryable = false;
        item.editable = true;
        items.add((TextContentItem) item);
        // ListUtils.setItems replaces the section's items with this single-item list.
        ListUtils.setItems(textItems, items);
    }

    private void updateAddContentVisibility(Boolean isEmpty) {
        if (isEmpty == null) {
            return;
        }
        // The add section holds either zero or one tile, so a non-zero size means the tile is
        // shown.
        boolean hasAddButton = addContentItems.size() != 0;
        if (isEmpty) {
            if (!hasAddButton) {
                addContentItems.addAll(new CreatePostAddContentItem[]{new CreatePostAddContentItem()});
            }
        } else if (hasAddButton) {
            addContentItems.clear();
        }
    }

    private void setTitle(String value) {
        if (value == null) {
            return;
        }
        // Raised around setText so onTitleTextChanged ignores this programmatic change.
        updatingTitle = true;
        titleEditText.setText(value);
        updatingTitle = false;
    }

    private void setDescription(String value) {
        if (value == null) {
            return;
        }
        // Raised around setText so onDescriptionTextChanged ignores this programmatic change.
        updatingDescription = true;
        descriptionEditText.setText(value);
        updatingDescription = false;
    }

    private void updateSiteItems(EventForm vm, List<Choice> value) {
        if (value == null) {
            return;
        }
        // Options already in the selection start checked, so rebuilding the list keeps earlier
        // choices.
        final LinkedHashSet<Long> selectedIds = vm.selectedIds.getValue();
        final List<CheckItem> items = new ArrayList<>();
        for (Choice item : value) {
            final CheckItem checkItem = new CheckItem(item.getName(), item.getId());
            if (selectedIds != null && selectedIds.contains(checkItem.getId())) {
                checkItem.checked = true;
            }
            items.add(checkItem);
        }
        // A single option is checked and recorded automatically, e.g. a user with one site needs
        // no tap.
        if (items.size() == 1) {
            CheckItem checkItem = items.get(0);
            checkItem.checked = true;
            vm.addSelectedId(checkItem.getId());
        }
        ListUtils.setItems(siteItems, items);
    }

    private void updateSiteSelection(List<Long> selectedIds) {
        // Compares each row against every selected id and notifies only rows whose checked state
        // changes, e.g. selecting {3} with rows 2 checked and 3 unchecked updates both rows.
        for (int i = 0; i < siteItems.size(); i++) {
            final CheckItem item = siteItems.get(i);
            boolean selected = false;
            for (Iterator iterator = selectedIds.iterator(); iterator.hasNext(); ) {
                Long id = (Long) iterator.next();
                if (item.getId() == id) {
                    if (!item.checked) {
                        item.checked = true;
                        sitesAdapter.notifyItemChanged(i, 1, null);
                    }
                    selected = true;
                    break;
                }
            }
            // A row that is checked but no longer in the selection is unchecked.
            if (!selected && item.checked) {
                item.checked = false;
                sitesAdapter.notifyItemChanged(i, 1, null);
            }
        }
    }

    private void setStartDate(Date value) {
        if (value == null) {
            // With no date, the label shows the till_supplied string.
            startDateTextView.setText(R.string.till_supplied);
            return;
        }
        String formattedDate = dateFormat.format(value);
        startDateTextView.setText(formattedDate);
    }

    private void setEndDate(Date value) {
        if (value == null) {
            // With no date, the end label also shows the till_supplied string.
            endDateTextView.setText(R.string.till_supplied);
            return;
        }
        String formattedDate = dateFormat.format(value);
        endDateTextView.setText(formattedDate);
    }

    private void setPoints(Integer value) {
        // Null leaves the label untouched instead of blanking it.
        if (value == null) {
            return;
        }
        pointsTextView.setText(String.valueOf(value));
    }

    private void showToast(String value) {
        // Null messages are ignored, so clearing the error shows nothing.
        if (value == null) {
            return;
        }
        showToast(value, Toast.LENGTH_LONG);
    }

    private void setSelectedSites(LinkedHashSet<Long> value) {
        if (value == null) {
            return;
        }
        // Copied into a list in the set's insertion order before syncing the checkboxes.
        updateSiteSelection(new ArrayList<>(value));
    }

    private void setPhotoContent(Uri value) {
        if (value == null) {
            // A null uri clears the photo section after removal.
            photoItems.clear();
            return;
        }
        final List<ImageContentItem> items = new ArrayList<>();
        // The same uri is passed for both constructor arguments.
        final BaseContentItem item = new ImageContentItem(value, value);
        item.progress = 100;
        item.isComplete = true;
        item.retryable = false;
        item.editable = true;
        items.add((ImageContentItem) item);
        // ListUtils.setItems replaces the photo section with this single tile.
        ListUtils.setItems(photoItems, items);
    }

    private void updateMediaVisibility(Boolean isEmpty) {
        // Null emissions of isEmpty are ignored.
        if (isEmpty == null) {
            return;
        }
        boolean hasAddButton = addContentItems.size() != 0;
        if (isEmpty) {
            if (!hasAddButton) {
                addContentItems.addAll(new CreatePostAddContentItem[]{new CreatePostAddContentItem()});
            }
        } else if (hasAddButton) {
            addContentItems.clear();
        }
    }

    private void onSaveFinished(Boolean value) {
        // Null results are ignored; any other value hides the share overlay, and only true closes
        // the screen, so false keeps the form open.
        if (value == null) {
            return;
        }
        toggleShareFragment(false);
        if (value) {
            this.finish();
        }
    }
}

/*
 * Screen for composing a post or editing an existing one: text with mention suggestions, a
 * horizontal strip of media attachments, and a site picker. User actions such as picking,
 * cropping, recording or removing media and choosing a site are sent to an EventEditor view model.
 * The view model's live data streams flow back through observers registered in createViewModel,
 * which rebuild or patch the adapter states built in initViews. postId is read from the intent
 * first; both the view model factory and the title depend on it. Media can arrive from the gallery
 * picker, the cropper, the video editor, or camera extras delivered through onCreate or
 * onNewIntent.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.camera.EditVideoActivity;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.RadioItem;
import dk.torvador.app.ui.post.adapter.CreatePostAddContentItem;
import dk.torvador.app.ui.view.mention.ShareMentionEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ReceiptSectionHolder;
import unnamed.SubAdapter;
import unnamed.RecyclerViewObserver;
import unnamed.BaseSubAdapter;
import unnamed.ListItem;
import unnamed.ListAdapterState;
import unnamed.AdapterDiff;
import unnamed.TypedListItem;
import unnamed.ViewClickHook;
import unnamed.OnItemClickListener;
import unnamed.SelectionExtension;
import unnamed.IconDrawable;
import unnamed.MediaPermissionHelper;
import unnamed.MediaContentItem;
import unnamed.RecyclerViewSetup;
import unnamed.MimeUtils;
import unnamed.KeyFactory;
import unnamed.UriMaps;
import unnamed.EventEditor;
import unnamed.MemberViewModelFactory;
import unnamed.Choice;
import unnamed.ResultObserver;
import unnamed.PendingPermission;
import unnamed.ColorCompat;
import unnamed.ViewModelLookup;
import unnamed.ButtonAction;
import unnamed.ChoiceDialog;
import unnamed.IconListAdapter;
import unnamed.IconListItem;

/**
 * Attachment rows are keyed by a URI hash code, so updates from different sources for the same
 * original URI land on the same row.
 */
public class CreatePostActivity extends AbstractToolbarActivity<EventEditor> implements AttachMediaDialogWrapper.Callback, ShareMentionEditText.ShareMentionEditTextListener {

    /**
     * Intent extra key for the optional post id; a missing or null value means a new post.
     */
    private static final String EXTRA_POST_ID = KeyFactory.create("CreatePostActivity", "MISSION");

    @BindView(R.id.descriptionEditText)
    ShareMentionEditText descriptionEditText;

    @BindView(R.id.sitesRecyclerView)
    RecyclerView sitesRecyclerView;

    @BindView(R.id.contentRecyclerView)
    RecyclerView contentRecyclerView;

    @BindView(R.id.chooseSiteTitleTextView)
    TextView chooseSiteTitleTextView;

    @BindView(R.id.siteLoadingStateTextView)
    TextView siteLoadingStateTextView;

    @BindView(R.id.constraintLayout)
    public ConstraintLayout constraintLayout;

    /**
     * Combined adapter over contentItems followed by addItems; this order puts the add tile after
     * every media row.
     */
    private RecyclerViewObserver<TypedListItem> contentAdapter;
    /**
     * Backing list for the site radio rows, shown only for new posts.
     */
    private ListAdapterState<RadioItem> siteItems;

    private ListAdapterState<MediaContentItem> contentItems;
    /**
     * Holds zero or one add-content tile, depending on the view model's enabled flag.
     */
    private ListAdapterState<CreatePostAddContentItem> addItems;

    /**
     * Null for a new post. Set in initImagePicker and read by initViews for the title and by
     * createViewModel for the factory.
     */
    private Long postId;

    private ShareMentionEditText.MentionAdapter mentionAdapter;

    /**
     * Builds an intent for creating a brand new post, with no post id.
     */
    public static Intent newIntent(Context context) {
        return newIntentForPost(context, null);
    }

    /**
     * A null postId still writes the extra, and initImagePicker then reads it back as null.
     */
    public static Intent newIntentForPost(Context context, Long postId) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        return intent;
    }

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getSerializable returns null when the key is absent, so a missing extra and an explicit
        // null behave the same.
        postId = extras == null ? null : (Long) extras.getSerializable(EXTRA_POST_ID);
    }

    @Override
    public final void onLayoutReady() {
        super.onLayoutReady();
        // Handles media URIs that the camera flow may have put into the launching intent.
        processIntentBundle(getIntent().getExtras());
    }

    /**
     * Rebuilds every attachment row from the view model list and lets AdapterDiff apply only the
     * changes. A row counts as complete once its attachment has an event, and it offers a retry
     * while the attachment is marked failed.
     */
    private void updateContentItems(List<EventEditor.Attachment> attachments) {
        if (attachments == null) {
            return;
        }

        List<MediaContentItem> items = new ArrayList<>();
        for (EventEditor.Attachment a : attachments) {
            MediaContentItem item = new MediaContentItem(a.localUri, a.uri);
            item.progress = a.progress;
            item.isComplete = a.event != null;
            item.retryable = a.failed;
            items.add(item);
        }

        AdapterDiff.set(contentItems, items);
    }

    /**
     * Patches a single row in place instead of rebuilding the list. The row is found by the hash
     * of attachment.uri, and only that global position is redrawn; if no row matches, the update
     * is dropped.
     */
    private void updateContentItem(EventEditor.Attachment attachment) {
        if (attachment == null) {
            return;
        }

        int idx = contentItems.indexOfId(attachment.uri.hashCode());
        if (idx != -1) {
            MediaContentItem item = contentItems.getItem(idx);
            item.progress = attachment.progress;
            item.isComplete = attachment.event != null;
            item.retryable = attachment.failed;
            contentAdapter.notifyItemRangeChanged(contentItems.getGlobalPosition(idx), 1, null);
        }
    }

    /**
     * Adds or removes the single add tile without ever creating a second one. For example, true
     * with the tile present does nothing, and false with the tile absent also does nothing.
     */
    private void updateAddItemVisibility(final Boolean shouldShowAddItem) {
        if (shouldShowAddItem == null) {
            return;
        }

        boolean isAddItemPresent = addItems.size() != 0;
        if (shouldShowAddItem) {
            if (!isAddItemPresent) {
                addItems.add(new CreatePostAddContentItem());
            }

        } else {
            if (isAddItemPresent) {
                addItems.clear();
            }
        }
    }

    /**
     * When attachments change, scrolls to the add tile if it is present, otherwise to the last
     * media row. Global positions count across both sub-lists, so with three media rows and the
     * tile present the tile sits after them.
     */
    private void scrollToLastItem(final Boolean shouldScrollToLastItem) {
        if (shouldScrollToLastItem == null) {
            return;
        }

        if (shouldScrollToLastItem) {
            final int position;
            if (addItems.size() == 1) {
                position = addItems.getGlobalPosition(addItems.size() - 1);
            } else {
                position = contentItems.getGlobalPosition(contentItems.size() - 1);
            }

            contentRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Turns site choices into radio rows.
     */
    private void updateSiteItems(final EventEditor eventEditor, final List<Choice> sites) {
        if (sites == null) {
            return;
        }

        List<RadioItem> items = new ArrayList<>();
        for (Choice site : sites) {
            items.add(new RadioItem(site.getId(), site.getName()));
        }

        // A single site is selected right away
        if (items.size() == 1) {
            // The owner is set on the view model and the row is marked selected before the diff is
            // applied, so the lone site appears checked with no tap.
            eventEditor.setOwnerId(items.get(0).withSelected(true).asSelectable().getId());
        }

        AdapterDiff.set(siteItems, items);
    }

    /**
     * The flag comes from a failed choice load; the visible underlined text with the refresh icon
     * acts as a retry control through onSitesLoadingStateClick.
     */
    private void updateSiteLoadingState(final Boolean isLoading) {
        if (isLoading == null) {
            return;
        }

        siteLoadingStateTextView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows any view model error as a long toast; null values emitted by the stream are ignored.
     */
    private void showSiteMessage(final String message) {
        if (message == null) {
            return;
        }

        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Replaces all current suggestions, then opens the dropdown under the text field so the new
     * matches appear.
     */
    private void updateMentionSuggestions(final List suggestions) {
        if (suggestions == null) {
            return;
        }

        mentionAdapter.clear();
        mentionAdapter.addAll(suggestions);
        descriptionEditText.showDropDown();
    }

    /**
     * Only new posts offer a site choice; when editing, both the list and its title are hidden.
     */
    private void updateSitesVisibility(final Boolean isNew) {
        if (isNew == null) {
            return;
        }

        sitesRecyclerView.setVisibility(isNew ? View.VISIBLE : View.GONE);
        chooseSiteTitleTextView.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two request codes form the video path: 9019 is the capture intent from captureVideo, and
        // its result is passed to the video editor under 9020. The single-video picker path also
        // uses 9020.
        switch (requestCode) {
            case 9019:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(EditVideoActivity.createIntent(this, data.getData()), 9020);
                }
                break;

            case 9020:
                if (resultCode == RESULT_OK) {
                    Uri localUri = EditVideoActivity.getVideoUri(data);
                    // An edited video has no separate original, so the same URI serves as both the
                    // key and the media URI.
                    addMediaUris(localUri, localUri);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission outcome to the helper, which owns the pending photo, video or
        // library action.
        MediaPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public final void onImagesPicked(ArrayList<Uri> uris) {
        super.onImagesPicked(uris);

        // A null or empty pick is ignored.
        if (uris == null || uris.isEmpty()) {
            return;
        }

        // One image is cropped to a square before attaching, and one video goes through the
        // editor; any other type is ignored. Several items skip both steps and are attached
        // directly.
        if (uris.size() == 1) {

            Uri uri = uris.get(0);
            String contentType = MimeUtils.getMimeType(this, uri);
            if (MimeUtils.isImage(contentType)) {
                requestCropImage(uri, false, 1, 1, CropImageView.CropShape.RECTANGLE);
            } else if (MimeUtils.isVideo(contentType)) {
                startActivityForResult(EditVideoActivity.createIntent(this, uri), 9020);
            }
        } else {
            updateMediaUris(UriMaps.fromList(uris));
        }
    }

    @Override
    public final void onImageCropped(Uri croppedUri, Uri originalUri) {
        super.onImageCropped(croppedUri, originalUri);
        // The original URI is the key, so cropping again replaces the media URI of the existing
        // row instead of adding a new row.
        addMediaUris(originalUri, croppedUri);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // A null postId selects the create title; otherwise the edit title is used.
        setTitleRes(postId == null ? R.string.share_create_post_create_title : R.string.share_create_post_title);

        configureBackwardDefault();
        setForwardVisible(true);
        setForwardIconRes(R.drawable.ic_send_white_800dp_24dp);
        setForwardTextRes(R.string.share);

        descriptionEditText.setShareMentionEditTextListener(this);

        // Spacing decoration is added only when the dimension is nonzero.
        int itemMargin = getResources().getDimensionPixelOffset(R.dimen.attached_items_margin);
        if (itemMargin != 0) {
            ReceiptSectionHolder.from(this).newDecoration().spacing(itemMargin).build().addTo(contentRecyclerView);
        }

        contentRecyclerView.setHasFixedSize(true);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerViewSetup.apply(contentRecyclerView);

        contentItems = new ListAdapterState<>();
        addItems = new ListAdapterState<>();

        // Order of the two sub-adapters fixes global positions: media rows first, then the add
        // tile.
        contentAdapter = RecyclerViewObserver.with(new ArrayList<SubAdapter>() {
            {
                add(contentItems);
                add(addItems);
            }
        }, null);

        // Three click hooks are attached, each to a specific child view: the add tile opens the
        // picker, a row's remove button deletes its attachment, and the retry button re-adds it.
        contentAdapter
            .withEventHook(new ViewClickHook() {
                @Override
                public final View getTargetView(final RecyclerView.ViewHolder viewHolder) {
                    // Returning null for other holder types keeps this hook off rows that lack the
                    // add tile layout.
                    return viewHolder instanceof CreatePostAddContentItem.ViewHolder ?
                        ((CreatePostAddContentItem.ViewHolder) viewHolder).constraintLayout : null;
                }

                @Override
                public final void onClick(View v,
                                          int pos,
                                          RecyclerViewObserver fastItemAdapter,
                                          ListItem item) {
                    showMediaPicker();
                }
            })
            .withEventHook(new ViewClickHook() {
                @Override
                public final View getTargetView(final RecyclerView.ViewHolder viewHolder) {
                    return viewHolder instanceof MediaContentItem.ViewHolder ?
                        ((MediaContentItem.ViewHolder) viewHolder).getRemoveButton() : null;
                }

                @Override
                public final void onClick(View v,
                                          int pos,
                                          RecyclerViewObserver fastItemAdapter,
                                          ListItem item) {
                    ((EventEditor) viewModel).removeAttachment(((MediaContentItem) item).mediaUri);
                }
            })
            .withEventHook(new ViewClickHook() {
                @Override
                public final View getTargetView(final RecyclerView.ViewHolder viewHolder) {
                    return viewHolder instanceof MediaContentItem.ViewHolder ?
                        ((MediaContentItem.ViewHolder) viewHolder).getRetryButton() : null;
                }

                @Override
                public final void onClick(View v,
                                          int pos,
                                          RecyclerViewObserver fastItemAdapter,
                                          ListItem item) {
                    // Retry submits the same original and media URIs again, so the view model
                    // restarts that upload under the existing key.
                    MediaContentItem resourceItem = (MediaContentItem) item;
                    ((EventEditor) viewModel).addAttachment(resourceItem.originalUri, resourceItem.mediaUri);
                }
            });

        contentRecyclerView.setAdapter(contentAdapter);

        sitesRecyclerView.setHasFixedSize(false);
        sitesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        siteItems = new ListAdapterState<>();

        final RecyclerViewObserver siteAdapter = RecyclerViewObserver.with(new ArrayList<BaseSubAdapter>() {
            {
                add(siteItems);
            }
        }, null);

        // Selection must be enabled before the selection extension is fetched on the next line.
        siteAdapter.enableSelection();

        final SelectionExtension selectSiteAdapter = (SelectionExtension) siteAdapter.getExtension(SelectionExtension.class);
        // Radio taps are handled here, not by the adapter's own click handling, so that only one
        // site can be selected.
        siteAdapter.withEventHook(new ViewClickHook() {
            @Override
            public final View getTargetView(final RecyclerView.ViewHolder viewHolder) {
                return viewHolder instanceof RadioItem.ViewHolder ?
                    ((RadioItem.ViewHolder) viewHolder).radioButton : null;
            }

            @Override
            public final void onClick(View v,
                                      int pos,
                                      RecyclerViewObserver fastItemAdapter,
                                      ListItem listItem) {
                RadioItem item = (RadioItem) listItem;
                // Tapping the site that is already selected changes nothing.
                if (!item.isSelected()) {
                    // Only one site can be selected at a time
                    Set<Integer> previousSelections = selectSiteAdapter.getSelections();
                    if (!previousSelections.isEmpty()) {
                        // Because single selection holds, the set has at most one entry. That row
                        // is deselected and redrawn before the new one is selected.
                        int previousSelectionIdx = previousSelections.iterator().next();
                        selectSiteAdapter.deselect();
                        fastItemAdapter.notifyAdapterItemChanged(previousSelectionIdx);
                    }

                    selectSiteAdapter.select(pos);

                    ((EventEditor) viewModel).setOwnerId(item.getId());
                }
            }
        });

        // The pre-click listener always returns false and the click listener always returns true;
        // both are static method references defined below.
        siteAdapter.preClickListener = (OnItemClickListener<RadioItem>) CreatePostActivity::denySelection;
        siteAdapter.clickListener = (OnItemClickListener<RadioItem>) CreatePostActivity::allowSelection;

        sitesRecyclerView.setAdapter(siteAdapter);

        mentionAdapter = new ShareMentionEditText.MentionAdapter(this);
        descriptionEditText.setAdapter(mentionAdapter);

        // A 16dp refresh icon in the primary colour is placed before the retry text, which is
        // underlined so it reads like a link.
        final IconDrawable refreshIcon = new IconDrawable(this).icon(GoogleMaterial.Icon.gmd_refresh)
                                                             .color(ColorCompat.getColor(this, R.color.orchard_primary))
                                                             .sizeDp(16);

        siteLoadingStateTextView.setPaintFlags(siteLoadingStateTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        siteLoadingStateTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.search_space_small));
        siteLoadingStateTextView.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, null, null, null);
    }

    @Override
    public void onBackwardActionClick(View v) {
        super.onBackwardActionClick(v);
        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View v) {
        // Shows the share fragment before submitting; the saving observer in createViewModel hides
        // it again when a result arrives.
        super.onForwardActionClick(v);

        toggleShareFragment(true);

        ((EventEditor) viewModel).submit();
    }

    @OnClick(R.id.siteLoadingStateTextView)
    void onSitesLoadingStateClick() {
        ((EventEditor) viewModel).refreshChoices();
    }

    /**
     * Does nothing when the bundle carries no camera image map, for example on a plain launch.
     */
    private void processIntentBundle(final Bundle bundle) {
        HashMap<Uri, Uri> media = CameraActivity.getImageUris(bundle);
        if (media == null) {
            return;
        }

        updateMediaUris(media);
    }

    private static boolean allowSelection(View v, BaseSubAdapter adapter, RadioItem item, int position) {
        return true;
    }

    private static boolean denySelection(View v, BaseSubAdapter adapter, RadioItem item, int position) {
        return false;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.create_post_activity;
    }

    /**
     * Builds a dialog listing three options. Their order must match the indexes handled in
     * onMediaPickerSelected: 0 photo, 1 video, 2 library.
     */
    final void showMediaPicker() {

        final IconListAdapter mediaPickerDialog = new IconListAdapter(this::onMediaPickerSelected);
        mediaPickerDialog.add(new IconListItem.Builder(this).content(R.string.create_post_take_photo)
                                                  .icon(new IconDrawable(this)
                                                             .icon(GoogleMaterial.Icon.gmd_photo_camera)
                                                             .colorRes(R.color.dark_gray))
                                                  .withIconPadding()
                                                  .withBackground()
                                                  .build());

        mediaPickerDialog.add(new IconListItem.Builder(this).content(R.string.create_post_take_video)
                                                  .icon(new IconDrawable(this)
                                                             .icon(GoogleMaterial.Icon.gmd_videocam)
                                                             .colorRes(R.color.dark_gray))
                                                  .withIconPadding()
                                                  .withBackground()
                                                  .build());

        mediaPickerDialog.add(new IconListItem.Builder(this).content(R.string.create_post_select_from_library)
                                                  .icon(new IconDrawable(this)
                                                             .icon(GoogleMaterial.Icon.gmd_photo_library)
                                                             .colorRes(R.color.dark_gray))
                                                  .withIconPadding()
                                                  .withBackground()
                                                  .build());

        new ChoiceDialog.Builder(this).title(R.string.create_post_choose_image)
                                          .adapter(mediaPickerDialog).show();
    }

    /**
     * Dispatches on the row index from showMediaPicker. Video and library go through the
     * permission helper, while the photo option opens the camera directly. The dialog is dismissed
     * after any choice.
     */
    private void onMediaPickerSelected(final ChoiceDialog dialog, final int which, final IconListItem item) {
        switch (which) {
            case 0:
                this.onTakePhotoSelected();
                break;

            case 1:
                MediaPermissionHelper.takeVideoWithCheck(this);
                break;

            case 2:
                MediaPermissionHelper.pickMediaWithCheck(this);
                break;

            default:
                break;
        }

        dialog.dismiss();
    }

    /**
     * Each entry maps an original URI to the URI to display. If a row is already keyed by the hash
     * of the original, only its media URI is swapped and that row redrawn. Otherwise the pair is
     * added as a new attachment through the view model, which then reaches the list through the
     * attachments observer.
     */
    private void updateMediaUris(final HashMap<Uri, Uri> media) {
        for (Map.Entry<Uri, Uri> entry : media.entrySet()) {
            int pos = contentItems.indexOfId(entry.getKey().hashCode());
            if (pos != -1) {
                contentItems.getItem(pos).mediaUri = entry.getValue();
                contentAdapter.notifyItemRangeChanged(contentItems.getGlobalPosition(pos), 1, null);
            } else {
                updateMediaUri(entry.getKey(), entry.getValue());
            }
        }
    }

    private void updateMediaUri(final Uri originalUri, final Uri mediaUri) {
        ((EventEditor) viewModel).addAttachment(originalUri, mediaUri);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Camera results that return through the return intent built in onTakePhotoSelected arrive
        // here when this activity receives a new intent.
        processIntentBundle(intent.getExtras());
    }

    private void addMediaUris(Uri originalUri, Uri resultUri) {
        // Wraps one original-to-result pair in a map so that single results share the same update
        // path as bulk picks.
        HashMap<Uri, Uri> items = UriMaps.of(originalUri, resultUri);
        updateMediaUris(items);
    }

    /**
     * Starts the system video recorder only when some app can handle the intent; otherwise nothing
     * happens.
     */
    public final void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 9019);
        }
    }

    public final void pickMediaFromGallery() {
        startImagePicker(MediaType.MEDIA);
    }

    @Override
    public final void onTakePhotoSelected() {
        final CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
        options.aspectX = 1;
        options.aspectY = 1;
        // The camera's return intent points back to this activity with no post id, and the result
        // is forwarded to it. Cropping is turned off and the aspect ratio is set to 1:1.
        options.returnIntent = newIntentForPost(this, null);
        options.cropEnabled = false;
        options.forwardResult = true;
        startActivity(CameraActivity.createIntent(this, options));
    }

    @Override
    public final void onTakeVideoSelected() {
        MediaPermissionHelper.takeVideoWithCheck(this);
    }

    @Override
    public final void onPickFromLibrarySelected() {
        MediaPermissionHelper.pickMediaWithCheck(this);
    }

    /**
     * Both confirmation entry points show the same dialog.
     */
    public final void askConfirmation(final PendingPermission function) {
        showConfirmDialog(function);
    }

    public final void askConfirmationFor(final PendingPermission function) {
        showConfirmDialog(function);
    }

    /**
     * The positive button resumes the pending permission action and the negative button cancels
     * it.
     */
    private void showConfirmDialog(final PendingPermission function) {
        new ChoiceDialog.Builder(this).content(R.string.question_continue).positiveText(R.string.change).negativeText(R.string.continue_without_answer)
                                          .onPositive((dialog, which) -> onConfirmClick(function, dialog, which))
                                          .onNegative((dialog, which) -> onCancelClick(function, dialog, which)).show();
    }

    private static void onConfirmClick(final PendingPermission function, final ChoiceDialog dialog, final ButtonAction which) {
        function.proceed();
    }

    private static void onCancelClick(final PendingPermission function, final ChoiceDialog dialog, final ButtonAction which) {
        function.cancel();
    }

    @Override
    public final void onMentionSearch(final CharSequence s, int at) {
        String query = s.toString().substring(at);
        ((EventEditor) viewModel).loadSuggestions(query);
    }

    @Override
    public final void onMentionTextChanged(final CharSequence charSequence) {
        ((EventEditor) viewModel).title.setValue(charSequence.toString());
    }

    @Override
    public final EventEditor createViewModel() {
        // The super result is discarded; the instance comes from the lookup with a factory built
        // from the application and postId.
        super.createViewModel();

        final EventEditor eventEditor = ViewModelLookup.of(this, new MemberViewModelFactory(getApplication(), postId)).get(EventEditor.class);

        // Starts loading site choices at once, so the site list and its loading state can fill in
        // as soon as the observers below are attached.
        eventEditor.refreshChoices();
        eventEditor.saving.observe(this, new ResultObserver() {
            @Override
            public final void onResult(boolean success) {
                // Whatever the outcome, the share fragment shown by onForwardActionClick is
                // hidden. Only success closes the screen, so after a failure the user can edit and
                // retry.
                toggleShareFragment(false);

                if (success) {
                    finish();
                }
            }
        });
        // Every observer is bound to this activity's lifecycle, and each handler ignores null
        // emissions.
        eventEditor.attachments.observe(this, this::updateContentItems);
        eventEditor.attachmentUpdated.observe(this, this::updateContentItem);
        eventEditor.enabled.observe(this, this::updateAddItemVisibility);
        eventEditor.attachmentsChanged.observe(this, this::scrollToLastItem);
        // The editor instance is captured so that updateSiteItems can auto-select a lone site on
        // it.
        eventEditor.choices.observe(this, sites -> updateSiteItems(eventEditor, sites));
        // choicesLoadFailed drives the site loading line.
        eventEditor.choicesLoadFailed.observe(this, this::updateSiteLoadingState);
        eventEditor.errorMessage.observe(this, this::showSiteMessage);
        eventEditor.suggestions.observe(this, this::updateMentionSuggestions);
        eventEditor.isNew.observe(this, this::updateSitesVisibility);

        return eventEditor;
    }
}

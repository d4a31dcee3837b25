/*
 * Profile screen for the user whose id arrives in the intent; it compares that id with the stored
 * own id to choose owner or visitor behaviour. createViewModel builds the view model for that id
 * and observes its streams: user, avatar state, achievements, posts, errors and a share string.
 * Each handler updates one part of the layout. The avatar can be changed through a camera capture
 * returning on request 9021, a picked image sent to a 1:1 oval crop, or removal, and both capture
 * and crop end in uploadAvatar. Visitors get an overflow menu with remove-avatar and, for admins,
 * a ban entry, each behind a confirm dialog.
 */
package dk.torvador.app.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.activity.common.ActivityPanelWrapper;
import dk.torvador.app.ui.camera.CameraActivity;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.ImageCardItem;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.post.PostDetailsActivityImpl;
import dk.torvador.app.ui.post.UserPostsActivity;
import dk.torvador.app.ui.profile.adapter.ProfileAchievementItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import unnamed.Achievement;
import unnamed.ColorCompat;
import unnamed.Counters;
import unnamed.ImageLoaderProvider;
import unnamed.KeyFactory;
import unnamed.ListAdapterState;
import unnamed.MediaSelection;
import unnamed.Event;
import unnamed.MissionInfo;
import unnamed.Post;
import unnamed.RecyclerViewObserver;
import unnamed.ReceiptSectionHolder;
import unnamed.User3;
import unnamed.UserProfileViewModel;
import unnamed.ViewModelBase;
import unnamed.ItemOwner;
import unnamed.AdapterDiff;
import unnamed.ListItem;
import unnamed.IconDrawable;
import unnamed.PostListArgs;
import unnamed.GalleryPicker;
import unnamed.IssueCardItem;
import unnamed.NumberFormatter;
import unnamed.ImageRequests;
import unnamed.ProfileViewModelFactory;
import unnamed.PendingRequest;
import unnamed.ViewModelLocator;
import unnamed.DialogButton;
import unnamed.AlertPopup;
import unnamed.ChoiceListAdapter;
import unnamed.ChoiceItem;
import unnamed.CachePolicy;

public abstract class AbstractProfileActivity extends AbstractToolbarActivity<UserProfileViewModel>
  implements ShareDialog.CustomIntentHandler, ShareDialog.NegativeCallback {

  /**
   * Package-visible, so the concrete subclass can write the user id under the same key this class
   * reads.
   */
  static final String userIdKey = KeyFactory.buildKey("AbstractProfileActivity", "USER_ID");
  /**
   * Used only inside the share-dialog bundle: showShareDialog writes the string under it and
   * createCustomView reads it back.
   */
  private static final String shareTextKey = KeyFactory.buildKey("AbstractProfileActivity", "PASSWORD");

  @BindView(R.id.avatarImageView)
  ImageView avatarImageView;

  @BindView(R.id.setAvatarImageView)
  ImageView setAvatarImageView;

  @BindView(R.id.avatarScrimView)
  View avatarScrimView;

  @BindView(R.id.avatarLoadingMaterialProgressBar)
  MaterialProgressBar avatarLoadingMaterialProgressBar;

  @BindView(R.id.badgeImageView)
  ImageView badgeImageView;

  @BindView(R.id.badgesTextView)
  TextView badgesTextView;

  @BindView(R.id.achievementsRecyclerView)
  RecyclerView achievementsRecyclerView;

  @BindView(R.id.experienceTextView)
  TextView experienceTextView;

  @BindView(R.id.issuesRecyclerView)
  RecyclerView issuesRecyclerView;

  @BindView(R.id.postsTextView)
  TextView postsTextView;

  @BindView(R.id.seeAllTextView)
  TextView seeAllTextView;

  @BindView(R.id.contentConstraintLayout)
  ConstraintLayout contentConstraintLayout;

  private ActivityPanelWrapper panelWrapper;

  private long userId;
  /**
   * Two separate list states, one per horizontal list; the adapters built in initViews read from
   * them, and the update methods diff new items into them.
   */
  private ListAdapterState<ProfileAchievementItem> achievementItems;
  private ListAdapterState<IssueCardItem> issueItems;
  private RecyclerViewObserver<ListItem> concatAdapter;
  /**
   * Fixed once in initImagePicker; it decides the forward action style, the menu behaviour and
   * whether points and level icon are set.
   */
  private boolean isOwnProfile;

  @Override
  public final void initImagePicker(Bundle savedInstanceState) {
    super.initImagePicker(savedInstanceState);

    // A missing extra yields 0, and the profile then counts as the user's own only if the stored
    // own id is also 0.
    userId = getIntent().getLongExtra(userIdKey, 0);
    isOwnProfile = userId == getDataStore().readId("own_id");
  }

  @Override
  public final void onLayoutReady() {
    super.onLayoutReady();
    // trigger loading of achievements, when view is ready
    ((UserProfileViewModel) viewModel).loadAchievements();
    ((UserProfileViewModel) viewModel).loadPostsForUser();
  }

  @Override
  public void onStart() {
    super.onStart();
    ((UserProfileViewModel) viewModel).loadPostsForUser();
  }

  private void setSetAvatarVisible(Boolean visible) {
    // Each observer handler ignores null, so a stream without a value changes nothing on screen.
    if (visible == null) {
      return;
    }

    setAvatarImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void setAvatarLoading(Boolean loading) {
    if (loading == null) {
      return;
    }

    final int visibility = loading ? View.VISIBLE : View.GONE;
    avatarScrimView.setVisibility(visibility);
    avatarLoadingMaterialProgressBar.setVisibility(visibility);
  }

  private void updateAchievements(List<Achievement> achievements) {
    if (achievements == null) {
      return;
    }

    // An empty list hides only the badges heading; the achievement items already held stay as they
    // are.
    if (achievements.isEmpty()) {
      badgesTextView.setVisibility(View.GONE);
      return;
    }

    badgesTextView.setVisibility(View.VISIBLE);

    List<ProfileAchievementItem> items = new ArrayList<>();
    for (Achievement achievement : achievements) {
      items.add(new ProfileAchievementItem(achievement));
    }

    AdapterDiff
        .update(this.achievementItems, items);
  }

  private void updateIssues(List<Post> posts) {
    if (posts == null) {
      return;
    }

    // An empty list hides the heading, the see-all link and the list, and clears the items, so a
    // user whose last post is gone shows no stale cards.
    if (posts.isEmpty()) {
      postsTextView.setVisibility(View.GONE);
      seeAllTextView.setVisibility(View.GONE);
      issuesRecyclerView.setVisibility(View.GONE);
      AdapterDiff.update(this.issueItems, Collections.emptyList());
      return;
    }

    // Only the first five posts are shown; for example, 8 posts show 5 and the see-all link, while
    // exactly 5 show all of them and hide the link.
    if (posts.size() > 5) {
      posts = posts.subList(0, 5);
      seeAllTextView.setVisibility(View.VISIBLE);
    } else {
      seeAllTextView.setVisibility(View.GONE);
    }

    postsTextView.setVisibility(View.VISIBLE);

    List<IssueCardItem> items = new ArrayList<>();
    for (Post post : posts) {
      MissionInfo missionInfo = post.getMissionInfo();
      boolean win = false;
      boolean active = false;

      // Without mission info, a card is shown as neither won nor active.
      if (missionInfo != null) {
        win = missionInfo.isWin();
        active = missionInfo.getMissionStatusEnum() == Event.Status.ACTIVE;
      }
      final String preview = post.getFirstContentPreviewUrl();
      // A post with no preview URL gets a null Uri, not a parsed empty one.
      final IssueCardItem item = new IssueCardItem(post.getId(), preview == null ? null : Uri.parse(preview));
      item.win = win;
      item.active = active;

      items.add(item);
    }

    issuesRecyclerView.setVisibility(View.VISIBLE);
    AdapterDiff.update(this.issueItems, items);
  }

  private void showUploadFailure(Boolean show) {
    if (show == null) {
      return;
    }

    // Only true shows the failure snackbar; false does nothing.
    if (show) {
      showSnackbar(getString(R.string.msg_unable_upload), 1);
    }
  }

  private void showToastMessage(String message) {
    if (message == null) {
      return;
    }
    showToast(message, Toast.LENGTH_LONG);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 9021 is the request code used for the camera in onAvatarOptionSelected; a null result
    // intent, as on cancel, uploads nothing.
    if (requestCode == 9021) {
      if (data == null) {
        return;
      }

      // Only the value of the first image entry is uploaded.
      Map.Entry<Uri, Uri> images = CameraActivity.getFirstImageUri(data.getExtras());
      ((UserProfileViewModel) viewModel).uploadAvatar(images.getValue());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    GalleryPicker.onPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  public final void onImagesPicked(ArrayList<Uri> imageUris) {
    super.onImagesPicked(imageUris);

    // Only the first picked image is used; it is sent to an oval 1:1 crop, and the upload happens
    // later in onImageCropped.
    if (imageUris == null || imageUris.isEmpty()) {
      return;
    }
    Uri uri = imageUris.get(0);
    requestCropImage(uri, true, 1, 1, CropImageView.CropShape.OVAL);
  }

  @Override
  public final void onImageCropped(Uri croppedUri, Uri originUri) {
    super.onImageCropped(croppedUri, originUri);
    ((UserProfileViewModel) viewModel).uploadAvatar(croppedUri);
  }

  @Override
  public final void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);

    panelWrapper = new ActivityPanelWrapper(contentConstraintLayout);
    configureBackwardDefault();

    // The owner gets the default forward action; a visitor gets a more-vert icon that opens the
    // menu built in onForwardActionClick.
    if (isOwnProfile) {
      configureForwardAction();
    } else {
      IconDrawable icon = new IconDrawable(this);
      icon.sizeDp(24);
      icon.paddingDp(1);
      icon = icon
          .color(ColorCompat.getColor(this, R.color.accent))
          .icon(GoogleMaterial.Icon.gmd_more_vert);
      resetForwardPadding();
      setForwardVisible(true);
      forwardActionTextView.setRightDrawable(icon);
    }

    int spaceSize = getResources().getDimensionPixelOffset(R.dimen.spacing_small);
    // Spacing decorations are added only when the dimension resolves to a non-zero size; both
    // lists scroll horizontally either way.
    if (spaceSize != 0) {
      ReceiptSectionHolder.from(this)
          .invisible()
          .spacing(spaceSize)
          .create()
          .decorate(achievementsRecyclerView);
    }
    achievementsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    this.achievementItems = new ListAdapterState<>();

    if (spaceSize != 0) {
      ReceiptSectionHolder.from(this)
          .invisible()
          .spacing(spaceSize)
          .create()
          .decorate(issuesRecyclerView);
    }
    issuesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    this.issueItems = new ListAdapterState<>();

    RecyclerViewObserver achievementsAdapter = RecyclerViewObserver.withAdapter(this.achievementItems);
    this.concatAdapter = RecyclerViewObserver.withAdapter(this.issueItems);

    achievementsRecyclerView.setAdapter(achievementsAdapter);
    issuesRecyclerView.setAdapter(this.concatAdapter);
    // Only the posts list reacts to taps; achievement items have no click handler here.
    this.concatAdapter.onClickListener = this::onIssueItemClicked;
  }

  @Override
  public void onBackwardActionClick(View v) {
    super.onBackwardActionClick(v);
    onBackPressed();
  }

  @Override
  public void onForwardActionClick(View v) {
    super.onForwardActionClick(v);

    // The owner's forward action has no menu here; only visitors get the popup.
    if (isOwnProfile) {
      return;
    }

    PopupMenu popupMenu = new PopupMenu(this, v);
    popupMenu.setOnMenuItemClickListener(this::onProfileMenuItemSelected);
    Menu menu = popupMenu.getMenu();
    // Remove avatar is always added; the ban entry also needs the admin value to be loaded and
    // true, so a value still null hides it.
    menu.add(Menu.NONE, R.id.remove_avatar, Menu.NONE, R.string.profile_remove_avatar_item);

    Boolean isAdmin = ((UserProfileViewModel) viewModel).isAdmin.getValue();
    if ("productionserver".equals("tririgaserver")) {
      // admin actions are hidden in the tririgaserver build
      isAdmin = false;
    }

    if (isAdmin != null && isAdmin) {
      menu.add(Menu.NONE, R.id.ban_user_item, Menu.NONE, getString(R.string.action_ban_user));
    }
    popupMenu.show();
  }

  private boolean onIssueItemClicked(View v, ItemOwner viewHolder, ListItem item, int position) {
    // Assumes each tapped card is an ImageCardItem, since the post id is read through that type.
    // It returns false from the click handler.
    final long postId = ((ImageCardItem) item).getPostId();
    Intent postDetailsIntent = PostDetailsActivityImpl.createIntent(getApplicationContext(), postId);
    startActivity(postDetailsIntent);
    return false;
  }

  /**
   * Confirming the ban dialog calls loadUserRecord on the view model.
   */
  private void onActionConfirmed(AlertPopup c, DialogButton btn) {
    ((UserProfileViewModel) viewModel).loadUserRecord();
  }

  protected boolean onProfileMenuItemSelected(MenuItem item) {
    // The ids here must match the ids added to the popup menu in onForwardActionClick; any other
    // id returns false, so the event is not consumed.
    switch (item.getItemId()) {
      case R.id.remove_avatar: {
        new AlertPopup
            .Builder(this)
            .compact()
            .onPositive(this::onRemoveAvatarConfirmed)
            .title(R.string.title_remove_avatar)
            .content(R.string.msg_remove_avatar)
            .positiveText(R.string.accept_button)
            .negativeText(R.string.decline_button)
            .build()
            .show();
        return true;
      }
      case R.id.ban_user_item: {
        new AlertPopup
            .Builder(this)
            .compact()
            .onPositive(this::onActionConfirmed)
            .title(R.string.profile_user_record_title)
            .content(R.string.message_ban_user_question)
            .positiveText(R.string.accept_button)
            .negativeText(R.string.decline_button)
            .build()
            .show();
        return true;
      }
    }
    return false;
  }

  @Override
  public final View createCustomView(Bundle bundle) {
    // Builds the share row for the share dialog: the string stored under shareTextKey becomes the
    // row text, and tapping the row shares that same string.
    View categoryView = getLayoutInflater().inflate(R.layout.item_report_category, null);
    String shareText = bundle.getString(shareTextKey);
    ConstraintLayout rootConstraintLayout = categoryView.findViewById(R.id.root_constraint_layout);
    TextView categoryTextView = categoryView.findViewById(R.id.item_content_text_view);
    categoryTextView.setText(shareText);

    ImageView iconImageView = categoryView.findViewById(R.id.item_icon_image_view);
    iconImageView.setImageDrawable(new IconDrawable(this)
        .icon(GoogleMaterial.Icon.gmd_share)
        .colorRes(R.color.partially_transparent)
        .sizeDp(24)
    );

    rootConstraintLayout.setOnClickListener(v -> shareText(shareText, v));
    return categoryView;
  }

  private void shareText(String text, View v) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    // The shared text is the R.string.email label, a colon and a space, then the string.
    String sharedText = String.format("%s: %s", getString(R.string.email), text);
    intent.putExtra(Intent.EXTRA_TEXT, sharedText);
    intent.setType("text/plain");
    startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
  }

  private void bindProfile(User3 user) {
    // The avatar request below runs even when user is null; a null URL then shows the pink circle
    // placeholder or error drawable.
    String avatarUrl = null;
    if (user != null) {
      avatarUrl = user.getAvatar();
    }

    if (user != null) {
      setToolbarTitle(user.getName());

      // Points and the level icon go into the toolbar only on the user's own profile; the
      // experience text is shown for everyone.
      if (isOwnProfile) {
        setPointsCount(user.getPoints());
        setIconUrl(user.getLevelImage());
      }

      DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
      DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

      symbols.setGroupingSeparator(' ');
      formatter.setDecimalFormatSymbols(symbols);

      experienceTextView.setText(NumberFormatter.format(user.getPoints()));

      Counters counters = user.getCounters();
      // The counters object is used without a null check, so a non-null user must carry counters.
      panelWrapper.setIssueCount(counters.getIssues());
      panelWrapper.setCommentCount(counters.getComments());
      panelWrapper.setLikeCount(counters.getLikes());

      ((ImageRequests) ImageLoaderProvider
          .with(this))
          .load(user.getLevelImage())
          .diskCacheStrategy(CachePolicy.standard())
          .into(badgeImageView);
    }

    ((ImageRequests) ImageLoaderProvider
        .with(this))
        .load(avatarUrl)
        .diskCacheStrategy(CachePolicy.standard())
        .placeholder(R.drawable.background_pink_circle)
        .error(R.drawable.background_pink_circle)
        .circleCrop()
        .into(avatarImageView);
  }

  @OnClick(R.id.setAvatarImageView)
  void onChooseAvatarClicked() {
    // The order of the three addItem calls fixes the positions that onAvatarOptionSelected
    // switches on: 0 camera, 1 gallery, 2 remove. Reordering them would change which action each
    // row triggers.
    ChoiceListAdapter optionsAdapter = new ChoiceListAdapter(this::onAvatarOptionSelected);

    ChoiceItem.Builder camera = new ChoiceItem.Builder(this)
        .content(R.string.use_camera)
        .icon(new IconDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_photo_camera)
            .colorRes(R.color.accent)
        );
    camera.backgroundColor = ColorCompat.getColor(this, R.color.profile_choice_background);
    optionsAdapter.addItem(camera.padded().build());

    ChoiceItem.Builder gallery = new ChoiceItem.Builder(this)
        .content(R.string.use_gallery)
        .icon(new IconDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_photo_library)
            .colorRes(R.color.accent)
        );
    gallery.backgroundColor = ColorCompat.getColor(this, R.color.profile_choice_background);
    optionsAdapter.addItem(gallery.padded().build());

    ChoiceItem.Builder remove = new ChoiceItem.Builder(this)
        .content(R.string.action_remove_avatar)
        .icon(new IconDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_delete_forever)
            .colorRes(R.color.accent)
        );
    remove.backgroundColor = ColorCompat.getColor(this, R.color.profile_choice_background);
    optionsAdapter.addItem(remove.padded().build());

    new AlertPopup.Builder(this)
        .title(R.string.action_choose_avatar)
        .adapter(optionsAdapter)
        .show();
  }

  private void onAvatarOptionSelected(AlertPopup dialog, int position, ChoiceItem item) {
    switch (position) {
      case 0: {
        // Camera capture is limited to images with a 1:1 oval crop, matching the gallery path; its
        // result comes back through onActivityResult under the same 9021 code.
        CameraActivity.CameraOptions options = new CameraActivity.CameraOptions();
        options.aspectX = 1;
        options.aspectY = 1;
        options.cropEnabled = true;
        options = options.setCropShape(CropImageView.CropShape.OVAL);
        options.mediaType = MediaSelection.MediaType.IMAGE;

        Intent intent = CameraActivity.createIntent(this, options);
        startActivityForResult(intent, 9021);
        break;
      }
      case 1: {
        // open gallery picker
        GalleryPicker.open(this);
        break;
      }
      case 2: {
        // reset user avatar
        ((UserProfileViewModel) viewModel).removeAvatar();
        break;
      }
    }
    // The chooser is closed whatever position was picked, including any position not matched
    // above.
    dialog.dismiss();
  }

  public final void openImagePicker() {
    startImagePicker(MediaSelection.MediaType.IMAGE);
  }

  /**
   * Both helpers adapt a PendingRequest to the dialog callback shape and ignore the dialog and
   * button arguments.
   */
  private static void proceedRequest(PendingRequest action, AlertPopup dialog, DialogButton which) {
    action.proceed();
  }

  private static void cancelRequest(PendingRequest action, AlertPopup dialog, DialogButton which) {
    action.cancel();
  }

  /**
   * Confirming the remove-avatar dialog calls loadAvatar on the view model.
   */
  private void onRemoveAvatarConfirmed(AlertPopup dialog, DialogButton which) {
    ((UserProfileViewModel) viewModel).loadAvatar();
  }

  @Override
  public final void onDialogResult(int action, Bundle bundle) {
    // Only action 9022 triggers loadAvatar; any other result is ignored.
    if (action == 9022) {
      ((UserProfileViewModel) viewModel).loadAvatar();
    }
  }

  @OnClick(R.id.seeAllTextView)
  public void onIssueSeeAllClicked() {
    // The see-all screen gets this profile's user id through PostListArgs, not the capped list
    // shown here.
    Bundle bundle = PostListArgs.forUser(userId);
    Intent postsIntent = UserPostsActivity.createIntent(getApplicationContext(), bundle);
    startActivity(postsIntent);
  }

  /**
   * Yes runs proceed and no runs cancel on the given request; closing the dialog another way calls
   * neither.
   */
  public final void showConfirmDialog(final PendingRequest runnable) {
    new AlertPopup
        .Builder(this)
        .content(R.string.message_confirm_action)
        .positiveText(R.string.action_yes)
        .negativeText(R.string.action_no)
        .onPositive(
            (dialog, which) -> proceedRequest(runnable, dialog, which)
        ).onNegative(
        (dialog, which) -> cancelRequest(runnable, dialog, which)
    ).show();
  }

  @Override
  public final UserProfileViewModel createViewModel() {
    super.createViewModel();
    // The view model is keyed by userId, so initImagePicker must have read the extra first;
    // refreshUser starts the load before the observers are attached.
    UserProfileViewModel viewModel = ViewModelLocator
        .of(this, new ProfileViewModelFactory(
            getApplication(),
            userId
        ))
        .get(UserProfileViewModel.class);

    viewModel.refreshUser();
    viewModel.isOwner.observe(this, this::setSetAvatarVisible);
    // The avatarUrl stream feeds the share dialog, so each non-null string it emits opens a new
    // dialog.
    viewModel.avatarUrl.observe(this, this::showShareDialog);
    viewModel.user.observe(this, this::bindProfile);
    viewModel.avatarUploading.observe(this, this::setAvatarLoading);
    viewModel.achievements.observe(this, this::updateAchievements);
    viewModel.userPosts.observe(this, this::updateIssues);
    viewModel.editSaved.observe(this, this::showUploadFailure);
    viewModel.errorMessage.observe(this, this::showToastMessage);

    return viewModel;
  }

  private void showShareDialog(String userRecord) {
    if (userRecord == null) {
      return;
    }

    // The string travels in the dialog's extras under shareTextKey, which createCustomView reads.
    // The dialog cannot be dismissed by back or an outside tap, only through its negative button.
    Bundle bundle = new Bundle();
    bundle.putString(shareTextKey, userRecord);
    ShareDialog.Builder alert = new ShareDialog.Builder();
    alert.title = getString(R.string.email);
    alert.message = getString(R.string.profile_id_message);
    alert.negativeText = getString(R.string.action_cancel);
    alert.cancelable = false;
    alert.extras = bundle;
    alert.build().show(this.getDialogFragmentManager());
  }

  @Override
  public final int getLayoutResId() {
    return R.layout.activity_profile;
  }
}

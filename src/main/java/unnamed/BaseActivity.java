/*
 * Abstract activity base that wires together several pieces for subclasses: layout binding, an
 * image picker, image cropping behind a storage-permission check, a share-notification receiver
 * that runs only while the activity is in the foreground, and receipt list refreshes that drive a
 * placeholder. onCreate sets up the picker, inflates and binds the layout, creates the view model
 * and then calls the onLayoutReady hook, so that hook sees both the bound views and viewModel.
 * Picker and crop results come back through onActivityResult to the onImagesPicked and
 * onImageCropped hooks. The receiver is registered from onResume to onPause and sends each
 * broadcast through handleShareIntent, which may show a share dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.dialogs.ShareDialog;
import dk.torvador.app.ui.view.wrappers.PlaceholderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for activities
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends CompatActivityBase {

    /**
     * Passed unchanged to ImagePickerHelper.start by startImagePicker.
     */
    public enum MediaType {
        IMAGE, MEDIA
    }

    /**
     * Assigned from createViewModel during onCreate; it stays null unless a subclass overrides
     * createViewModel.
     */
    public VM viewModel;

    /**
     * Built only when shouldSetupViews returns true; setPlaceholderState, and so every receipt
     * list refresh, relies on it being set.
     */
    private PlaceholderWrapper placeholder;

    /**
     * Created in initImagePicker, which onCreate calls first, so onActivityResult and
     * startImagePicker can use it afterwards.
     */
    private ImagePickerHelper imagePicker;

    /**
     * Created on the first onResume and reused on later ones; it is registered only while the
     * activity is resumed.
     */
    private BroadcastReceiver notificationReceiver;

    /**
     * Maps each RecyclerViewObserver to the data observer that updateReceiptSections detaches and
     * reattaches around its list edits.
     */
    protected final HashMap<RecyclerViewObserver, RecyclerView.AdapterDataObserver> scrollListeners = new HashMap<>();

    /**
     * The order matters: onLayoutReady runs last so an override can use both the bound views and
     * viewModel.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        initImagePicker(state);
        initViews(state);
        viewModel = createViewModel();
        onLayoutReady();
    }

    public void initImagePicker(Bundle state) {
        // The anonymous subclass forwards selections to onImagesPicked and error messages to a
        // short toast, so subclasses only override the hooks.
        imagePicker = new ImagePickerHelper(this) {
            @Override
            protected final void onImagesSelected(ArrayList<Uri> uris) {
                BaseActivity.this.onImagesPicked(uris);
            }

            @Override
            protected final void onError(String message) {
                BaseActivity.this.showToast(message, Toast.LENGTH_SHORT);
            }
        };
        imagePicker.init();
    }

    public void initViews(Bundle state) {
        // Subclasses that return false skip inflation, binding and the placeholder, and
        // getLayoutResId is then never read.
        if (shouldSetupViews()) {
            setContentView(getLayoutResId());
            ButterKnife.bind(this);
            // The placeholder wraps the window's root view, not a content child.
            placeholder = new PlaceholderWrapper(getWindow().getDecorView().getRootView());
        }
    }

    /**
     * sets a new context wrapper
     * @param base base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The locale is forced to English first, and the Calligraphy wrapper then wraps that
        // context, so this activity's resources and inflation go through both.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.updateLocale(base, Locale.ENGLISH)));
    }

    /**
     * handles clicks on the toolbar
     * @param item menu item
     * @return whether the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void hideKeyboard() {
        // With nothing focused there is no keyboard target, so the method does nothing.
        final View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method manager which window's
            // keyboard to hide.
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * displays a toast with given message and duration
     * @param message message to display
     * @param toastLength duration for displaying toast
     */
    public final void showToast(String message, int toastLength) {
        ToastFactory.createToast(this, message, toastLength).show();
    }

    /**
     * displays a snackbar with given message and duration
     * @param message message to display
     * @param snackLength duration for displaying snackbar
     */
    public final void showSnackbar(String message, int snackLength) {
        ToastFactory.createSnackbar(this, message, snackLength).show();
    }

    /**
     * handles the activity results
     * activities such as the image picker and cropper must be handled here in order to work
     * @param requestCode   code of request
     * @param resultCode    code of result
     * @param data          resulting data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker sees every result first; the switch below then handles the crop code
        // and the multi-selection code itself.
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Crop results arrive under 203, the same code BaseFragment.startCropImage passes; a
            // result code that is neither OK nor RESULT_ERROR matches no branch and is ignored.
            case 203:
                CropImageView.CropResult result = ImageCropper.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    onImageCropped(result.getUri(), result.getOriginalUri());
                } else if (resultCode == CropImageActivity.RESULT_ERROR) {
                    Log.w("BaseActivity", result.getError());
                }
                break;
            case 9006:
                // A null Intent ends the method without calling the hook; otherwise the Uri list
                // under EXTRA_RESULT_SELECTION, which is null when the extra is absent, goes to
                // onImagesPicked.
                if (data == null) return;
                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra(ImagePickerHelper.EXTRA_RESULT_SELECTION);
                onImagesPicked(imageUris);
                break;
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the activity leaves the foreground.
        hideKeyboard();
        // This pairs with the registration in each onResume, so share broadcasts reach only the
        // resumed activity.
        if (notificationReceiver!=null) {
            unregisterReceiver(notificationReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created once and registered again on every resume.
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A true result from handleShareIntent gives RESULT_CANCELED and false gives
                    // RESULT_OK; for example, an intent that cannot be routed returns true and so
                    // RESULT_CANCELED.
                    setResultCode(handleShareIntent(intent) ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
                    // Aborting stops the ordered broadcast here, so lower-priority receivers never
                    // see it, whichever result code was set.
                    abortBroadcast();
                }
            };
        }
        IntentFilter filter = new IntentFilter("dk.torvador.shareatissstandalone.NOTIFICATION_BROADCAST_HANDLER");
        // Priority 1 puts this receiver ahead of default-priority (0) receivers for the same
        // action in an ordered broadcast.
        filter.setPriority(1);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(notificationReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets a crop continue if it was waiting on storage permission, stored by
        // StoragePermissions.requestImageCrop under request code 0.
        StoragePermissions.onPermissionResult(requestCode, grantResults);
    }

    /**
     * Returns null by default; subclasses override it to supply viewModel, which onCreate assigns
     * before onLayoutReady.
     */
    public VM createViewModel() {
        return null;
    }

    /**
     * Handles the image picked result
     * 
     * @param images images that have been picked
     */
    protected void onImagesPicked(ArrayList<Uri> images) {
        // no impl
    }

    /**
     * what to do when image crop succeeds
     * @param cropped cropped image
     * @param original original image
     */
    protected void onImageCropped(Uri cropped, Uri original) {
        // no impl
    }

    /**
     * Read only in initViews, and only when shouldSetupViews is true.
     */
    protected abstract int getLayoutResId();

    /**
     * Override with false to skip setContentView, binding and placeholder setup.
     */
    protected boolean shouldSetupViews() {
        return true;
    }

    /**
     * Hook called at the end of onCreate, after the views are bound and viewModel is set.
     */
    public void onLayoutReady() {
        // no impl
    }

    /**
     * Hook for routes with needsHandling set; its return value becomes handleShareIntent's result,
     * and the default false makes the broadcast result RESULT_OK.
     */
    protected boolean handleShareResult(Intent intent, DeepLinkHelper.RouteResult result) {
        return false;
    }

    /**
     * Returns null only when getApplication returns null; an application that is not an
     * AppComponent makes the cast throw.
     */
    protected final TaskExecutor getTaskExecutor() {
        AppComponent application = (AppComponent) getApplication();
        if (application != null) {
            return application.taskExecutor;
        }
        return null;
    }

    public final DataStore getDataStore() {
        // Assumes the application is an AppComponent. Any other type makes the cast throw.
        return ((AppComponent) getApplication()).dataStore;
    }

    protected final void scheduleListUpdate(RecyclerView rv, ReceiptSectionHolder rsh, RecyclerViewObserver observer,
        ListAdapterState<? extends ListItem> sections, ListAdapterState<ReceiptHeaderItem> headerItems,
        ListAdapterState<ReceiptItem> items) {
        if (rv == null) return;
        // Posting defers the update until the RecyclerView's message queue runs it, outside the
        // adapter notification that triggered it; a null RecyclerView skips the update entirely.
        rv.post(() -> updateReceiptSections(rv, rsh, observer, sections, headerItems, items));
    }

    public final void toggleShareFragment(boolean show) {
        // At most one ShareFragment is added by this method: showing adds one only if none is
        // found, and hiding dismisses the one found.
        final ShareFragment fragment = findFragment(ShareFragment.class);
        if (show) {
            if (fragment == null) {
                // commitNow adds the fragment synchronously, so an immediate second call finds it
                // and does not add a duplicate.
                getSupportFragmentManager().beginTransaction()
                    .add(ShareFragment.newInstance(), null).commitNow();
            }
        } else {
            if (fragment != null) {
                fragment.dismiss(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T extends Fragment> T findFragment(Class<T> fragmentCls) {
        // Searches only this activity's fragment manager, not child managers, and returns the
        // first fragment that is an instance of the class, or null.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = fragments.size(); i < size; i++) {
            final Fragment fragment = fragments.get(i);
            if (fragmentCls.isInstance(fragment))
                return (T)fragment;
        }
        return null;
    }

    protected final void requestCropImage(Uri image, boolean allowFlag, int maxWidth, int maxHeight, CropImageView.CropShape cropShape) {
        // Goes through StoragePermissions, which crops at once when read and write storage access
        // are granted, or otherwise stores the request and asks for them first.
        StoragePermissions.requestImageCrop(this, image, allowFlag, maxWidth, maxHeight, cropShape);
    }

    protected final void cropImage(Uri image, boolean allowFlag, int maxWidth, int maxHeight, CropImageView.CropShape cropShape) {
        // maxWidth and maxHeight set the aspect ratio, not a pixel size, and allowFlag decides
        // whether that ratio is fixed; for example, 1, 1 with true keeps the crop square.
        ImageCropper.of(image)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle(getString(R.string.crop_title))
            .setAspectRatio(maxWidth, maxHeight)
            .setFixAspectRatio(allowFlag)
            .setCropShape(cropShape)
            .setToolbarDefaults()
            .setFinishText(getString(R.string.crop_done))
            .setToolbarColor(ColorCompat.getColor(this, R.color.crop_toolbar))
            .start(this);
    }

    protected final void startImagePicker(MediaType mediaType) {
        // Selections come back through onActivityResult and end in onImagesPicked.
        imagePicker.start(mediaType);
    }

    private void setPlaceholderState(int state) {
        // Requires initViews to have created the placeholder, which happens only when
        // shouldSetupViews is true.
        placeholder.setState(state);
    }

    /**
     * routes a notification intent and shows the share dialog if needed
     * @return true when the broadcast should not be marked as handled
     */
    @SuppressWarnings("unchecked")
    private boolean handleShareIntent(Intent intent) {
        // A null route means the intent could not be routed, so true is returned and the receiver
        // reports RESULT_CANCELED.
        final DeepLinkHelper.RouteResult routed =
            DeepLinkHelper.route(this, ((AppComponent) getApplication()).gson, intent, false);
        if (routed == null) return true;
        if (routed.shouldShare) {
            final Gson gson = ((AppComponent) getApplication()).gson;
            final String payload = DeepLinkHelper.getPayload(intent);
            // The payload is parsed once as ShareModel only to read its type; when ShareType.of
            // returns null, no dialog is shown.
            final ShareModel model = gson.fromJson(payload, ShareModel.class);
            final DeepLinkHelper.ShareType type = DeepLinkHelper.ShareType.of(model.type);
            if (type != null) {
                switch (type) {
                    case LEVEL_NEW: {
                        // The same payload is parsed again as a wrapper holding a User2; the level
                        // and its image are optional, so the dialog may have a null image.
                        final User2 user = ((ResultWrapper<User2, Object>) gson.fromJson(payload,
                            new TypeToken<ResultWrapper<User2, Object>>(){}.getType())).getData();
                        final String imageUrl = user.level != null ? user.level.getImage() : null;
                        final Uri imageUri = imageUrl != null ? Uri.parse(imageUrl) : null;
                        final ShareDialog.Builder builder = new ShareDialog.Builder();
                        builder.title = getString(R.string.share_dialog_title);
                        builder.link = routed.link;
                        builder.image = imageUri;
                        builder.buttonText = getString(R.string.share_dialog_button);
                        builder.showImage = true;
                        builder.build().show(getSupportFragmentManager());
                        break;
                    }
                    case ACHIEVEMENT: {
                        // Here the image Uri is parsed from the achievement's image URL, and the
                        // dialog also gets an achievement description.
                        final Achievement achievement = ((ResultWrapper<Achievement, ChannelMessage>) gson.fromJson(payload,
                            new TypeToken<ResultWrapper<Achievement, ChannelMessage>>(){ }.getType())).getData();
                        final ShareDialog.Builder builder = new ShareDialog.Builder();
                        builder.title = getString(R.string.share_dialog_title);
                        builder.link = routed.link;
                        builder.description = getString(R.string.share_achievement_description);
                        builder.image = Uri.parse(achievement.getImageUrl());
                        builder.buttonText = getString(R.string.share_dialog_button);
                        builder.showImage = true;
                        builder.build().show(getSupportFragmentManager());
                        break;
                    }
                    default: {
                        // Other types get a dialog with only the title, link and button text, with
                        // no image or description.
                        final ShareDialog.Builder builder = new ShareDialog.Builder();
                        builder.title = getString(R.string.share_dialog_title);
                        builder.link = routed.link;
                        builder.buttonText = getString(R.string.share_dialog_button);
                        builder.build().show(getSupportFragmentManager());
                        break;
                    }
                }
            }
        }
        // needsHandling hands the decision to handleShareResult; otherwise true is returned, even
        // after a dialog was shown.
        if (routed.needsHandling) {
            return handleShareResult(intent, routed);
        }
        return true;
    }

    private void updateReceiptSections(@Nullable RecyclerView rv, @Nullable ReceiptSectionHolder rsh, RecyclerViewObserver observer,
        ListAdapterState sections, ListAdapterState<ReceiptHeaderItem> headerItems, ListAdapterState<ReceiptItem> items
    ) {
        // Detaching the stored data observer during the edits below keeps clear and addAll from
        // triggering another scheduled update for the same lists.
        final RecyclerView.AdapterDataObserver scrollListener = scrollListeners.get(observer);
        if (scrollListener != null) {
            observer.unregisterAdapterDataObserver(scrollListener);
        }
        if (rv != null && rsh != null) {
            rsh.setRecyclerView(rv);
        }
        // For example, empty sections clear headers and items and show the placeholder. Three
        // sections with no headers add one header section, leave non-empty items alone and hide
        // the placeholder.
        if (sections.size() == 0) {
            headerItems.clear();
            items.clear();
            setPlaceholderState(View.VISIBLE);
        } else {
            if (headerItems.size() == 0) {
                //noinspection unchecked
                headerItems.addAll(new ReceiptHeaderSection());
            }
            if (items.size() == 0) {
                //noinspection unchecked
                items.addAll(new ReceiptItemImpl());
            }
            setPlaceholderState(View.GONE);
        }
        if (scrollListener != null) {
            // Reattached only if it was present before, so an observer with no entry stays
            // unobserved.
            observer.registerAdapterDataObserver(scrollListener);
        }
    }

}

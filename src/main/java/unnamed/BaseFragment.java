/*
 * Abstract fragment base that inflates and binds a subclass layout, wraps it in a placeholder, and
 * offers image picking, cropping behind a permission check, toasts, app-level services and receipt
 * list refreshes. onCreateView binds the views and builds the placeholder. onActivityCreated then
 * sets up the image picker, reads arguments, creates the view model and calls onViewsReady, in
 * that order. Crop results and picker selections return through onActivityResult to the
 * onImageCropped and onImagesPicked hooks. observeListChanges attaches an adapter observer whose
 * insertions and removals post updateReceiptSections, which shows or hides the placeholder as
 * sections become empty or filled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.view.wrappers.PlaceholderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base class for fragments
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseFragment<VM extends BaseViewModel> extends ScreenFragment {

    /**
     * Cleared in onDestroy, which disposes everything it holds at that point.
     */
    private final CompositeDisposable         disposables     = new CompositeDisposable();
    /**
     * Keyed by RecyclerViewObserver; observeListChanges stores each data observer here, and
     * updateReceiptSections looks it up to detach and reattach it.
     */
    private final HashMap<RecyclerViewObserver, RecyclerView.AdapterDataObserver> scrollListeners = new HashMap<>();

    /**
     * Set in onAttach from the parent fragment, or else the activity, when either implements
     * ToolbarContract; otherwise it is not assigned.
     */
    public ToolbarContract  listener;
    public VM viewModel;
    /**
     * Created in onActivityCreated; onActivityResult assumes it already exists.
     */
    protected ImagePickerHelper imagePicker;
    protected PlaceholderWrapper placeholder;
    private Unbinder        unbinder;

    public void initImagePicker(Bundle state) {
        // Forwards selections to onImagesPicked and errors to a short toast.
        imagePicker = new ImagePickerHelper(this) {
            @Override
            protected final void onImagesSelected(ArrayList<Uri> uris) {
                BaseFragment.this.onImagesPicked(uris);
            }

            @Override
            protected final void onError(String message) {
                BaseFragment.this.showToast(message, Toast.LENGTH_SHORT);
            }
        };
        imagePicker.init();
    }

    /**
     * create placeholder wrapper for view
     *
     * @param view fragment view
     * @return         placeholder wrapper
     */
    public PlaceholderWrapper createPlaceholder(View view) {
        // Subclasses can override this to wrap a different view.
        return new PlaceholderWrapper(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first; the switch then handles crop code 203, which
        // startCropImage passes, and picker code 9007.
        imagePicker.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 203:
                CropImageView.CropResult result = ImageCropper.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    onImageCropped(result.getUri(), result.getOriginalUri());
                } else if (resultCode == CropImageActivity.RESULT_ERROR) {
                    Log.w("BaseFragment", result.getError());
                }
                break;
            case 9007:
                // A null Intent returns without calling the hook; otherwise the Uri list, which is
                // null when the extra is absent, goes to onImagesPicked.
                if (data == null) return;
                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra(ImagePickerHelper.EXTRA_RESULT_SELECTION);
                onImagesPicked(imageUris);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets a crop that was waiting on storage permission continue. FragmentStoragePermissions
        // uses request code 1.
        FragmentStoragePermissions.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity when both implement
        // ToolbarContract.
        if (getParentFragment() instanceof ToolbarContract){
            listener = (ToolbarContract) getParentFragment();
        } else if (getActivity() instanceof ToolbarContract) {
            listener = (ToolbarContract) getActivity();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables options menu callbacks for every subclass, since onCreate is final.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        final View view = inflater.inflate(getLayoutResId(), container, false);
        // Kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        placeholder = createPlaceholder(view);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so these hooks can use the bound views; onViewsReady comes last
        // so it also sees viewModel.
        initImagePicker(savedInstanceState);
        initArguments(savedInstanceState);
        viewModel = createViewModel();
        onViewsReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the fragment's and the placeholder's bindings are released; onCreateView rebuilds
        // them if the view is created again.
        unbinder.unbind();
        placeholder.unbinder.unbind();
    }

    @Override
    public final void onDestroy() {
        // Cleared before super.onDestroy, disposing any subscriptions still held.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Null while detached from an activity; the cast throws if the application is not an
     * AppComponent.
     */
    protected final AppComponent getAppInstance() {
        Activity activity = getActivity();
        if (activity != null) {
            return ((AppComponent) activity.getApplication());
        }
        return null;
    }

    protected final DataStore getDataStore() {
        AppComponent instance = getAppInstance();
        if (instance != null) {
            return instance.dataStore;
        }
        return null;
    }

    /**
     * Unlike getDataStore, this throws when detached instead of returning null.
     */
    protected final DataStore requireDataStore() {
        AppComponent instance = getAppInstance();
        if (instance == null) {
            throw new RuntimeException("No application acquired");
        } else {
            return instance.dataStore;
        }
    }

    protected final TaskExecutor getTaskExecutor() {
        AppComponent instance = getAppInstance();
        if (instance != null) {
            return instance.taskExecutor;
        }
        return null;
    }

    protected final void startCropImage(Uri image, boolean allowFlag, int maxWidth, int maxHeight, CropImageView.CropShape cropShape) {
        final FragmentActivity activity = getActivity();
        // Does nothing when detached, since building the options needs an activity.
        if (activity == null) return;
        // Started from the fragment so the crop result, under 203, returns to this fragment's
        // onActivityResult and then onImageCropped; maxWidth and maxHeight give the aspect ratio,
        // and allowFlag decides whether it is fixed.
        startActivityForResult(
            ImageCropper.of(image)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle(getString(R.string.crop_title))
                .setAspectRatio(maxWidth, maxHeight)
                .setFixAspectRatio(allowFlag)
                .setCropShape(cropShape)
                .setToolbarDefaults()
                .setFinishText(getString(R.string.crop_done))
                .setToolbarColor(ColorCompat.getColor(activity, R.color.crop_toolbar))
                .getIntent(activity),
            203
        );
    }

    public void setPlaceholderState(int state) {
        // Requires onCreateView to have built the placeholder.
        placeholder.setState(state);
    }

    protected final void observeListChanges(
        final @Nullable RecyclerView rv, final ReceiptSectionHolder rsh, final RecyclerViewObserver observer,
        final ListAdapterState<? extends ListItem> sections, final ListAdapterState<ReceiptHeaderItem> headerItems,
        final ListAdapterState<ReceiptItem> items
    ) {
        // Only insertions and removals schedule an update; item changes and moves are not
        // overridden here.
        final RecyclerView.AdapterDataObserver scrollListener = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                scheduleListUpdate(rv, rsh, observer, sections, headerItems, items);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                scheduleListUpdate(rv, rsh, observer, sections, headerItems, items);
            }
        };
        // Registered and also stored, so updateReceiptSections can find it by the same observer
        // key; a second call for that observer replaces the stored entry.
        observer.registerAdapterDataObserver(scrollListener);
        scrollListeners.put(observer, scrollListener);
    }

    private void runReceiptUpdate(@Nullable RecyclerView rv,
        @Nullable ReceiptSectionHolder rsh, RecyclerViewObserver observer,
        final ListAdapterState sections, final ListAdapterState headerItems,
        final ListAdapterState items
    ) {
        // Forwards the raw-typed lists to updateReceiptSections from the posted runnable.
        updateReceiptSections(rv, rsh, observer, sections, headerItems, items);
    }

    protected final void scheduleListUpdate(final @Nullable RecyclerView rv,
        final ReceiptSectionHolder rsh, final RecyclerViewObserver observer,
        final ListAdapterState<? extends ListItem> sections, final ListAdapterState<ReceiptHeaderItem> headerItems,
        final ListAdapterState<ReceiptItem> items
    ) {
        if (rv == null) return;
        // Posted to the RecyclerView so the update runs after the current adapter notification
        // returns; a null RecyclerView drops the update.
        rv.post(() -> runReceiptUpdate(rv, rsh, observer, sections, headerItems, items));
    }

    protected final void updateReceiptSections(@Nullable RecyclerView rv,
        @Nullable ReceiptSectionHolder rsh, RecyclerViewObserver observer,
        final ListAdapterState<? extends ListItem> sections, final ListAdapterState<ReceiptHeaderItem> headerItems,
        final ListAdapterState<ReceiptItem> items
    ) {
        // Detaching during the edits stops clear and addAll from scheduling yet another update
        // through this listener.
        final RecyclerView.AdapterDataObserver scrollListener = scrollListeners.get(observer);
        if (scrollListener != null) {
            observer.unregisterAdapterDataObserver(scrollListener);
        }
        if (rv != null && rsh != null) {
            rsh.setRecyclerView(rv);
        }
        // For example, 0 sections clears both lists and shows the placeholder. Two sections with
        // empty headers and 4 items add one header section, leave the items as they are and hide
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
        // Reattached so later adapter changes schedule updates again.
        if (scrollListener != null) {
            observer.registerAdapterDataObserver(scrollListener);
        }
    }

    protected final void showToast(String message, int toastLength) {
        Context context = getContext();
        // Skipped when the fragment has no context.
        if (context == null) return;
        ToastFactory.createToast(context, message, toastLength).show();
    }

    /**
     * Inflated in onCreateView with the container as parent but not attached to it.
     */
    public abstract int getLayoutResId();

    protected void onImageCropped(Uri croppedImage, Uri originalImage) {
    }

    protected void onImagesPicked(final ArrayList<Uri> uris) {
        /* no impl */
    }

    /**
     * Null by default; overrides supply viewModel in onActivityCreated, before onViewsReady.
     */
    public VM createViewModel() {
        return null;
    }

    /**
     * Called last in onActivityCreated.
     */
    public void onViewsReady() {
        /* no impl */
    }

    /**
     * Receives the saved instance state passed to onActivityCreated, not getArguments.
     */
    public void initArguments(@Nullable final Bundle args) {
        /* no impl */
    }
}

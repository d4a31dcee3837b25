/*
 * Base for the app's view models. It opens the default Realm as session, holds error and loading
 * LiveData, and reaches app-wide services by casting the Application to AppComponent. The
 * constructor runs initFields, then opens the session, then calls postInit. The repository factory
 * methods bind each new repository to that session, so those repositories are only usable until
 * onCleared closes it. uploadImage turns a content Uri into a JPEG multipart upload through the
 * API service.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MultipartBody;

/**
 * Owns one session and one disposable container, both released in onCleared.
 */
public abstract class BaseViewModel extends AndroidViewModel {

    protected final Realm session;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null when the one-argument constructor is used.
     */
    protected final Object feedOwnerId;
    protected final Application application;

    protected boolean isCleared;

    public MutableLiveData<String> errorMessage;
    public MutableLiveData<Boolean> loading;

    public BaseViewModel(Application application) {
        this(application, null);
    }

    public BaseViewModel(Application appContext, Object feedOwnerId) {
        super(appContext);
        this.application = appContext;

        this.feedOwnerId = feedOwnerId;
        // Runs before session is assigned and before any subclass field initializer, so overrides
        // must not touch session or subclass fields.
        initFields();
        session = Realm.getDefaultInstance();

        // Session is open by now, but subclass field initializers and constructor bodies have
        // still not run when an override executes.
        postInit();
    }

    protected void initFields() {

        this.errorMessage = new MutableValue<>();
        this.loading = new MutableLiveData<>();
    }

    protected void postInit() {

    }

    protected final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onCleared() {
        this.isCleared = true;
        // clear disposes every added subscription but leaves the container usable, unlike dispose.
        disposables.clear();
        // After this, RealmResults and repositories built on session can no longer be read.
        session.close();
        super.onCleared();
    }

    protected void setError(Throwable error) {

        String errorMessage;
        // For an ApiException, a non-empty message in its ErrorResponse body wins. In every other
        // case the throwable's own message is used, which may be null.
        if (error instanceof ApiException) {
            ApiException e = (ApiException) error;
            ErrorResponse response = e.getBody(ErrorResponse.class);
            if (response != null && !TextUtils.isEmpty(response.message)) {
                errorMessage = response.message;
            } else {
                errorMessage = error.getMessage();
            }
        } else {
            errorMessage = error.getMessage();
        }

        Log.getStackTraceString(error);

        // setValue must be called on the main thread, so callers have to be on it.
        this.errorMessage.setValue(errorMessage);
    }


    protected final Observable<DataResponse<Content>> uploadImage(Uri imagePath) {
        // observeOn(Schedulers.io()) comes before flatMap, so buildImagePart runs on an io thread.
        // subscribeOn only affects emitting the single Uri.
        return Observable.just(imagePath)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .flatMap(this::buildImagePart);
    }

    private ObservableSource buildImagePart(Uri uri) throws Exception {

        String mimeType = MimeUtils.getMimeType((AppComponent) application, uri);

        if (!MimeUtils.isImage(mimeType)) {
            // Non-images produce an empty Observable, so a subscriber gets onComplete and no item.
            return Observable.empty();
        }

        ByteArrayInputStream stream = null;
        Bitmap bitmap = BitmapUtils.loadBitmap((AppComponent) application, uri);
        System.gc();

        // If the bitmap cannot be loaded, stream stays null and is handed to MultipartFileBody as
        // is.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100. The bitmap is recycled only after compress has copied its
            // pixels into baos.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bitmap.recycle();
            byte[] imageBytes = baos.toByteArray();
            baos.close();

            // Divides by 1024 twice: 3,145,728 bytes give 3.0.
            float lengthInMb = (float) imageBytes.length / 1024 / 1024;
            String.format("Size: %f", lengthInMb);
            System.gc();
            stream = new ByteArrayInputStream(imageBytes);
        }
        MultipartFileBody requestBody = new MultipartFileBody(stream, mimeType, null);

        MultipartBody.Part
            bodyPart = MultipartBody.Part.createFormData("file", "file", requestBody);

        return getApiService().upload(bodyPart);
    }

    protected final ApiService getApiService() {
        return ((AppComponent) application).apiService;
    }

    protected final FileRepository getFileRepository() {
        return ((AppComponent) application).fileRepository;
    }

    protected final ChatClientManager getChatClient() {
        return ((AppComponent) application).chatClient;
    }

    protected final SettingsRepository getSettingsRepository() {
        return ((AppComponent) application).settingsRepository;
    }

    protected final UserDao createUserRepository() {
        return new UserDao(session);
    }

    protected final AppRepository createAppRepository() {
        return new AppRepository(session);
    }

    protected final ChannelRepository createChannelRepository() {
        return new ChannelRepository(session);
    }

    protected final MessageRepository createMessageRepository() {
        return new MessageRepository(session);
    }

    public final <T> T getService(Class<T> clazz) {
        // The cast is unchecked, so a mismatched entry fails with ClassCastException where the
        // result is used, not here.
        return (T) ((AppComponent) application).services.get(clazz);
    }

    public final <
        DTO,
        C extends DtoModel,
        AC extends DtoService<DTO, C>>
    AC getDtoService(Class<C> clazz) {
        return (AC) ((AppComponent) application).dtoServices.get(clazz);
    }
}

/*
 * Backs the main screen. It tracks the unread message count from the chat client's counters, the
 * unseen notification count from the API, and the own user, which is loaded from the store by
 * own_id. It also reports device details to the server and checks the device on demand. Its sync
 * is started from a callback posted on the chat client and debounced, then it refreshes the auth
 * token and sends the device id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MainViewModel extends BaseViewModel implements ChatClientManager.ChannelEventListener {
    /**
     * Set from the chat client's unconsumedMessagesCount whenever the client reports a counter
     * change.
     */
    public final LiveDataValue<Long> unseenCount = new LiveDataValue<>();

    /**
     * Set from the API's unseen count in refreshCounts.
     */
    public final LiveDataValue<Long> unconsumedCount = new LiveDataValue<>();

    public final LiveDataValue<User3> ownerLiveData = new LiveDataValue<>();

    /**
     * Set to true after a sync has run and to false after a sync error.
     */
    public final MutableValue<Boolean> refreshingFlag = new MutableValue<>();

    private final UserDao userRepository;
    private final BaseSiteMapper<User2> userDao;

    public MainViewModel(Application application) {
        super(application);

        userRepository = createUserRepository();
        userDao = getDtoService(User3.class);

        // This connects during construction and registers as listener, so onCountersChanged can
        // update unseenCount right away. The listener is removed in onCleared.
        getChatClient().connect();
        getChatClient().addListener(this);

        loadOwner();
    }

    /**
     * Leaves ownerLiveData untouched while own_id is not stored in settings.
     */
    private void loadOwner() {
        if (getSettingsRepository().contains("own_id")) {
            long userId = getSettingsRepository().getLong("own_id");
            ownerLiveData.setValue(userRepository.findById(userId));
        }
    }

    public final void refreshCounts() {
        addDisposable(getApiService().getUnseenCount()
                .subscribe(this::onUnseenCountLoaded, MainViewModel::onUnseenCountError));
    }

    /**
     * The response data is cast to Long and unboxed, so it must hold a Long count.
     */
    private void onUnseenCountLoaded(DataResponse dto) throws Exception {
        long count = (Long) dto.data;
        unconsumedCount.setValue(count);
        String.format("unseenNotificationsCount: %d", count);
    }

    private static void onUnseenCountError(Throwable e) throws Exception {
    }

    /**
     * Saves the fetched own user and then re-reads it by own_id; failures are ignored.
     */
    public final void reload() {
        addDisposable(getApiService().getMe()
                .subscribe(this::onOwnerLoaded, MainViewModel::onOwnerLoadError));
    }

    private void onOwnerLoaded(DataResponse dto) throws Exception {
        ((BaseSiteMapper) userDao).save(dto.data);
        loadOwner();
    }

    private static void onOwnerLoadError(Throwable e) throws Exception {
    }

    /**
     * Does nothing when needSync is false. Both the check result and any error are ignored.
     */
    public final void syncIfNeeded(boolean needSync) {
        if (!needSync) return;

        addDisposable(getApiService().checkDevice()
                .subscribe(MainViewModel::onCheckSuccess, MainViewModel::onCheckError));
    }

    private static void onCheckSuccess(VoidResult checkDevice) throws Exception {
    }

    private static void onCheckError(Throwable error) throws Exception {
    }

    /**
     * Screen size comes from the default display when the window service is available; otherwise
     * both size fields are sent as null. The time shift is the default zone's current offset in
     * seconds, so an offset of 3,600,000 ms becomes 3600. The request is sent before the token
     * check, so with an empty saved Firebase token it is still sent, and then the application logs
     * out.
     */
    @SuppressLint("HardwareIds")
    public final void registerDevice() {
        Long screenWidth = null;
        Long screenHeight = null;
        WindowManager wm = (WindowManager) ((AppComponent) application)
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;
            screenWidth = (long) width;
            screenHeight = (long) height;
        }

        String token = ((AppComponent) application).preferences.getString("last_firebase_token");

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.token = token;
        DeviceInfo request = deviceInfo.setOs(DeviceInfo.Platform.ANDROID);
        request.udid = Settings.Secure.getString(((AppComponent) application)
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        request.manufacturer = Build.MANUFACTURER;
        request.model = Build.MODEL;
        request.systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        request.screenWidth = screenWidth == null ? null : String.valueOf(screenWidth);
        request.screenHeight = screenHeight == null ? null : String.valueOf(screenHeight);
        request.appVersionName = "1.0.1";
        request.appVersionCode = "1828";
        request.timeShift = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        request.timezone = TimeZone.getDefault().getID();
        request.country = application.getResources().getConfiguration().locale.getCountry();
        request.language = application.getResources().getConfiguration().locale.getLanguage();

        addDisposable(getApiService().sendDeviceInfo(request)
                .subscribe(MainViewModel::onDeviceRegistered, MainViewModel::onDeviceRegisterError));

        if (TextUtils.isEmpty(token))
            ((AppComponent) application).logout();
    }

    private static void onDeviceRegistered(VoidResult status) throws Exception {
    }

    private static void onDeviceRegisterError(Throwable error) throws Exception {
    }

    /**
     * Sets loading, then builds an observable whose subscription posts a callback through the chat
     * client. That callback emits one trigger, and after 500 ms without another trigger,
     * performSync runs on the main thread.
     */
    @SuppressLint("HardwareIds")
    public final void syncDevice() {
        loading.setValue(true);
        addDisposable(Observable.<SyncTrigger>create(this::emitSync)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::performSync, this::onSyncError));
    }

    private void emitSync(ObservableEmitter<SyncTrigger> emitter) {
        getChatClient().post(() -> postSync(emitter));
    }

    private static void postSync(ObservableEmitter<SyncTrigger> emitter) {
        emitter.onNext(SyncTrigger.INSTANCE);
    }

    /**
     * The token is refreshed before it is read, so the Bearer header carries the refreshed value.
     * markSynced and the flag updates run right after the send starts, without waiting for its
     * result.
     */
    private void performSync(SyncTrigger trigger) throws Exception {
        ((AppComponent) application).refreshToken();

        final String authToken = ((AppComponent) application).getAuthToken();

        DeviceUdid deviceUdid = new DeviceUdid();
        deviceUdid.udid = Settings.Secure.getString(((AppComponent) application)
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        getApiService()
                .sendDeviceUdid(String.format("Bearer %s", authToken), deviceUdid)
                .subscribe(MainViewModel::onDeviceSynced, MainViewModel::onDeviceSyncError);
        ((AppComponent) application).markSynced();

        refreshingFlag.setValue(true);
        loading.setValue(false);
    }

    private static void onDeviceSynced(VoidResult result) throws Exception {
    }

    private static void onDeviceSyncError(Throwable error) throws Exception {
    }

    /**
     * Clears both flags and reports the error.
     */
    private void onSyncError(Throwable error) throws Exception {
        refreshingFlag.setValue(false);
        loading.setValue(false);
        setError(error);
    }

    @Override
    public final void onCleared() {
        super.onCleared();

        getChatClient().removeChannelEventListener(this);
    }

    /**
     * Channel events are ignored here; only counter changes update state.
     */
    @Override
    public final void onChannelAdded(String channelName) {
    }

    @Override
    public final void onChannelUpdated(String channelName) {
    }

    @Override
    public final void onChannelRemoved(String channelName) {
    }

    /**
     * Reads unconsumedMessagesCount from the chat client's shared counter state. The boxed value
     * is unboxed, so it must not be null.
     */
    @Override
    public final void onCountersChanged() {
        unseenCount.setValue(getChatClient().state.getCounters().getLong("unconsumedMessagesCount").longValue());
    }
}

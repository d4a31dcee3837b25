/*
 * Mirrors device settings and push flags between the server and two local DAOs. load sends this
 * device's ANDROID_ID to the sync endpoint, replaces both stores with the response and publishes
 * the full lists. update and setFlag each change one named entry on the server, store the returned
 * record and publish the entry with that name through deviceSetting and pushFlag. On failure the
 * stored entry for that name is republished, so observers get the unchanged value back, and the
 * error goes to setError.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import java.util.List;

public class UserSettingsViewModel extends BaseViewModel {

    /**
     * Full lists, set by publish.
     */
    public final LiveDataValue<List<Device>> deviceSettings = new LiveDataValue<>();
    public final LiveDataValue<List<Push>> pushFlags = new LiveDataValue<>();
    /**
     * Single entries for the last name changed, set by publishState.
     */
    public final LiveDataValue<Device> deviceSetting = new LiveDataValue<>();
    public final LiveDataValue<Push> pushFlag = new LiveDataValue<>();
    /**
     * Field initializers run after the parent constructor returns, so session is already available
     * here.
     */
    private final DeviceDao deviceDao = new DeviceDao(session);
    private final PushDao pushDao = new PushDao(session);

    public UserSettingsViewModel(Application application) {
        super(application);
        // Shows the stored data before any network call.
        publish();
    }

    @SuppressLint("HardwareIds")
    public final void load() {
        // ANDROID_ID identifies this device; update sends the same value.
        String udid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        addDisposable(getApiService().getSync(udid)
                .subscribe(this::onLoaded, this::setError));
    }

    private void onLoaded(DataResponse<SyncResponse> response) throws Exception {
        List<Device> deviceSettings = response.data.devices;
        List<Push> pushFlags = response.data.pushes;
        // Both stores are replaced before publish, so the lists match the server's answer.
        deviceDao.replaceAll(deviceSettings);
        pushDao.replaceAll(pushFlags);
        publish();
    }

    @SuppressLint("HardwareIds")
    public final void update(String name, String value) {
        String udid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The body carries the device id, the setting name and its new value.
        DeviceProperty prop = new DeviceProperty();
        prop.udid = udid;
        prop.name = name;
        prop.value = value;
        addDisposable(getApiService().updateDevice(prop)
                .subscribe(response -> this.onUpdated(name, response), e -> this.onUpdateError(name, e)));
    }

    private void onUpdated(String name, DataResponse<Device> response) throws Exception {
        // The returned record is stored, so the published entry shows what the server accepted.
        deviceDao.insertOrUpdate(response.data);
        publishState(name);
    }

    private void onUpdateError(String name, Throwable e) throws Exception {
        publishState(name);
        this.setError(e);
    }

    public final void setFlag(String name, boolean state) {
        NamedState prop = new NamedState();
        prop.name = name;
        prop.state = state;
        addDisposable(getApiService().setFlag(prop)
                .subscribe(response -> this.onFlagSet(name, response), e -> this.onFlagError(name, e)));
    }

    private void onFlagSet(String name, DataResponse<Push> response) throws Exception {
        pushDao.insertOrUpdate(response.data);
        publishState(name);
    }

    private void onFlagError(String name, Throwable e) throws Exception {
        publishState(name);
        this.setError(e);
    }

    private void publish() {
        List<Device> deviceSettings = deviceDao.findAll();
        List<Push> pushFlags = pushDao.findAll();
        this.deviceSettings.setValue(deviceSettings);
        this.pushFlags.setValue(pushFlags);
    }

    private void publishState(String name) {
        // Both DAOs are looked up by the same name, and the one with no match publishes null.
        // After setFlag("x"), deviceSetting is null unless a device setting is also named x.
        deviceSetting.setValue(deviceDao.query().equalTo("name", name).findFirst());
        pushFlag.setValue(pushDao.query().equalTo("name", name).findFirst());
    }
}

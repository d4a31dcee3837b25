package dk.torvador.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesSwitch;

import dk.torvador.app.R;
import dk.torvador.app.ui.intro.IntroActivityImpl;
import dk.torvador.app.ui.web.SimpleWebReadingActivity;

import java.util.List;

import unnamed.Device;
import unnamed.BaseFragment;
import unnamed.UserSettingsViewModel;
import unnamed.BaseViewModel;
import unnamed.lb;

/**
 * Top-level settings screen. It holds the sounds switch, which is persisted as a device setting,
 * and links to the notification settings, the intro, the about page and the terms page.
 */
public class SettingsFragment extends BaseFragment {

    @BindView
    FlexDrawablesSwitch soundsSwitch;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public final void initArguments(Bundle bundle) {
        super.initArguments(bundle);

        // The toolbar is only updated when a listener is attached. Without one, the title is left
        // as it was.
        if (listener != null) {
            listener.setToolbarTitle(R.string.title_settings);
            listener.refreshToolbar();
        }
    }

    //-----------------------------------------------------------------------------------------
    // View Model
    //-----------------------------------------------------------------------------------------

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();

        UserSettingsViewModel viewModel = lb.do__3(this, null)
                .do__2(UserSettingsViewModel.class);

        // load() is called before the observers are attached below.
        viewModel.load();
        // perform view model setup
        viewModel.primaryItems.do__3(this, this::applySettings);
        viewModel.errorMessage.do__3(this, this::showMessage);

        return viewModel;
    }

    private void applySettings(List<Device> settings) {
        if (settings == null) {
            return;
        }
        for (Device device : settings) {
            // Only the SOUNDS entry is applied here; other device settings are skipped. A value
            // other than ON or OFF leaves the switch as it is.
            switch (device.getNameEnum()) {
                case SOUNDS:
                    switch (device.getValueEnum()) {
                        case ON:
                            soundsSwitch.setChecked$25decb5(true);
                            break;
                        case OFF:
                            soundsSwitch.setChecked$25decb5(false);
                            break;
                    }
                    break;
            }
        }
    }

    private void showMessage(String message) {
        if (message == null) {
            return;
        }
        showToast(message, 1);
    }

    /**
     * The switch state is stored as the ON or OFF value under the SOUNDS setting name.
     */
    @OnCheckedChanged
    protected void onSoundsCheckedChanged(boolean checked) {
        ((UserSettingsViewModel) viewModel).update(Device.Name.SOUNDS.getName(),
                checked ? Device.Value.ON.getValue() : Device.Value.OFF.getValue());
    }

    @OnClick
    protected void onNotificationsClicked() {
        startActivity(new Intent(B_(), NotificationSettingsActivity.class));
    }

    @OnClick
    protected void onTourClicked() {
        startActivity(new Intent(B_(), IntroActivityImpl.class));
    }

    @OnClick
    protected void onAboutClicked() {
        startActivity(SimpleWebReadingActivity.createIntent(B_(),
                R.string.title_about, R.string.url_about));
    }

    @OnClick
    protected void onTermsClicked() {
        startActivity(SimpleWebReadingActivity.createIntent(B_(),
                R.string.title_terms, R.string.msg_no_connection));
    }

    //-----------------------------------------------------------------------------------------
    // Static Interface
    //-----------------------------------------------------------------------------------------

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_settings;
    }
}

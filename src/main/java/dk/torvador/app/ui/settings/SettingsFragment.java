/*
 * Settings screen fragment with a sounds switch that mirrors the user's device settings and writes
 * changes back through the view model. It also has entries that open the notification settings,
 * the intro tour, and the about and terms web pages. createViewModel loads the settings and
 * observes the device list and error messages; a delivered SOUNDS value sets the switch, and
 * toggling the switch sends ON or OFF to update.
 */
package dk.torvador.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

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
import androidx.lifecycle.ViewModelProvider;

public class SettingsFragment extends BaseFragment {

    @BindView(R.id.soundsSwitch)
    FlexDrawablesSwitch soundsSwitch;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public final void initArguments(Bundle bundle) {
        super.initArguments(bundle);

        // Without a listener the toolbar title and refresh are left untouched.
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

        // With the fragment as owner, this view model is scoped to the fragment, so it is a
        // separate instance from the one NotificationSettingsActivity obtains.
        UserSettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))
                .get(UserSettingsViewModel.class);

        viewModel.load();
        // perform view model setup
        viewModel.deviceSettings.observe(this, this::applySettings);
        viewModel.errorMessage.observe(this, this::showMessage);

        return viewModel;
    }

    private void applySettings(List<Device> settings) {
        if (settings == null) {
            return;
        }
        for (Device device : settings) {
            // Only SOUNDS is handled; other names, and values other than ON or OFF, leave the
            // switch as it is.
            switch (device.getNameEnum()) {
                case SOUNDS:
                    switch (device.getValueEnum()) {
                        case ON:
                            // setChecked fires the bound onSoundsCheckedChanged when the state
                            // actually changes, so applying a loaded value also sends it back
                            // through update.
                            soundsSwitch.setChecked(true);
                            break;
                        case OFF:
                            soundsSwitch.setChecked(false);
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
        showToast(message, Toast.LENGTH_LONG);
    }

    @OnCheckedChanged(R.id.soundsSwitch)
    protected void onSoundsCheckedChanged(boolean checked) {
        ((UserSettingsViewModel) viewModel).update(Device.Name.SOUNDS.getName(),
                checked ? Device.Value.ON.getValue() : Device.Value.OFF.getValue());
    }

    @OnClick(R.id.notificationsTextView)
    protected void onNotificationsClicked() {
        startActivity(new Intent(requireContext(), NotificationSettingsActivity.class));
    }

    @OnClick(R.id.tourTextView)
    protected void onTourClicked() {
        startActivity(new Intent(requireContext(), IntroActivityImpl.class));
    }

    @OnClick(R.id.aboutTextView)
    protected void onAboutClicked() {
        // Title and page address both come from string resources and are passed as resource ids to
        // the web reading screen.
        startActivity(SimpleWebReadingActivity.createIntent(requireContext(),
                R.string.title_about, R.string.url_about));
    }

    @OnClick(R.id.termsTextView)
    protected void onTermsClicked() {
        startActivity(SimpleWebReadingActivity.createIntent(requireContext(),
                R.string.title_terms, R.string.terms_and_conditions_url));
    }

    //-----------------------------------------------------------------------------------------
    // Static Interface
    //-----------------------------------------------------------------------------------------

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_settings;
    }
}

/*
 * Shows one switch row per notification category, framed by a header and a footer, and keeps the
 * switches in step with the user settings view model. initViews builds the three sections and the
 * chained adapter. createViewModel loads the settings and observes them, and each delivered Push
 * or Device value updates the matching row's checked state and redraws only that position. A
 * switch flipped by the user comes back through onToggled, which maps the row id back to a
 * NotificationType and writes either a push flag or the device setting. Row ids are enum ordinals,
 * so the enum's declaration order ties rows, ids and categories together.
 */
package dk.torvador.app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;
import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;
import dk.torvador.app.ui.settings.adapters.SettingItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReceiptSectionHolder;
import unnamed.RecyclerViewObserver;
import unnamed.AdapterSection;
import unnamed.ListAdapterState;
import unnamed.AdapterEntry;
import unnamed.Push;
import unnamed.Device;
import unnamed.ListUpdateObserver;
import unnamed.ReceiptItemImpl;
import unnamed.ReceiptHeaderSection;
import unnamed.ReceiptItem;
import unnamed.RecyclerViewSetup;
import unnamed.UserSettingsViewModel;
import unnamed.BaseViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Passes itself as the SettingListener of every row it creates, so each row toggle arrives in
 * onToggled.
 */
public class NotificationSettingsActivity extends AbstractToolbarActivity implements SettingItem.SettingListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The three sections are created in initViews and chained into adapter, so they are null until
     * initViews has run.
     */
    private ListAdapterState<ReceiptHeaderItem> headerItems;
    private ListAdapterState<SettingItem> settingItems;
    private ListAdapterState<ReceiptItem> footerItems;

    private RecyclerViewObserver<AdapterEntry> adapter;

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();
        setTitleRes(R.string.title_notification_settings);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        RecyclerViewSetup.configure(recyclerView);

        settingItems = new ListAdapterState<>();
        headerItems = new ListAdapterState<>();
        footerItems = new ListAdapterState<>();

        // The sections are chained in this order, so adapter positions run header, then settings,
        // then footer. toAdapterPosition and sectionIdAt rely on that order.
        adapter = RecyclerViewObserver.create(new ArrayList<AdapterSection>() {{
            add(headerItems);
            add(settingItems);
            add(footerItems);
        }}, null);

        // The header and footer sections each hold exactly one item, which sectionIdAt counts when
        // it locates the setting rows.
        headerItems.addItems(new ReceiptHeaderItem[] {
                new ReceiptHeaderSection()
        });

        footerItems.addItems(new ReceiptItem[] {
                new ReceiptItemImpl()});

        // the master switch is not listed, only the single categories
        for (NotificationType type : NotificationType.values()) {
            if (type == NotificationType.NOTIFICATIONS) {
                continue;
            }
            // The enum ordinal becomes the row's stable id; onToggled reads it back with
            // values()[id], and applyNotificationType finds the row with indexOfId(ordinal). For
            // example, LIKES gets id 2. Rows start unchecked until the view model delivers flags.
            SettingItem item = new SettingItem(type.ordinal(), this);
            item.title = getString(type.titleRes);
            item.iconRes = type.iconRes;
            item.checked = false;
            settingItems.addItems(new SettingItem[] {item});
        }

        // The adapter is attached only after all three sections are filled, so the first layout
        // already sees every row.
        recyclerView.setAdapter(adapter);

        // The holder takes its per-position flags from sectionIdAt, so only setting rows get the
        // non-zero value.
        final ReceiptSectionHolder holder = ReceiptSectionHolder.with(this)
                .withDefaults()
                .itemFlags(this::sectionIdAt)
                .build();

        scheduleListUpdate(recyclerView, holder,
                adapter, settingItems, headerItems, footerItems);

        ListUpdateObserver scrollListener = new ListUpdateObserver(
                this, recyclerView, holder,
                adapter, settingItems, headerItems, footerItems);
        // The observer is also stored in scrollListeners under the adapter as key, next to its
        // registration on the adapter.
        adapter.registerObserver(scrollListener);
        scrollListeners.put(adapter, scrollListener);
    }

    //-----------------------------------------------------------------------------------------
    // Interface implementation
    //-----------------------------------------------------------------------------------------

    @Override
    public final void onToggled(long id, boolean enabled) {
        // The id is the ordinal given at row creation, so id 2 gives LIKES. A type with a push
        // category writes that flag by the category's name. A type without one writes the device
        // setting named by Device.Name.NOTIFICATIONS, as the ON or OFF value.
        NotificationType type = NotificationType.values()[(int) id];
        if (type.category != null) {
            ((UserSettingsViewModel) viewModel).setFlag(type.category.getName(), enabled);
        } else {
            ((UserSettingsViewModel) viewModel).update(Device.Name.NOTIFICATIONS.getName(),
                    enabled ? Device.Value.ON.getValue() : Device.Value.OFF.getValue());
        }
    }

    @Override
    public void onBackwardActionClick(View target) {
        super.onBackwardActionClick(target);
        // After the base handling, the toolbar back action behaves like the system back key.
        onBackPressed();
    }

    //-----------------------------------------------------------------------------------------
    // Scrolling support
    //-----------------------------------------------------------------------------------------

    private long sectionIdAt(int section, int position) {
        final int hc = headerItems.getItemCount();
        final int ic = settingItems.getItemCount();

        // The result covers the setting rows, positions from hc up to hc + ic, exclusive. With 1
        // header, 9 settings and 1 footer, positions 1 to 9 get 3 and every other position gets 0.
        // The section argument is not used.
        final boolean isSettingRow = position >= hc && position < hc + ic;

        return isSettingRow ? 3 : 0;
    }

    //-----------------------------------------------------------------------------------------
    // Updates
    //-----------------------------------------------------------------------------------------

    @Override
    public final BaseViewModel createViewModel() {
        // The base result is discarded; the returned object is a UserSettingsViewModel, which is
        // the type onToggled casts viewModel to.
        super.createViewModel();

        // The provider is scoped to this activity, so the same view model instance comes back
        // across configuration changes, and load runs again on each call.
        UserSettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(UserSettingsViewModel.class);

        viewModel.load();
        // perform view model setup
        viewModel.deviceSettings.observe(this, this::applySettings);
        // The list streams (deviceSettings, pushFlags) and the single-value streams
        // (deviceSetting, pushFlag) end in the same applySetting and applyNotificationType
        // methods, so a full reload and a single change update rows the same way.
        viewModel.pushFlags.observe(this, this::applyNotificationTypes);
        viewModel.deviceSetting.observe(this, this::onSettingUpdated);
        viewModel.pushFlag.observe(this, this::onNotificationTypeUpdated);
        viewModel.errorMessage.observe(this, this::onMessageReceived);

        return viewModel;
    }

    /**
     * A null list is ignored; each Push in a non-null list is applied on its own.
     */
    private void applyNotificationTypes(List<Push> notifications) {
        if (notifications == null) {
            return;
        }
        for (Push push : notifications) {
            applyNotificationType(push);
        }
    }

    private void onNotificationTypeUpdated(Push push) {
        if (push == null) {
            return;
        }
        applyNotificationType(push);
    }

    private void applyNotificationType(Push push) {
        // fromCategory yields null for a category no enum constant carries, and such a push
        // changes nothing.
        final NotificationType notificationType = NotificationType.fromCategory(push.getNameEnum());
        if (notificationType != null) {
            int index = settingItems.indexOfId(notificationType.ordinal());
            SettingItem item = settingItems.getItem(index);
            // The row is redrawn only when its state really changes, so repeated deliveries of the
            // same flags cause no adapter notifications.
            if (item.checked != push.isEnabled()) {
                item.checked = push.isEnabled();
                // The index counts within the settings section only, so it is turned into a
                // position in the chained adapter before notifying.
                int position = settingItems.toAdapterPosition(index);
                adapter.notifyRangeChanged(position, 1, null);
            }
        }
    }

    private void applySettings(List<Device> settings) {
        if (settings == null) {
            return;
        }
        for (Device device : settings) {
            applySetting(device);
        }
    }

    private void onSettingUpdated(Device setting) {
        if (setting == null) {
            return;
        }
        applySetting(setting);
    }

    private void applySetting(Device setting) {
        // Only the device setting named "notifications" affects this screen; every other device
        // setting is ignored here.
        if (setting.getName().equals("notifications")) {
            int index = settingItems.indexOfId(NotificationType.NOTIFICATIONS.ordinal());
            // An index of -1 means no row carries that id, and nothing is changed then.
            if (index == -1) {
                return;
            }
            SettingItem item = settingItems.getItem(index);
            if (item.checked != setting.getValueAsBoolean()) {
                item.checked = setting.getValueAsBoolean();
                int position = settingItems.toAdapterPosition(index);
                adapter.notifyRangeChanged(position, 1, null);
            }
        }
    }

    /**
     * Null messages are ignored; any other message is shown as a long toast.
     */
    private void onMessageReceived(String message) {
        if (message == null) {
            return;
        }
        showToast(message, Toast.LENGTH_LONG);
    }

    //-----------------------------------------------------------------------------------------
    // Static Interface
    //-----------------------------------------------------------------------------------------

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_notifications;
    }

    /**
     * Declaration order fixes each ordinal, and the ordinal doubles as the row id, so inserting or
     * reordering constants changes which row maps to which category. NOTIFICATIONS alone has no
     * push category.
     */
    enum NotificationType {

        NOTIFICATIONS(null, R.string.title_notifications, R.drawable.ic_settings_notifications),
        UPDATES_ON_POST_STATUS(Push.Name.ISSUES, R.string.title_updates_on_post_status, R.drawable.ic_settings_updates),
        LIKES(Push.Name.LIKES, R.string.title_likes, R.drawable.ic_settings_likes),
        COMMENTS(Push.Name.COMMENTS, R.string.title_comments, R.drawable.ic_settings_comment),
        MESSAGES(Push.Name.MESSAGES, R.string.title_messages, R.drawable.ic_settings_message),
        LEVELS(Push.Name.LEVELS, R.string.title_levels, R.drawable.ic_settings_levels),
        TROPHYROOM(Push.Name.TROPHIES, R.string.title_trophy_room, R.drawable.ic_settings_trophies),
        LEADERBOARD(Push.Name.LEADERBOARD, R.string.title_leaderboard, R.drawable.ic_settings_leaderboard),
        MISSIONS(Push.Name.MISSIONS, R.string.title_missions, R.drawable.ic_settings_missions),
        ADMIN_NEWS(Push.Name.ADMIN, R.string.title_general_notifications, R.drawable.ic_settings_news);

        final int titleRes;
        final int iconRes;
        final Push.Name category;

        NotificationType(Push.Name category, int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.category = category;
        }

        /**
         * Linear search that returns the first constant whose category equals the argument. A null
         * argument or an unknown category returns null, because NOTIFICATIONS' null category is
         * skipped and equals(null) is false.
         */
        public static NotificationType fromCategory(Push.Name category) {
            for (NotificationType type : values()) {
                if (type.category != null && type.category.equals(category)) {
                    return type;
                }
            }
            return null;
        }
    }
}

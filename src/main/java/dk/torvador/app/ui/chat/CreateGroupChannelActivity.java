/*
 * Collects a name for a new group channel for a given set of users. createIntent writes the ids as
 * a long array extra, and initImagePicker reads them during the base activity's setup. The Create
 * toolbar action passes the ids and the entered text to ChannelCreateViewModel.createChannel, then
 * finishes at once without waiting for the outcome.
 */
package dk.torvador.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import unnamed.BaseViewModel;
import unnamed.ChannelCreateViewModel;
import unnamed.KeyFactory;
import unnamed.ViewModelLocator;

public class CreateGroupChannelActivity extends AbstractToolbarActivity {

    private static final String userIdsKey = KeyFactory.createKey("CreateGroupChannelActivity", "IDS");

    public static Intent createIntent(Context context, long[] userIds) {
        Intent intent = new Intent(context, CreateGroupChannelActivity.class);
        intent.putExtra(userIdsKey, userIds);
        return intent;
    }

    @BindView(R.id.editText)
    EditText editText;

    private long[] userIds;

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Stays null when the intent has no extras, and that null is passed unchanged to
        // createChannel.
        userIds = extras == null ? null : extras.getLongArray(userIdsKey);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_chat_create_channel_group;
    }

    @Override
    public final void initViews(Bundle bundle) {
        super.initViews(bundle);

        setTitleRes(R.string.chat_group_dialog_title_create_channel);

        configureBackwardDefault();
        setForwardVisible(true);
        setForwardTextRes(R.string.create);
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }

    @Override
    public void onForwardActionClick(View view) {
        super.onForwardActionClick(view);

        // Create new group channel with provided title
        ((ChannelCreateViewModel) viewModel).createChannel(userIds, editText.getText().toString());
        // Closes right after requesting creation and sets no result for the caller.
        finish();
    }

    @Override
    public final BaseViewModel createViewModel() {
        // The base class's view model is discarded in favour of one obtained for this activity.
        super.createViewModel();

        ChannelCreateViewModel channelViewModel =
                ViewModelLocator.forActivity(this, null).get(ChannelCreateViewModel.class);

        return channelViewModel;
    }

}

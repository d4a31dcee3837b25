/*
 * Hosts ManagePostFragment for a single post and returns the user's chosen action to the caller.
 * createIntent packs the post id and status, and onCreate adds the fragment only on first
 * creation. When the fragment's dialog reports through onSend, the activity returns RESULT_OK with
 * the action, the post id and any extra data, then finishes. Callers read that result with
 * getPostId and getAction.
 */
package dk.torvador.app.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import dk.torvador.app.R;

import dk.torvador.app.ui.common.AbstractToolbarActivity;

import unnamed.KeyFactory;
import unnamed.ManagePostFragment;
import unnamed.Post;

public class ManagePostActivity extends AbstractToolbarActivity implements AbstractManagePostDialogFragment.OnSendListener {

    @BindView(R.id.manage_post_container)
    FrameLayout containerFrameLayout;

    /**
     * The status and the post id go in with the launch intent; the action and the post id come
     * back in the result intent.
     */
    private static final String statusKey = KeyFactory.createKey("ManagePostActivity", "STATUS");
    private static final String postIdKey = KeyFactory.createKey("ManagePostActivity", "POST_ID");
    private static final String actionKey = KeyFactory.createKey("ManagePostActivity", "ACTION");

    public static Intent createIntent(Context context, long postId, Post.Status status) {
        Intent intent = new Intent(context, ManagePostActivity.class);
        intent.putExtra(statusKey, status);
        intent.putExtra(postIdKey, postId);
        return intent;
    }

    /**
     * Returns 0 both for a null intent and for an intent without the extra.
     */
    public static long getPostId(Intent intent) {
        return intent == null ? 0L : intent.getLongExtra(postIdKey, 0);
    }

    /**
     * Returns null for a null intent or when no action was stored.
     */
    public static AbstractManagePostDialogFragment.SendAction getAction(Intent intent) {
        return intent == null ? null : (AbstractManagePostDialogFragment.SendAction) intent.getSerializableExtra(actionKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.manage_post_title);

        configureBackwardDefault();

        // A recreated activity already has its fragment restored by the fragment manager, so
        // replacing it again would discard that state.
        if (savedInstanceState == null) {
            long postId = getPostId(getIntent());
            // A missing status extra reaches the fragment as null.
            Post.Status status = getIntent() == null ? null : (Post.Status) getIntent().getSerializableExtra(statusKey);
            getSupportFragmentManager().beginTransaction().replace(R.id.manage_post_container, ManagePostFragment.newInstance(postId, status)).commit();
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_manage_post;
    }

    @Override
    public final void onSend(long postId, AbstractManagePostDialogFragment.SendAction action, Bundle data) {
        Intent intent = new Intent();
        intent.putExtra(actionKey, action);
        intent.putExtra(postIdKey, postId);
        // The data entries are copied after the action and post id, so a key in data that matches
        // either of them replaces it.
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackwardActionClick(View view) {
        super.onBackwardActionClick(view);
        onBackPressed();
    }
}

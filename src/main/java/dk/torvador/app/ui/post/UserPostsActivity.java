/*
 * Shell screen that passes a caller-supplied Bundle to UserPostsFragment without reading its
 * contents. createIntent nests the bundle as a single extra, initImagePicker takes it out, and
 * initViews adds the fragment on first creation only.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import unnamed.KeyFactory;
import unnamed.UserPostsFragment;

public class UserPostsActivity extends AbstractToolbarActivity {

    // region KEYS

    private static final String bundleKey = KeyFactory.createKey("UserPostsActivity", "BUNDLE");

    // endregion

    // region VARIABLES

    private Bundle contentBundle;

    // endregion

    // region LIFECYCLE

    @Override
    public final void initImagePicker(Bundle savedInstanceState) {
        super.initImagePicker(savedInstanceState);

        // A launch without extras fails here instead of showing an empty screen.
        if (getIntent().getExtras() == null) {
            throw new RuntimeException("No extras passed");
        }

        // This is null when the extras lack the key, and it is passed to the fragment unchanged
        // either way.
        contentBundle = getIntent().getExtras().getBundle(bundleKey);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();

        // Only on first creation: after recreation the fragment manager restores the fragment
        // with its list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.user_posts_container, UserPostsFragment.newInstance(contentBundle)).commit();
        }
    }

    // endregion

    // region GETTERS

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_user_posts;
    }

    // endregion

    // region STATIC GETTERS

    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UserPostsActivity.class);
        intent.putExtra(bundleKey, bundle);
        return intent;
    }

    // endregion

    // region ON CLICK

    @Override
    public void onBackwardActionClick(View view) {
        // The toolbar back arrow behaves the same as the system back button.
        super.onBackwardActionClick(view);

        onBackPressed();
    }

    // endregion
}

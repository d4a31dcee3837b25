/*
 * Hosts SearchUsersFragment in select mode and passes along the forward title and excluded ids
 * from the launch intent. Pressing the forward action returns the fragment's selected ids under
 * idsExtra with RESULT_OK. Callers read that result through getSelectedIds. When no fragment is
 * found, the result is RESULT_CANCELED; both paths finish the activity.
 */
package dk.torvador.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.torvador.app.ui.main.AbstractMainActivity;
import dk.torvador.app.ui.main.HostActivity;
import dk.torvador.app.ui.user.SearchUsersFragment;

import java.util.Set;

import unnamed.BaseFragment;
import unnamed.KeyFactory;
import unnamed.LongArrays;
import unnamed.NavigationDescriptor;
import unnamed.SelectionViewModel;

public class SelectUsersActivity extends HostActivity {

    private static final String idsExtra = KeyFactory.key("SelectUsersActivity", "IDS");
    private static final String forwardTitleExtra = KeyFactory.key("SelectUsersActivity", "FORWARD_TITLE");
    private static final String excludedIdsExtra = KeyFactory.key("SelectUsersActivity", "EXCLUDED_IDS");


    /**
     * forwardTitle is optional and stored only when non-null, while excludedIds is stored even if
     * null.
     */
    public static Intent createIntent(Context context, Integer forwardTitle, long[] excludedIds) {
        var intent = new Intent(context, SelectUsersActivity.class);
        putDescriptor(intent, NavigationDescriptor.SELECT_USERS);

        if (forwardTitle != null) {
            intent.putExtra(forwardTitleExtra, forwardTitle);
        }

        intent.putExtra(excludedIdsExtra, excludedIds);

        return intent;
    }

    /**
     * Returns null for a missing bundle or when no ids were stored.
     */
    public static long[] getSelectedIds(Bundle extras) {
        if (extras == null) return null;
        return extras.getLongArray(idsExtra);
    }

    @Override
    public final boolean isNavigationEnabled() {
        return false;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        configureBackwardDefault();
        navigateTo(NavigationDescriptor.SELECT_USERS);
    }

    @Override
    public final AbstractMainActivity.FragmentEntry findMenuEntry(NavigationDescriptor entry) {

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalArgumentException("Bundle is null");
        }
        var fragment = SearchUsersFragment.newInstance(SearchUsersFragment.Mode.SELECT,
                (Integer) extras.getSerializable(forwardTitleExtra),
                getIntent().getExtras() == null ? null : getIntent().getExtras().getLongArray(excludedIdsExtra));
        return new AbstractMainActivity.FragmentEntry(fragment);

    }

    @Override
    public void onBackwardActionClick(View v) {
        super.onBackwardActionClick(v);
        onBackPressed();
    }

    /**
     * Works on whatever SearchUsersFragment findFragment returns, and calls finish after the
     * result is set either way.
     */
    @Override
    public void onForwardActionClick(View v) {
        super.onForwardActionClick(v);

        BaseFragment fragment = findFragment(SearchUsersFragment.class);
        Intent intent = new Intent();
        if (fragment != null) {
            var selectionViewModel = (SelectionViewModel) fragment.viewModel;
            Set<Long> selectedSet = selectionViewModel.selectedIdsLive.getValue();
            // A null selection set yields an empty array, so RESULT_OK is returned with zero ids;
            // the ids follow the set's iteration order.
            long[] selectedLongs = selectedSet != null ? LongArrays.toPrimitive(selectedSet.toArray(new Long[0])) : new long[0];
            intent.putExtra(idsExtra, selectedLongs);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}

/*
 * Activity base that gives AppCompat members other names. setSupportToolbar sets the action bar,
 * and getDelegateCompat returns the delegate.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

/**
 * The app's AppCompat activity, with its own names for a few AppCompat members.
 */
public abstract class CompatActivityBase extends AppCompatActivity {

    public void setSupportToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public AppCompatDelegate getDelegateCompat() {
        return getDelegate();
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    /**
     * Returns the same support fragment manager as getFragmentManagerCompat.
     */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }
}

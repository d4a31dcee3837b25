package unnamed;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab row to put in the toolbar; mode is a TabLayout mode (1 = fixed).
 */
public final class TabHolder {

    public final TabLayout tabLayout;

    public TabHolder(Context context, int mode) {
        tabLayout = new TabLayout(context);
        // No surface of its own: the toolbar's colour shows behind the titles.
        tabLayout.setBackground(null);
        tabLayout.setTabMode(mode);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
}

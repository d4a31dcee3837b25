package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

import dk.torvador.app.R;

/**
 * Builds the TabController for an activity whose layout holds the drawer (R.id.drawerLayout).
 */
public final class TabControllerBuilder {
    private Activity activity;
    private TabItem[] tabs = new TabItem[0];
    private TabController.Host host;
    private TabController.Listener listener;
    private boolean swipeEnabled;
    private Bundle state;
    private int textColorRes;
    private int selectedColorRes;

    public TabControllerBuilder withContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * The app's colours for entry text and for the selected entry.
     */
    public TabControllerBuilder withDefaults() {
        textColorRes = R.color.drawerText;
        selectedColorRes = R.color.drawerSelected;
        return this;
    }

    public TabControllerBuilder withTabs(TabItem[] tabs) {
        this.tabs = tabs;
        return this;
    }

    public TabControllerBuilder withHost(TabController.Host host) {
        this.host = host;
        return this;
    }

    /**
     * Lets the drawer be opened with a swipe from the edge.
     */
    public TabControllerBuilder enableSwipe() {
        swipeEnabled = true;
        return this;
    }

    public TabControllerBuilder withListener(TabController.Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Restores the selection saved by TabController.saveState; null starts fresh.
     */
    public TabControllerBuilder withState(Bundle state) {
        this.state = state;
        return this;
    }

    public TabController build() {
        return new TabController(activity, Arrays.asList(tabs), host, listener, swipeEnabled, state,
                textColorRes, selectedColorRes);
    }
}

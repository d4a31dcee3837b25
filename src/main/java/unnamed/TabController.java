/*
 * Drives the drawer's entry list. The entries, their badges and the selected id live here, and
 * every change rebuilds all rows through render. A row click goes through selectTab, which may
 * push the previous id onto the back stack, updates the selection and then asks the host whether
 * the drawer stays open. goBack closes an open drawer first and only on a later call pops the
 * stack. Only the selected id passes through saveState and withState; badges and the back stack
 * start empty.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dk.torvador.app.R;

/**
 * The main screen's drawer: a list of entries beside the content, over an androidx DrawerLayout.
 * Selecting an entry tells the Host; the entries selected before form a back stack.
 */
public final class TabController {

    /**
     * Bundle key under which saveState writes the selected id and the constructor reads it back.
     */
    private static final String SELECTED_KEY = KeyFactory.create("TabController", "SELECTED_ID");

    public interface Host {
        /**
         * Called when an entry is selected. Returning true keeps the drawer open.
         */
        boolean onTabSelected(TabItem tabItem);
    }

    /**
     * Start fires only when the user drags the drawer, while end fires on any open or close, so a
     * programmatic close gives an end without a start.
     */
    public interface Listener {
        void onTabTransitionStart();

        void onTabTransitionEnd();
    }

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final View drawerContent;
    private final ViewGroup itemsLayout;
    private final List<TabItem> tabs;
    /**
     * Kept apart from the entries and looked up by id in render, so a badge outlives addTab and
     * removeTab.
     */
    private final Map<Long, TabBadge> badges = new HashMap<>();
    /**
     * Ids selected earlier, newest at the head where push and poll work.
     */
    private final Deque<Long> backStack = new ArrayDeque<>();
    private final Host host;
    private final int textColorRes;
    private final int selectedColorRes;
    /**
     * View.NO_ID (-1) means nothing is selected; it is also the fallback when the restored bundle
     * lacks the key.
     */
    private long selectedId = View.NO_ID;

    TabController(Activity activity, List<TabItem> tabs, Host host, final Listener listener, boolean swipeEnabled,
                  Bundle state, int textColorRes, int selectedColorRes) {
        this.activity = activity;
        // Copied so addTab and removeTab can change it; the builder passes Arrays.asList, which is
        // fixed-size.
        this.tabs = new ArrayList<>(tabs);
        this.host = host;
        this.textColorRes = textColorRes;
        this.selectedColorRes = selectedColorRes;
        drawerLayout = activity.findViewById(R.id.drawerLayout);
        drawerContent = activity.findViewById(R.id.drawerContentLinearLayout);
        itemsLayout = activity.findViewById(R.id.drawerItemsLinearLayout);
        // Locked closed, the drawer cannot be swiped open by the user.
        drawerLayout.setDrawerLockMode(swipeEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (listener != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    if (newState == DrawerLayout.STATE_DRAGGING) {
                        listener.onTabTransitionStart();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    listener.onTabTransitionEnd();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    listener.onTabTransitionEnd();
                }
            });
        }
        if (state != null) {
            // Only the id is restored; onTabSelected is not called for it, so the entry shows as
            // selected without the host being told.
            selectedId = state.getLong(SELECTED_KEY, View.NO_ID);
        }
        render();
    }

    /**
     * The drawer panel, which holds the header above the entries.
     */
    public View getDrawerContent() {
        return drawerContent;
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Selects the entry with this id and tells the host. The entry selected before goes on the back
     * stack.
     */
    public void selectTab(long id) {
        TabItem tab = findTab(id);
        if (tab == null) {
            return;
        }
        // The old id is pushed only for a non-active entry that differs from the current one, and
        // only when something was selected. Example: selected 3, click 5 gives stack [3]; clicking
        // 5 again leaves [3].
        if (!isActive(tab) && selectedId != id && selectedId != View.NO_ID) {
            backStack.push(selectedId);
        }
        select(tab);
    }

    private static boolean isActive(TabItem tab) {
        return tab instanceof MenuEntryBuilder && ((MenuEntryBuilder) tab).active;
    }

    private void select(TabItem tab) {
        if (!isActive(tab)) {
            selectedId = tab.getId();
            render();
        }
        // Runs after render, so the host already sees getSelectedId equal to this entry's id.
        if (!host.onTabSelected(tab)) {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    public TabItem findTab(long id) {
        for (TabItem tab : tabs) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    public void addTab(TabItem tab, int position) {
        // A position past the end is clamped so the entry is appended. Ids are not checked for
        // duplicates, and findTab returns the first match.
        tabs.add(Math.min(position, tabs.size()), tab);
        render();
    }

    public void removeTab(long id) {
        TabItem tab = findTab(id);
        if (tab != null) {
            // Its badge and any copies of its id on the back stack stay.
            tabs.remove(tab);
            render();
        }
    }

    /**
     * A null badge clears it.
     */
    public void setBadge(long id, TabBadge badge) {
        if (badge == null) {
            badges.remove(id);
        } else {
            badges.put(id, badge);
        }
        render();
    }

    /**
     * True while the drawer is open or an earlier entry can be selected again.
     */
    public boolean canGoBack() {
        // The stack may hold ids of removed entries, so true does not promise that goBack will
        // select anything.
        return drawerLayout.isDrawerOpen(drawerContent) || !backStack.isEmpty();
    }

    /**
     * Closes the open drawer, or else selects the entry selected before.
     */
    public void goBack() {
        if (drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawer(drawerContent);
            return;
        }
        // poll gives null on an empty stack; a polled id whose entry was removed is dropped and
        // nothing is selected for this call.
        Long previous = backStack.poll();
        TabItem tab = previous == null ? null : findTab(previous);
        if (tab != null) {
            // Uses select rather than selectTab, so going back pushes nothing and two back presses
            // do not swap between the same pair.
            select(tab);
        }
    }

    public void clearBackStack() {
        backStack.clear();
    }

    public Bundle saveState(Bundle outState) {
        outState.putLong(SELECTED_KEY, selectedId);
        return outState;
    }

    private void render() {
        // Every row is inflated again, so listeners, badges and selection always match the current
        // lists.
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final TabItem tab : tabs) {
            View row = inflater.inflate(R.layout.item_drawer_tab, itemsLayout, false);
            ImageView icon = row.findViewById(R.id.tabIconImageView);
            TextView title = row.findViewById(R.id.tabTitleTextView);
            TextView badgeView = row.findViewById(R.id.tabBadgeTextView);
            if (tab instanceof MenuEntryBuilder) {
                MenuEntryBuilder entry = (MenuEntryBuilder) tab;
                // A value of 0 means no resource, and the layout's own icon or text is left in
                // place.
                if (entry.iconRes != 0) icon.setImageResource(entry.iconRes);
                if (entry.titleRes != 0) title.setText(entry.titleRes);
                applyBadgeStyle(badgeView, entry.style, tab.getId() == selectedId);
            }
            boolean selected = tab.getId() == selectedId;
            // Colours apply only when a text colour resource was given, as withDefaults does; the
            // selected row then gets the selected colour.
            if (textColorRes != 0) {
                title.setTextColor(ContextCompat.getColor(activity, selected ? selectedColorRes : textColorRes));
            }
            row.setSelected(selected);
            TabBadge badge = badges.get(tab.getId());
            // The badge view is hidden when no badge is set for this id, even if applyBadgeStyle
            // styled it.
            badgeView.setVisibility(badge == null ? View.GONE : View.VISIBLE);
            badgeView.setText(badge == null ? null : badge.text);
            row.setOnClickListener(v -> onRowClicked(tab));
            itemsLayout.addView(row);
        }
    }

    private void applyBadgeStyle(TextView badgeView, TabStyle style, boolean selected) {
        if (style == null) {
            return;
        }
        badgeView.setTextColor(selected ? style.selectedTextColor : style.textColor);
        if (style.indicatorStyle != null) {
            GradientDrawable background = new GradientDrawable();
            // A corner radius of 10 dp in pixels; at density 3.0 that is 30 px.
            background.setCornerRadius(badgeView.getResources().getDisplayMetrics().density * 10);
            // A colour resource is resolved here, while the text colours above are taken as colour
            // values.
            background.setColor(ContextCompat.getColor(activity, style.indicatorStyle.colorRes));
            badgeView.setBackground(background);
        }
        badgeView.setGravity(Gravity.CENTER);
    }

    private void onRowClicked(TabItem tab) {
        // A click takes the same path as programmatic selection, back-stack push included.
        selectTab(tab.getId());
    }
}

package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu anchored to a view: fill menu, set itemClickListener, then popup.show().
 */
public final class OverflowPopup {

    public final PopupMenu popup;
    public final Menu menu;
    public PopupMenu.OnMenuItemClickListener itemClickListener;

    public OverflowPopup(Context context, View anchor) {
        popup = new PopupMenu(context, anchor);
        menu = popup.getMenu();
        popup.setOnMenuItemClickListener(item -> itemClickListener != null && itemClickListener.onMenuItemClick(item));
    }
}

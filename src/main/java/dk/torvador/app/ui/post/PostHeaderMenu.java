package dk.torvador.app.ui.post;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.post.AbstractPostDetailsHeaderItem;

import unnamed.ConfirmDialog;

/**
 * A post header's menu, on the post's screen and on its row in the home feed. Each item but edit
 * asks first (the post's text in an input, or a confirmation), and the answer goes to the callback
 * its screen gives.
 */
public final class PostHeaderMenu {

    private PostHeaderMenu() {
    }

    public static void show(Activity activity, View view, AbstractPostDetailsHeaderItem headerItem, long postId,
                            ConfirmDialog.InputCallback textEntered, ConfirmDialog.Callback resolveConfirmed,
                            ConfirmDialog.Callback deleteConfirmed) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        Menu menu = popupMenu.getMenu();
        // The menu holds only the actions the header allows; with no flags set it has no
        // items.
        if (headerItem.canReport) {
            menu.add(Menu.NONE, R.id.menu_report, Menu.NONE, R.string.report);
            // The author may also change the post's photos in the post editor.
            menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, R.string.share_create_post_title);
        }
        if (headerItem.canResolve) {
            menu.add(Menu.NONE, R.id.menu_fix, Menu.NONE, R.string.mark_resolved);
        }
        if (headerItem.canDelete) {
            menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, R.string.delete);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> onHeaderMenuItemClicked(activity, headerItem, postId, menuItem,
                textEntered, resolveConfirmed, deleteConfirmed));
        popupMenu.show();
    }

    /**
     * Each case only shows a confirmation, and the callback is called from the dialog.
     * Handled ids return true and anything else returns false.
     */
    private static boolean onHeaderMenuItemClicked(Activity activity, AbstractPostDetailsHeaderItem headerItem, long postId,
                                                   MenuItem item, ConfirmDialog.InputCallback textEntered,
                                                   ConfirmDialog.Callback resolveConfirmed, ConfirmDialog.Callback deleteConfirmed) {
        switch (item.getItemId()) {
            case R.id.menu_delete: {
                ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                    .withDefaults()
                    .setPositiveCallback(deleteConfirmed)
                    .setTitle(R.string.delete_post)
                    .setMessage(R.string.delete_post_message)
                    .setPositiveText(R.string.delete)
                    .setNegativeText(R.string.cancel)
                    .build();
                dialog.show();
            }
            return true;
            case R.id.menu_report: {
                // The input is prefilled with the post's own text.
                ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                    .withDefaults()
                    .setInput(activity.getString(R.string.original), headerItem.originalText, textEntered)
                    .setPositiveText(R.string.edit)
                    .setNegativeText(R.string.cancel)
                    .build();
                dialog.show();
            }
            return true;
            case R.id.menu_edit:
                activity.startActivity(CreatePostActivity.newIntentForPost(activity, postId));
                return true;
            case R.id.menu_fix: {
                ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                    .withDefaults()
                    .setPositiveCallback(resolveConfirmed)
                    .setTitle(R.string.transfer_ownership)
                    .setMessage(R.string.transfer_ownership_message)
                    .setPositiveText(R.string.mark_resolved)
                    .setNegativeText(R.string.cancel)
                    .build();
                dialog.show();
            }
            return true;
            default:
                return false;
        }
    }
}

/*
 * Post detail screen that builds its launch intent with the post id under the base class's key. It
 * handles only the REGISTER manage action, by asking the DetailViewModel to set that post's status
 * to REGISTERED.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.content.Intent;

import unnamed.DetailViewModel;
import unnamed.Post;

public class PostDetailsActivityImpl extends AbstractPostDetailsActivity {

    //region Factory

    public static Intent createIntent(Context context, long postId) {
        Intent intent = new Intent(context, PostDetailsActivityImpl.class);
        intent.putExtra(AbstractPostDetailsActivity.postIdKey, postId);
        return intent;
    }

    //endregion

    //region Overrides

    @Override
    protected final boolean handleManageAction(long postId, AbstractManagePostDialogFragment.SendAction action) {
        // Returns true only for REGISTER, and false for every other action to signal it was not
        // handled here.
        switch (action) {

            //region Register

            case REGISTER: {
                ((DetailViewModel) viewModel).updateStatus(postId, Post.Status.REGISTERED);
                return true;
            }

            //endregion

            default:
                return false;
        }
    }

    //endregion

}

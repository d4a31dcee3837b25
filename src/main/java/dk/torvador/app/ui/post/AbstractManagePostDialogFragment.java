/*
 * Shows a dialog of five action buttons for one post, lets the user pick one, and passes the
 * chosen action to a listener when send is tapped. onAttach finds that listener on the parent
 * fragment or the host activity. onViewCreated reads the post id and status from the arguments and
 * greys out the actions that do not fit that status. onViewClicked keeps a single button selected
 * and sets a matching hint, and onSendClicked reads that selection back from the buttons array to
 * build a SendAction.
 */
package dk.torvador.app.ui.post;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import dk.torvador.app.R;

import unnamed.BaseDialogFragment;
import unnamed.BaseViewModel;
import unnamed.DetailViewModel2;
import unnamed.KeyFactory;
import unnamed.Post;
import unnamed.TransitionUtils;
import unnamed.ViewModelLocator;

public abstract class AbstractManagePostDialogFragment extends BaseDialogFragment {
    /**
     * Argument keys built through KeyFactory; callers put a Post.Status serializable under
     * STATUS_KEY and a long under POST_ID_KEY, and onViewCreated reads both back.
     */
    public final static String STATUS_KEY = KeyFactory.createKey("AbstractManagePostDialogFragment", "STATUS");
    public final static String POST_ID_KEY = KeyFactory.createKey("AbstractManagePostDialogFragment", "POST_ID");
    /**
     * Set in onAttach only when the parent fragment or host activity implements OnSendListener;
     * otherwise it stays null and taps on send notify no one.
     */
    private OnSendListener listener;

    /**
     * Binds the same five layouts as the single bindings below; onViewClicked clears the selection
     * on all of them, and onSendClicked scans them in this order to find the selected one.
     */
    @BindViews({R.id.fragment_manage_post_register_linear_layout, R.id.fragment_manage_post_skip_linear_layout, R.id.fragment_manage_post_postpone_linear_layout, R.id.fragment_manage_post_mark_linear_layout, R.id.fragment_manage_post_delete_linear_layout})
    FrameLayout[] buttons;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.fragment_manage_post_postpone_linear_layout)
    FrameLayout postponeFrameLayout;
    @BindView(R.id.fragment_manage_post_register_linear_layout)
    FrameLayout registerFrameLayout;
    @BindView(R.id.fragment_manage_post_skip_linear_layout)
    FrameLayout skipFrameLayout;
    @BindView(R.id.fragment_manage_post_mark_linear_layout)
    FrameLayout markFrameLayout;
    @BindView(R.id.fragment_manage_post_delete_linear_layout)
    FrameLayout deleteFrameLayout;
    @BindView(R.id.hintTextView)
    TextView hintTextView;
    @BindView(R.id.fragment_manage_post_send_button_text_view)
    TextView sendTextView;

    /**
     * Stays 0 when the dialog was created without arguments, and that 0 is then the id the
     * listener receives.
     */
    private long postId;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_manage_post;
    }

    @Override
    public final BaseViewModel createViewModel() {
        super.createViewModel();
        return ViewModelLocator.forFragment(this, null).get(DetailViewModel2.class);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        postId = getArguments() == null ? 0 : getArguments().getLong(POST_ID_KEY);

        Post.Status status = getArguments() == null ? null : (Post.Status) getArguments().getSerializable(STATUS_KEY);

        // Disable buttons depending on the post status.
        if (status != null) {
            // A null status, or any status not matched below, leaves every button enabled.
            // Example: FIXED disables four layouts so only postpone stays usable, while REGISTERED
            // leaves postpone and mark.
            switch (status) {
                case NEW:
                    disableLayout(markFrameLayout);
                    break;
                case SKIPPED:
                    disableLayout(skipFrameLayout);
                    disableLayout(markFrameLayout);
                    break;
                case FIXED:
                    disableLayout(registerFrameLayout);
                    disableLayout(skipFrameLayout);
                    disableLayout(markFrameLayout);
                    disableLayout(deleteFrameLayout);
                    break;
                case REGISTERED:
                    disableLayout(registerFrameLayout);
                    disableLayout(skipFrameLayout);
                    disableLayout(deleteFrameLayout);
                    break;
            }
        }

        // The general hint shows until a button is clicked; onViewClicked then replaces it with
        // the text for that action.
        hintTextView.setText(R.string.manage_post_hint);
        hintTextView.setVisibility(View.VISIBLE);

        // Hide "mark for fixing" on the production server build
        boolean productionServer = "productionserver".equals("tririgaserver");
        if (productionServer) {
            markFrameLayout.setVisibility(View.GONE);
            if (status == Post.Status.REGISTERED) {
                hintTextView.setVisibility(View.INVISIBLE);
                sendTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Disabling stops the layout from reacting to taps, so onViewClicked never runs for it, and
     * the 0.3 alpha greys it out to show that.
     */
    private static void disableLayout(final FrameLayout frameLayout) {
        frameLayout.setEnabled(false);
        frameLayout.setAlpha(0.3f);
    }

    @OnClick({
            R.id.fragment_manage_post_register_linear_layout,
            R.id.fragment_manage_post_skip_linear_layout,
            R.id.fragment_manage_post_postpone_linear_layout,
            R.id.fragment_manage_post_mark_linear_layout,
            R.id.fragment_manage_post_delete_linear_layout
    })
    public void onViewClicked(View view) {
        // Deselect all buttons
        for (View button : buttons) {
            // Clearing every button first keeps at most one selected, which onSendClicked depends
            // on because it stops at the first selected button it finds.
            button.setSelected(false);
        }

        // Started before the selection and hint change so the ConstraintLayout animates the
        // resulting layout change.
        TransitionUtils.beginTransition(constraintLayout);

        // Select selected button
        switch (view.getId()) {
            case R.id.fragment_manage_post_register_linear_layout:
                registerFrameLayout.setSelected(true);
                hintTextView.setText(R.string.manage_post_register_hint);
                break;
            case R.id.fragment_manage_post_skip_linear_layout:
                skipFrameLayout.setSelected(true);
                hintTextView.setText(R.string.manage_post_skip_hint);
                break;
            case R.id.fragment_manage_post_postpone_linear_layout:
                postponeFrameLayout.setSelected(true);
                // Postpone has no hint text, so the hint is cleared.
                hintTextView.setText(null);
                break;
            case R.id.fragment_manage_post_mark_linear_layout:
                markFrameLayout.setSelected(true);
                hintTextView.setText(R.string.manage_post_mark_hint);
                break;
            case R.id.fragment_manage_post_delete_linear_layout:
                deleteFrameLayout.setSelected(true);
                hintTextView.setText(R.string.manage_post_delete_hint);
                break;
        }
    }

    @OnClick(R.id.fragment_manage_post_send_button_text_view)
    public void onSendClicked() {
        // Get send action from selected button
        SendAction sendAction = null;
        // Scans in the order of the buttons array; when no button is selected, sendAction stays
        // null and the else branch asks the user to pick an action.
        for (FrameLayout button : buttons) {
            if (button.isSelected()) {
                switch (button.getId()) {
                    case R.id.fragment_manage_post_register_linear_layout:
                        sendAction = SendAction.REGISTER;
                        break;
                    case R.id.fragment_manage_post_skip_linear_layout:
                        sendAction = SendAction.SKIP;
                        break;
                    case R.id.fragment_manage_post_mark_linear_layout:
                        sendAction = SendAction.FIX;
                        break;
                    case R.id.fragment_manage_post_delete_linear_layout:
                        sendAction = SendAction.DELETE;
                        break;
                }
                // Leaves the loop after the first selected button, whatever its id mapped to.
                break;
            }
        }

        // Handle send action
        if (sendAction != null) {
            // The loading state is switched on only when the base class has a loading view to
            // show.
            if (loadingView != null) {
                setLoading(true);
            }
            if (listener != null) {
                // No extra data is passed; this dialog always sends a null bundle.
                listener.onSend(postId, sendAction, null);
            }
        } else {
            hintTextView.setText(R.string.manage_post_no_action_hint);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first, so a listening parent fragment wins over a
        // listening host activity.
        if (getParentFragment() instanceof OnSendListener) {
            listener = (OnSendListener) getParentFragment();
        } else if (getHostActivity() instanceof OnSendListener) {
            listener = (OnSendListener) getHostActivity();
        }
    }

    /**
     * Implemented by whatever hosts the dialog; it receives the post id from the arguments, the
     * chosen action and an optional bundle.
     */
    public interface OnSendListener {
        void onSend(long postId, SendAction sendAction, Bundle bundle);
    }

    /**
     * Actions the send button can report; onSendClicked maps the register, skip, mark and delete
     * layouts to them.
     */
    public enum SendAction {
        REGISTER,
        SKIP,
        FIX,
        DELETE,
    }
}

/*
 * Lists what a host's toolbar offers its screens: title, a forward action with text, icon, state
 * and listener, a custom view and resets. Defaults route the int title overload to setTitleRes,
 * and resetActions and refreshToolbar to resetState.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a screen's fragments may do with the host's toolbar.
 */
public interface ToolbarContract {

    interface ForwardActionListener {
        void onToolbarForwardActionClicked(View view);
    }

    /**
     * Has no methods and serves only as a type.
     */
    interface BackwardActionListener {
    }

    void setToolbarTitle(CharSequence title);

    default void setToolbarTitle(int title) {
        setTitleRes(title);
    }

    void setTitleRes(int title);

    void setTitle(int title);

    void setForwardTitle(CharSequence title);

    void setForwardTextRes(int title);

    void setForwardIconRes(int resId);

    void setForwardVisible(boolean visible);

    void setForwardEnabled(boolean enabled);

    void setForwardListener(ForwardActionListener listener);

    void setToolbarView(View view);

    void configureForwardAction();

    void showDefaultState();

    ViewGroup getTransitionRoot();

    void resetState();

    /**
     * Both this and refreshToolbar do exactly what resetState does unless an implementation
     * overrides them.
     */
    default void resetActions() {
        resetState();
    }

    default void refreshToolbar() {
        resetState();
    }
}

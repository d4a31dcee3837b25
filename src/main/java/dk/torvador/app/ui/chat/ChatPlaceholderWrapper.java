package dk.torvador.app.ui.chat;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.view.wrappers.PlaceholderWrapper;

/** The empty chat list, with a button that starts a chat. */
public class ChatPlaceholderWrapper extends PlaceholderWrapper {

    @BindView(R.id.placeholderButton)
    public Button button;

    public ChatPlaceholderWrapper(View view) {
        super(view);
    }
}

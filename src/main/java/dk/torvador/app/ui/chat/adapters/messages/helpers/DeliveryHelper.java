/*
 * Sets the state label of a message row from the message's delivery state, choosing among three
 * strings.
 */
package dk.torvador.app.ui.chat.adapters.messages.helpers;

import android.view.View;
import android.widget.TextView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.BaseMessageItem;

/** How far an own message got. */
public class DeliveryHelper implements BaseMessageItem.Helper {
    final TextView stateTextView;

    public DeliveryHelper(View itemView) {
        stateTextView = itemView.findViewById(R.id.stateTextView);
    }

    @Override
    public void bind(BaseMessageItem message) {
        // A null state throws NullPointerException here, because switching on a null enum does
        // that in Java.
        switch (message.state) {
            case READ:
                stateTextView.setText(R.string.chat_state_read);
                break;
            case FAILED:
                stateTextView.setText(R.string.chat_state_failed);
                break;
            // Any state other than READ and FAILED, whatever it is, shows the delivered label.
            default:
                stateTextView.setText(R.string.chat_state_delivered);
        }
    }
}

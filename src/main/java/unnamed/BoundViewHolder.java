/*
 * Makes the base holder's bindItem and onUnbind final and sends each call to the abstract bind and
 * unbind, so every subclass must implement exactly that pair.
 */
package unnamed;

import android.view.View;

import java.util.List;

/**
 * A holder that binds through bind and unbind.
 */
public abstract class BoundViewHolder extends BaseViewHolder {

    public BoundViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(AdapterItem item, List payloads);

    public abstract void unbind(AdapterItem item);

    @Override
    public final void bindItem(AdapterItem item, List payloads) {
        bind(item, payloads);
    }

    @Override
    public final void onUnbind(AdapterItem item) {
        unbind(item);
    }
}

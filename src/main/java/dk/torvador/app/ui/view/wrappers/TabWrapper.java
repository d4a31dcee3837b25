/*
 * Inflates the tab title layout and sets its text, returning itself so calls chain.
 */
package dk.torvador.app.ui.view.wrappers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import dk.torvador.app.R;

/**
 * The title view of one tab.
 */
public final class TabWrapper {

    public final TextView textView;

    public TabWrapper(Context context) {
        // Inflated without a parent, so the layout attributes of the XML root are not applied
        // here.
        textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tab, null);
    }

    public TabWrapper setTitleRes(int title) {
        textView.setText(title);
        return this;
    }
}

package dk.torvador.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The round action button of a screen; show and hide animate it in and out.
 */
public class ShareFloatingActionImageView extends FloatingActionButton {

    public ShareFloatingActionImageView(Context context) {
        super(context);
    }

    public ShareFloatingActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareFloatingActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

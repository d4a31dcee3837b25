/*
 * A FlexDrawablesEditText that adds nothing, offering only the two-argument constructor used when
 * a layout inflates it.
 */
package dk.torvador.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesEditText;

/**
 * The app's text field with compound drawables.
 */
public class FlexDrawablesMaterialEditText extends FlexDrawablesEditText {

    public FlexDrawablesMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for FlexDrawablesTextView's FlexDrawablesEditText (com.dummylabs.flexdrawablestextview), which is not served.
package com.dummylabs.flexdrawablestextview.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that keeps compound drawables set in its layout.
 */
public class FlexDrawablesEditText extends AppCompatEditText {

    public FlexDrawablesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

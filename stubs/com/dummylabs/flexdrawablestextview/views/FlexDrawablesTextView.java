// Stand-in for FlexDrawablesTextView's FlexDrawablesTextView (com.dummylabs.flexdrawablestextview), which is not served.
package com.dummylabs.flexdrawablestextview.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * A TextView whose left and right compound drawables are set one at a time.
 */
public class FlexDrawablesTextView extends AppCompatTextView {

    public FlexDrawablesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftDrawable(int resId) {
        setLeftDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    public void setLeftDrawable(Drawable drawable) {
        final Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public void setRightDrawable(int resId) {
        setRightDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    public void setRightDrawable(Drawable drawable) {
        final Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }
}

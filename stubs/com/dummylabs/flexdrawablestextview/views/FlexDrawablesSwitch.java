// Stand-in for FlexDrawablesTextView's FlexDrawablesSwitch (com.dummylabs.flexdrawablestextview), which is not served.
package com.dummylabs.flexdrawablestextview.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * A switch with a left compound drawable set from code.
 */
public class FlexDrawablesSwitch extends SwitchCompat {

    public FlexDrawablesSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftDrawable(int resId) {
        final Drawable drawable = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
        final Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }
}

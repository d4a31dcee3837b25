package unnamed;

import android.graphics.Typeface;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * A span that draws text in the given typeface.
 */
public class TypefaceHolder extends CalligraphyTypefaceSpan {

    public TypefaceHolder(Typeface typeface) {
        super(typeface);
    }
}

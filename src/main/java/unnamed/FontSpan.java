package unnamed;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * A text with one span over its whole length.
 */
public class FontSpan extends SpannableString {

    public FontSpan(CharSequence text, Object span) {
        super(text);
        setSpan(span, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

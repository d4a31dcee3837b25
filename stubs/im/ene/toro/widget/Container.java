// Stands in for Toro's Container (im.ene.toro.widget), which is not served: the RecyclerView that lists playable posts.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class Container extends RecyclerView {

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

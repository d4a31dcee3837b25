package unnamed;

import android.view.View;

/**
 * A click on a whole row. Returns true when the click is handled.
 */
public interface OnItemClickListener<T> {

    boolean onClick(View view, ListAdapterState section, T item, int position);
}

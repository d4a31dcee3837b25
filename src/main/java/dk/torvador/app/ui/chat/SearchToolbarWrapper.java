/*
 * Inflates a search header holding a text field and a chips list, and forwards each text change to
 * the QueryListener given at construction. The views are bound only when the inflater service is
 * available; otherwise rootView stays null.
 */
package dk.torvador.app.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import dk.torvador.app.R;

public class SearchToolbarWrapper {
    @BindView(R.id.editText)
    EditText editText;

    @BindView(R.id.chipsRecyclerView)
    public RecyclerView chipsRecyclerView;


    private final QueryListener listener;

    public ConstraintLayout rootView;

    @SuppressLint("InflateParams")
    public SearchToolbarWrapper(Context context, QueryListener listener) {
        this.listener = listener;

        // When getSystemService returns null, nothing is inflated or bound, and editText and
        // chipsRecyclerView stay null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            rootView = (ConstraintLayout) inflater.inflate(R.layout.header_search_chips, null);
            ButterKnife.bind(this, rootView);
        }
    }

    /**
     * Sends the whole current text on each change, not just the changed part.
     */
    @OnTextChanged(R.id.editText)
    void onTextChanged() {
        listener.onQueryChanged(editText.getText().toString());
    }

    public interface QueryListener {
        void onQueryChanged(String query);
    }
}

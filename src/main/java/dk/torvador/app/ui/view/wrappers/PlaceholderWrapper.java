package dk.torvador.app.ui.view.wrappers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dk.torvador.app.R;

/**
 * The empty-state placeholder of a screen: the view with id placeholderConstraintLayout inside
 * the wrapped view, if the layout has one. setState takes a View visibility.
 */
public class PlaceholderWrapper {

    @Nullable
    @BindView(R.id.placeholderConstraintLayout)
    public ViewGroup constraintLayout;

    public final Unbinder unbinder;

    public PlaceholderWrapper(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    public void setState(int visibility) {
        if (constraintLayout != null) constraintLayout.setVisibility(visibility);
    }
}

/*
 * A view model factory that ignores the requested class and always builds a PostUserSubjectLoader
 * for the application and post id given to its constructor.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the post details view model for one post.
 */
public final class DetailFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final long postId;

    public DetailFactory(Application application, long postId) {
        this.application = application;
        this.postId = postId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Callers must ask for PostUserSubjectLoader or a supertype; the cast is unchecked, so any
        // other class fails only where the result is used.
        return (T) new PostUserSubjectLoader(application, postId);
    }
}

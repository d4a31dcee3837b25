/*
 * Adds nothing to EmptyViewModel; the constructor only passes the application up.
 */
package unnamed;

import android.app.Application;

public class DetailViewModel2 extends EmptyViewModel {
    public DetailViewModel2(Application application) {
        super(application);
    }
}

package unnamed;

import android.os.Bundle;

/**
 * Arguments of a post list screen: whose posts it shows.
 */
public final class PostListArgs {

    static final String userIdKey = KeyFactory.key("PostListArgs", "USER_ID");

    private PostListArgs() {
    }

    public static Bundle forUser(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(userIdKey, userId);
        return bundle;
    }

    /**
     * 0 when the bundle is null or names no user.
     */
    static long userId(Bundle bundle) {
        return bundle == null ? 0L : bundle.getLong(userIdKey);
    }
}

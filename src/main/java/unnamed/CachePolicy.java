/*
 * Gives callers one Glide disk cache choice, AUTOMATIC, so they do not each pick their own.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Disk cache strategies.
 */
public final class CachePolicy {

    private CachePolicy() {
    }

    public static DiskCacheStrategy standard() {
        return DiskCacheStrategy.AUTOMATIC;
    }
}

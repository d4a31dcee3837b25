/*
 * Base of the mission list rows. It stores the fields shown on a row and compares rows by
 * inherited identity, name, end date and image; the date format takes no part in equality.
 */
package unnamed;

import java.text.SimpleDateFormat;

/**
 * The fields every mission row shows: name, "valid until" date and image.
 */
public abstract class MissionListItem extends StableIdItem {

    public final String name;
    public final SimpleDateFormat dateFormat;
    /** Epoch milliseconds. */
    public final long validUntil;
    public final String avatarUrl;

    protected MissionListItem(long id, String name, SimpleDateFormat dateFormat, long validUntil, String avatarUrl) {
        super(id);
        this.name = name;
        this.dateFormat = dateFormat;
        this.validUntil = validUntil;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        MissionListItem that = (MissionListItem) o;
        return validUntil == that.validUntil
                && (name != null ? name.equals(that.name) : that.name == null)
                && (avatarUrl != null ? avatarUrl.equals(that.avatarUrl) : that.avatarUrl == null);
    }

    @Override
    public int hashCode() {
        // Hashes only the identity and the name, a subset of what equals compares, so equal rows
        // still hash alike; rows that differ only in validUntil share a hash.
        return 31 * super.hashCode() + (name != null ? name.hashCode() : 0);
    }
}

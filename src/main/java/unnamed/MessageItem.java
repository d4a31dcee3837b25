package unnamed;

import java.util.Date;

/**
 * A row of a conversation. Rows sort newest first, as the list is laid out from the bottom; rows
 * of one time go unread marker, message, date.
 */
public abstract class MessageItem extends StableIdItem implements ModelItem, Comparable<MessageItem> {
    public final Date date;

    protected MessageItem(long key, Date date) {
        super(key);
        this.date = date;
    }

    protected abstract int rank();

    @Override
    public int compareTo(MessageItem other) {
        int byDate = other.date.compareTo(date);
        return byDate != 0 ? byDate : Integer.compare(rank(), other.rank());
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && date.equals(((MessageItem) o).date);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

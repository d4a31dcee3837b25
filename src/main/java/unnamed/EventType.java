package unnamed;

/**
 * What changed in a channel, handed to ChatClientManager.ChatSessionListener.onEvent as
 * ordinal() + 1. ADDED, UPDATED and DELETED are about messages; the MESSAGE_* names are about
 * members (the view models reload messages and members by these names).
 */
public enum EventType {
    ADDED,
    UPDATED,
    DELETED,
    INVITED,
    JOINED,
    LEFT,
    SYNCHRONIZED,
    MESSAGE_ADDED,
    MESSAGE_UPDATED,
    MESSAGE_DELETED
}

package unnamed;

/** How far an own message got: sent, read by another member, or not sent yet. */
public enum DeliveryState {
    DELIVERED,
    READ,
    FAILED
}

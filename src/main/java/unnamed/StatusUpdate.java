package unnamed;

/**
 * Body holding only a status string under the status key.
 */
public final class StatusUpdate {

    @Exposed
    @JsonName("status")
    public String status;
}

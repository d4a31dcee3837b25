package unnamed;

public final class ClientRequest {

    /**
     * Body holding one numeric client value as a primitive long.
     */
    @Exposed
    @JsonName("client")
    public long client;
}

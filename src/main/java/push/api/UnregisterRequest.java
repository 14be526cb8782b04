package push.api;

/**
 * The token to remove from the push server.
 */
public class UnregisterRequest {
    private final String pushType;
    private final String token;

    /**
     * Push type comes first, the reverse of TokenInfo's constructor.
     */
    public UnregisterRequest(String pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }
}

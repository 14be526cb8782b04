/*
 * Carries the token and push type that PushApiClient.query puts in its query string; both are
 * fixed at construction.
 */
package push.api;

/**
 * The token whose registration is queried.
 */
public class TokenInfo {
    private final String token;
    private final String pushType;

    public TokenInfo(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }
}

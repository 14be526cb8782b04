package server;

/**
 * The WebSocket gateway addresses of each zone. The tree names none, so each list is empty: a run
 * reaches its server through GamebaseConfiguration.Builder.setServerUrl, which overrides the list
 * (GamebaseCore.resolveServerUrls).
 */
public final class ServerUrls {
    public static final String[] alphaUrls = {};
    public static final String[] betaUrls = {};
    public static final String[] realUrls = {};

    private ServerUrls() {
    }
}

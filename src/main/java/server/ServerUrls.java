package server;

/**
 * The gateway WebSocket addresses of each zone, tried in order (GamebaseSystemInfo.getServerUrlList).
 * No zone's address is in the tree, so the lists are empty and a game sets its gateway with
 * GamebaseConfiguration.Builder.setServerUrl (runs and tests point it at the stand-in gateway);
 * with neither, initialize fails with the websocket's empty-list error.
 */
public final class ServerUrls {
    /**
     * Each array's order is the try order, so an entry added first is tried first.
     */
    public static final String[] alphaUrls = {};
    public static final String[] betaUrls = {};
    public static final String[] realUrls = {};

    private ServerUrls() {
    }
}

package transport;

/**
 * The socket one gateway connection runs on (OkHttpWebSocket implements it). Callbacks and
 * listeners get it back as the "request info" of the call they answer.
 */
public interface RequestInfo {

    void connect(String url, long pingIntervalMillis);

    void disconnect();

    void send(String text);

    String getUrl();

    String getName();

    void setListener(WebSocketListener listener);

    boolean isConnected();

    /**
     * Socket events, reported by the socket to its client.
     */
    interface WebSocketListener {

        /**
         * Each method gets the socket back, so one listener can serve several sockets.
         */
        void onConnected(RequestInfo webSocket);

        void onDisconnected(RequestInfo webSocket, int code, String reason);

        void onError(RequestInfo webSocket, Exception e);

        void onMessage(RequestInfo webSocket, String text);

    }

}

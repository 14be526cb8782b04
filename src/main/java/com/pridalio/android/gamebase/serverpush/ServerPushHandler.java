package com.pridalio.android.gamebase.serverpush;

/**
 * {@link ServerPushHandler}는 {@link ServerPushData}의 객체를 소비하는 Event Handler입니다.
 *
 * @see ServerPushData
 * @see ServerPushHandlerFactory
 *
 */
abstract public class ServerPushHandler {
    /**
     * Receives the push data once handling is finished; handlers may call it later and from
     * another thread than handle().
     */
    public interface ServerPushCallback {
        void onPushReceived(ServerPushData data);
    }

    protected ServerPushData data;

    public ServerPushHandler(ServerPushData data) {
        this.data = data;
    }

    /**
     * {@link ServerPushData}를 이용하여 처리해야 하는 로직
     */
    abstract public void handle(ServerPushCallback callback);
}

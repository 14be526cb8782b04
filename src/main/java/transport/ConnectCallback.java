package transport;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The end of one connect: a null error means the socket is open.
 */
public interface ConnectCallback {

    /**
     * The first parameter is the socket this connect ran on.
     */
    void onConnect(RequestInfo webSocket, GamebaseException exception);

}

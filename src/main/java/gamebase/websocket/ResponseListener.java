/*
 * Listener told when a fallback domain connects for a request, and when every domain fails, along
 * with the try count.
 */
package gamebase.websocket;

import transport.RequestInfo;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ResponseListener {

    void onFallbackDomainConnected(RequestInfo requestInfo);

    void onAllDomainConnectFail(GamebaseException gamebaseException, int tryCount);

}

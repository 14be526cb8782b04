/*
 * Callback that receives a request's info together with its parsed response and any exception.
 */
package gamebase.websocket;

import transport.RequestInfo;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ResponseCallback {

    void onResponse(RequestInfo requestInfo, ApiResponse response, GamebaseException gamebaseException);

}

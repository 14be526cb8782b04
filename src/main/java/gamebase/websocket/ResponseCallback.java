package gamebase.websocket;

import app.request.RequestInfo;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * One call carries the request, its parsed response and any error.
 */
public interface ResponseCallback {

    void onResult(RequestInfo requestInfo, ApiResponse response, GamebaseException gamebaseException);

}

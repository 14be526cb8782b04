package gamebase.websocket;

import app.request.RequestInfo;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Receives either the finished request or the failure with its try count.
 */
public interface ResponseListener {

    void onResponse(RequestInfo requestInfo);

    void onFailure(GamebaseException gamebaseException, int tryCount);

}

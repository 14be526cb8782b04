package com.pridalio.android.gamebase

import android.content.Context
import app.util.CoroutineLauncher
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.WebSocketUtilTimeoutCallClosure
import com.pridalio.android.gamebase.websocket.sendRequest
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import gamebase.websocket.ResponseListener
import gamebase.websocket.WebSocketRequest
import transport.ConnectCallback

/**
 * The one gateway connection of the SDK: GamebaseCore gives it the server URL list
 * (GamebaseSystemInfo's, or the configuration's server URL), the jobs send their requests through
 * it, and the frames the server pushes go on to ServerPushEventManager.
 */
class GamebaseWebSocket private constructor() : events.LaunchingEventListener {

    /**
     * This is null until initialize succeeds, and connect2 and request answer NOT_INITIALIZED
     * until then.
     */
    private var client: WebSocketClient? = null

    /**
     * Builds a new client on the given URLs; the socket connects on connect2 or the first request.
     */
    fun initialize(context: Context, urls: List<String>?): GamebaseException? {
        // A null or empty list returns the error and leaves any previous client in place.
        if (urls.isNullOrEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "The server url list is empty.")
        }
        // The previous client is disconnected before it is replaced by one built on the new URLs.
        client?.disconnect(null)
        client = WebSocketClient.Builder(context).setUrls(urls).build()
        return null
    }

    fun connect2(callback: ConnectCallback) {
        // The client is read once into a local, so a concurrent initialize cannot swap it between
        // the null check and its use.
        val current = client
        if (current == null) {
            callback.onConnect(null, notInitializedError())
            return
        }
        current.connect(callback)
    }

    fun setListener(listener: ResponseListener?) {
        // With no client yet, the listener is dropped rather than kept for later, so set it after
        // initialize.
        client?.setPushListener(listener)
    }

    fun disconnect() {
        client?.disconnect(null)
    }

    /**
     * Sends one request. The reply that carries its transaction id comes back to the callback; with
     * no reply within the request's timeout (seconds; 0 waits without limit) the socket is closed
     * and the callback gets the timeout error (SOCKET_RESPONSE_TIMEOUT).
     */
    fun request(request: WebSocketRequest, callback: ResponseCallback) {
        // The client is captured before the launch, so the coroutine keeps using this client even
        // if initialize replaces it meanwhile.
        val current = client
        if (current == null) {
            callback.onResponse(null, null, notInitializedError())
            return
        }
        CoroutineLauncher.launch("GamebaseWebSocket.request(${request.path})") {
            val call = if (request.timeout > 0) {
                // Converts seconds to milliseconds as a Long, for example 5 becomes 5000. The Long
                // multiply avoids Int overflow on large timeouts.
                WebSocketUtilTimeoutCallClosure(request.timeout * 1000L, sendRequest)
            } else {
                sendRequest
            }
            // Both outcomes report the same socket, and exactly one of response and exception is
            // non-null.
            call(current, request).fold(
                { e -> callback.onResponse(current.webSocket, null, e) },
                { response -> callback.onResponse(current.webSocket, response, null) }
            )
        }
    }

    /**
     * A frame with a complete header.serverPush: its result is the push data, its popup the popup.
     */
    fun onServerMessage(response: ApiResponse) {
        Logger.d(DOMAIN, "onServerMessage(" + response.serverPushType + ")")
        val data = ServerPushData.ServerPushDataBuilder(
            response.serverPushType,
            response.serverPushStamp,
            response.serverPushVersion,
            response.result
        )
            .setDisconnect(response.isDisconnect)
            .setStopHeartbeat(response.isStopHeartbeat)
            .setPopup(response.isServerPopup)
            .setLogout(response.isLogout)
            .setPopupMap(response.popup)
            .build()
        ServerPushEventManager.getInstance().handleServerPush(data)
    }

    private fun notInitializedError(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "GamebaseWebSocket is not initialized.")

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket"

        // @JvmStatic lets Java call GamebaseWebSocket.getInstance(). By default, lazy creates the
        // single instance once, under a lock.
        @JvmStatic
        val instance: GamebaseWebSocket by lazy { GamebaseWebSocket() }
    }
}

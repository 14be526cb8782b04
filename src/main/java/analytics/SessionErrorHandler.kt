package analytics

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import gamebase.websocket.ApiResponse
import org.json.JSONObject

/**
 * When the gateway says the session's gamebase token is no longer valid (server -4010003, client
 * AUTH_INVALID_GAMEBASE_TOKEN), the game is told through its event handlers ("loggedOut"), so it
 * can log in again.
 */
object SessionErrorHandler {
    private const val TAG = "SessionErrorHandler"
    private const val CATEGORY_LOGGED_OUT = "loggedOut"

    /** An auth call failed: only an invalid-token error ends the session. */
    @JvmStatic
    fun handleLogoutError(exception: GamebaseException?) {
        // A null exception or any other error code leaves the session as it is.
        if (exception == null || exception.code != GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN) {
            return
        }
        notifyLoggedOut(exception.message)
    }

    /** A reply (heartbeat) with the invalid-session code. */
    @JvmStatic
    fun handle(response: ApiResponse) {
        // No code check here: only replies that carry the invalid-session code are to be passed
        // in.
        notifyLoggedOut(response.resultMessage)
    }

    private fun notifyLoggedOut(message: String?) {
        Logger.w(TAG, "Gamebase session expired: $message")
        // A null message is sent as an empty string, so handlers always find a "message" key.
        val data = JSONObject().put("message", message ?: "").toString()
        GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage(CATEGORY_LOGGED_OUT, data))
    }
}

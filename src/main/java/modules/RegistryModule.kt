/*
 * showImageNotices sends one getImageNotices request over the given web socket, with user,
 * language and country, and handles the answer through runOnUiThread. A socket failure, a bad
 * answer or a parse failure each ends in the close callback, and nothing is shown. A POPUP answer
 * goes to PopupSolvaLixManager. Any other answer becomes one rolling view tied to a session index
 * in SolvaLixSession, and closeImageNotices ends the session with the index handed out last.
 */
package modules

import android.app.Activity
import app.validation.ErrorCheck
import app.web2.responseNullError
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.PopupSolvaLixManager
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.SolvaLixSession
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.util.shouldShowCurrentId2
import com.pridalio.android.gamebase.solvalix.view.SolvaLixRollingView
import com.pridalio.android.gamebase.util.runOnUiThread
import errors.ErrorFactory
import gamebase.websocket.WebSocketRequest

/**
 * The image-notice (SolvaLix) module GamebaseCore keeps: it asks the gateway for the notices to
 * show now and shows them, as popups one page after another or as one rolling view; clicks on a
 * notice go to the event callback, and the close callback gets the end of the whole session.
 */
class RegistryModule(private val webSocket: GamebaseWebSocket) {
    /**
     * One manager per module, reused for every popup answer.
     */
    private val popupLauncher = PopupSolvaLixManager()

    fun showImageNotices(activity: Activity, configuration: SolvaLixConfiguration?,
                         closeCallback: GamebaseCallback?, eventCallback: GamebaseDataCallback<String>?) {
        // A null callback is replaced by one that only logs, so later steps call onClose and
        // onEvent without null checks.
        val onClose = closeCallback ?: GamebaseCallback { Logger.d(TAG, "image notices closed : $it") }
        val onEvent = eventCallback ?: GamebaseDataCallback<String> { scheme, _ -> Logger.d(TAG, "image notice clicked : $scheme") }
        val systemInfo = GamebaseSystemInfo.getInstance()
        // Token, app id and API version are read when the request is built.
        val request = WebSocketRequest(PRODUCT_ID, API_ID, systemInfo.serverApiVersion, systemInfo.appId, Gamebase.getAccessToken(), 5)
        // userId is added only when there is a non-empty user id; otherwise the request goes
        // without it.
        Gamebase.getUserID()?.takeIf { it.isNotEmpty() }?.let { request.addBodyParam("userId", it) }
        request.addBodyParam("displayLanguage", systemInfo.displayLanguageCode)
        request.addBodyParam("deviceCountryCode", systemInfo.countryCodeOfDevice)
        webSocket.request(request) { _, response, error ->
            runOnUiThread {
                // Failures are checked in order (a socket error, a missing response, an
                // unsuccessful answer), and each closes with its own error.
                when {
                    ErrorCheck.isError(error) -> onClose.onCallback(error)
                    response == null -> onClose.onCallback(responseNullError)
                    !response.isSuccessful -> onClose.onCallback(ErrorFactory.fromResponse(response, DOMAIN, API_ID))
                    else -> {
                        val info = try {
                            // solvaLixWeb is used when the answer carries it, otherwise the plain
                            // result.
                            ValueObject.fromJson(response.solvaLixWeb ?: response.result, SolvaLixInfo::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // A parse exception and a null parse both end here as UI_UNKNOWN_ERROR,
                        // with no notice shown.
                        if (info == null) {
                            onClose.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.UI_UNKNOWN_ERROR, "Image notice data is not valid."))
                        } else {
                            show(activity, configuration, info, onClose, onEvent)
                        }
                    }
                }
            }
        }
    }

    private fun show(activity: Activity, configuration: SolvaLixConfiguration?, info: SolvaLixInfo,
                     onClose: GamebaseCallback, onEvent: GamebaseDataCallback<String>) {
        if (info.type == SolvaLixType.POPUP) {
            popupLauncher.show(activity, configuration, info, onClose, onEvent)
            return
        }
        // A rolling notice shows all pages in one view; "never show today" hides it by its own id.
        if (info.pageList.isEmpty() || !shouldShowCurrentId2(SolvaLixType.ROLLING, info.rollingSolvaLixId)) {
            // Having nothing to show counts as a normal end: the close callback gets null and no
            // session index is taken.
            onClose.onCallback(null)
            return
        }
        // Each rolling view gets a new index from the shared counter.
        val index = SolvaLixSession.sessionIndexCounter.incrementAndGet()
        // Callbacks and configuration are stored under the index before the view is built, since
        // the view itself gets only the index and the info.
        SolvaLixSession.registerCallbacks(index, onClose, onEvent)
        SolvaLixSession.configurationFor(index, configuration)
        // The view's finish lambda ends its own session by index.
        SolvaLixRollingView(activity, index, info) { SolvaLixSession.finishSession(index) }.show()
    }

    /** Closes the notices on screen; their close callback gets success. */
    fun closeImageNotices(activity: Activity?) {
        // Uses the index the counter handed out last; when no view is found for it, only
        // finishSession runs.
        val index = SolvaLixSession.sessionIndexCounter.get()
        SolvaLixSession.findView(index)?.cancel()
        SolvaLixSession.finishSession(index)
    }

    companion object {
        private const val TAG = "RegistryModule"
        private const val DOMAIN = "modules.RegistryModule"
        /**
         * PRODUCT_ID and API_ID name the gateway call; API_ID also goes to ErrorFactory when an
         * answer fails.
         */
        const val PRODUCT_ID = "launching"
        const val API_ID = "getImageNotices"
    }
}

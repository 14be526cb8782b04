/*
 * Builds a customer-service URL from the cached launching info and opens it in a Gamebase web
 * view, reporting every outcome through callbacks. onLaunchingInfoUpdate stores csType and csUrl,
 * which the URL requests read later. requestContactURL may first fetch a short-term ticket over
 * the web socket; it and requestContactURLWithTicket both pass their parameters to
 * requestContactURLInternal, which checks the URL and then launches a coroutine closure.
 * openContact and openContactWithTicket go through openContactInternal, which uses an
 * AtomicBoolean to allow one open view, waits on the URL request, shows the web view and clears
 * the flag when the view closes.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.ticket.requestTicket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.util.runOnUiThread
import app.util.CoroutineLauncher
import app.validation.isError
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.cancel
import launching.ToastLoggerBase
import analytics.ContactUrlParams.isContactValid as isShortTermsTicketAvailable

class GamebaseContact(private val mWebSocket: GamebaseWebSocket) : ToastLoggerBase() {
    /**
     * Both fields stay null until onLaunchingInfoUpdate runs, so any earlier URL request fails
     * with error 6911.
     */
    private var csType: String? = null
    private var csUrl: String? = null
    /**
     * Shared by every open call and exposed through getContactViewOpen; true while a contact view
     * is being prepared or shown.
     */
    private val contactViewOpen = AtomicBoolean()
    private fun requestContactURLInternal(
        csType: String?,
        config: ContactConfiguration,
        params: MutableMap<String, String>,
        callback: GamebaseDataCallback<String>
    ) {
        // The local copy shadows the field, so appending additionalURL never changes the cached
        // value. For example, csUrl "A" with additionalURL "/b" gives "A/b".
        var csUrl = csUrl
        val additionalURL = config.additionalURL
        if (additionalURL != null && csUrl != null) {
            csUrl += additionalURL
        }
        // A null or empty URL is reported with 6911 directly on the calling thread, and no
        // coroutine is launched.
        if (csUrl.isNullOrEmpty()) {
            val errorMsg = "LaunchingInfo is null or " +
                "the 'Customer Service URL' is not set on Gamebase console."
            Logger.w(TAG, "CS URL error : $errorMsg")
            callback.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseContact",
                    6911,
                    errorMsg
                )
            )
            return
        }
        // The URL and parameters built here go to the closure, which runs in its own coroutine.
        CoroutineLauncher.launch(
            "GamebaseContact.requestContactURLInternal",
            block = GamebaseContactRequestContactURLInternalClosure(csType, config, params, csUrl, callback)
        )
    }

    /**
     * Request the URL string related to Contact
     * @param configuration [ContactConfiguration]
     * @param callback [GamebaseDataCallback]
     */
    fun requestContactURL(
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d(TAG, "requestContactURL($configuration)")
        // csType is read when this coroutine runs, so it reflects the latest launching info at
        // that moment.
        CoroutineLauncher.launch("GamebaseContact.requestContactURL") {
            val userId = Gamebase.getUserID()
            val params = HashMap<String, String>()
            val isShortTermsTicketAvailable = isShortTermsTicketAvailable(
                csType,
                userId,
                Gamebase.getAccessToken()
            )
            if (isShortTermsTicketAvailable) {
                // Using short-terms ticket.
                val ticketRequestInfo = ShortTermsTicketRequestInfo(
                    userId,
                    "openContact",
                    10
                )
                // The result is a pair. On success the ticket is expected to be non-null.
                val (ticket, ticketException) = requestTicket(mWebSocket, ticketRequestInfo)
                // If the ticket request fails, the caller gets 6912 on the UI thread and the
                // coroutine ends, so no URL request is made.
                if (ticketException.isError()) {
                    Logger.d(TAG, "CS URL error : $ticketException")
                    runOnUiThread {
                        callback.onCallback(
                            null,
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseContact",
                                6912,
                                ticketException
                            )
                        )
                    }
                    cancel()
                    return@launch
                }

                // The ticket, purpose and user id let the URL identify the user without the
                // caller's access token.
                params["ticket"] = ticket!!
                params["purpose"] = "openContact"
                params["userId"] = userId
            }
            // This flag is added whether or not a ticket was used, but requestContactURLWithTicket
            // does not add it.
            params["attachFileMultiSourcePopup"] = "true"
            requestContactURLInternal(csType, configuration, params) { result, exception ->
                callback.onCallback(result, exception)
            }
        }
    }

    /**
     * Request the URL string related to Contact
     * @param configuration [ContactConfiguration]
     * @param callback [GamebaseDataCallback]
     */
    fun requestContactURLWithTicket(
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d(TAG, "requestContactURL($configuration)")
        // The caller supplies the ticket, so no ticket request is made and nothing is launched
        // before requestContactURLInternal runs on the calling thread.
        val params = HashMap<String, String>()
        params["ticket"] = shortTermsTicketInfoForContact.ticket
        params["purpose"] = shortTermsTicketInfoForContact.purpose
        params["userId"] = shortTermsTicketInfoForContact.userId
        requestContactURLInternal(csType, configuration, params) { result, exception ->
            callback.onCallback(result, exception)
        }
    }

    /**
     * Only caches the values; URLs that are already being built are not affected.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }

    /**
     * The contact view state.
     */
    fun getContactViewOpen(): AtomicBoolean {
        // The same instance is returned each time, so callers read and change the state that
        // openContactInternal guards.
        return contactViewOpen
    }

    /**
     * Show the view related to GamebaseContact.
     * @param activity [Activity]
     * @param configuration [ContactConfiguration]
     * @param onCloseCallback Callback when the Contact view is closed
     */
    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        onCloseCallback: GamebaseCallback
    ) {
        // The request is wrapped in a lambda so it starts only after openContactInternal has
        // claimed the open flag.
        openContactInternal(activity, { requestContactURL(configuration, it) }, onCloseCallback)
    }

    /**
     * Show the view related to GamebaseContact.
     * @param activity [Activity]
     * @param configuration [ContactConfiguration]
     * @param onCloseCallback GamebaseCallback when the Contact view is closed
     */
    fun openContactWithTicket(
        activity: Activity,
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        onCloseCallback: GamebaseCallback
    ) {
        openContactInternal(
            activity,
            { requestContactURLWithTicket(configuration, shortTermsTicketInfoForContact, it) },
            onCloseCallback
        )
    }

    /**
     * requestURL is called once, inside the coroutine and after the flag is claimed.
     * onCloseCallback is always invoked on the UI thread, with an error or with the web view's
     * close result.
     */
    private fun openContactInternal(
        activity: Activity, requestURL: (GamebaseDataCallback<String>) -> Unit,
        onCloseCallback: GamebaseCallback
    ) {
        CoroutineLauncher.launch("GamebaseContact.openContactInternal") {
            // compareAndSet makes claiming the flag atomic. A second call made while a view is
            // open or being prepared gets 6913 and leaves the flag as it is.
            if (!contactViewOpen.compareAndSet(false, true)) {
                val msg =
                    "Gamebase Contact WebView is already shown. " +
                        "Try to make and show it again. The multiple web views are not allowed."
                Logger.w(TAG, "Close contact view : $msg")
                runOnUiThread {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseContact",
                            6913,
                            msg
                        )
                    )
                }
                cancel()
                return@launch
            }
            // Suspend until the URL request reports its result.
            val (url, requestUrlException) = suspendCoroutine<Pair<String?, GamebaseException?>> { continuation: Continuation<Pair<String?, GamebaseException?>> ->
                requestURL(ContinuationCallback(continuation))
            }
            // When the URL request fails, the flag is released first, so a later open call can
            // proceed.
            if (requestUrlException.isError()) {
                contactViewOpen.set(false)
                Logger.w(TAG, "Close contact view : $requestUrlException")
                runOnUiThread { onCloseCallback.onCallback(requestUrlException) }
                cancel()
                return@launch
            }
            // Claimed by the check above; a failed request clears it, so failures never leave the
            // view marked as open.
            contactViewOpen.set(true)
            // The web view is shown with a default configuration, and the ContactConfiguration is
            // not used here.
            val webViewConfig = GamebaseWebViewConfiguration.Builder().build()
            // url!! relies on a request without an error always delivering a URL.
            Gamebase.WebView.showWebView(
                activity,
                url!!,
                webViewConfig,
                { exception ->
                    contactViewOpen.set(false)
                    Logger.w(
                        TAG,
                        "Close contact view" + (if (exception == null) " : succeeded" else " : $exception")
                    )
                    runOnUiThread { onCloseCallback.onCallback(exception) }
                },
                null,
                null
            )
        }
    }

    companion object {
        private const val TAG = "GamebaseContact"
    }
}

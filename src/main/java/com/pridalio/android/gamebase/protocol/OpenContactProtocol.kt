/*
 * Handles the opencontact custom scheme raised inside a WebView. It parses the scheme's query
 * string, checks login and the user id, and requests a short-term ticket in a coroutine. It then
 * asks the contact module for a contact URL with that ticket and shows the URL in the way the type
 * query names. Failures before the ticket request, and a failed URL request, fall back to the
 * decoded fallbackUrl or the launching csUrl, shown the same way. The only state,
 * requiredLoginForTicket, is fixed at construction and carried through a Parcel inside a Bundle so
 * the handler can be recreated.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.ticket.TicketRequester
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.logReport
import com.pridalio.android.gamebase.logReport
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler
import app.util.CoroutineLauncher
import app.url.decode as decodeUrl
import app.validation.ErrorCheck
import app.auth.request.ExpiresInLimiter
import org.json.JSONObject
import java.net.URI

/**
 * 1:1 문의 실행 프로토콜
 *
 * Scheme 예시:
 * `gamebase://opencontact`
 * `gamebase://opencontact?type=openbrowser`
 * `gamebase://opencontact?type=showwebview&userId=abcd`
 *
 * 특수문자 Encoding Policy.
 * - fallbackUrl, userName의 경우 반드시 URI Safe한 문자열로 변환해주어야 한다.
 */
class OpenContactProtocol : CustomSchemeHandler {

    /**
     * Decides two things: whether a logged-in user must exist before anything else runs, and which
     * TicketRequester call issues the ticket (with login or without).
     */
    private var requiredLoginForTicket: Boolean = true

    /**
     * 1:1 문의 실행 프로토콜
     *
     * 권장사항 : [requiredLoginForTicket]을 true로 설정(기본값) 후 로그인을 한 상태에서 이 프로토콜을 사용하십시오.
     *
     * @param requiredLoginForTicket 티켓 발급 전에 로그인이 필요한지 여부
     */
    @JvmOverloads
    constructor(requiredLoginForTicket: Boolean = true) {
        this.requiredLoginForTicket = requiredLoginForTicket
    }

    /**
     * Always returns true, so the scheme counts as consumed even when nothing can be shown. The
     * checks run in a fixed order: a null activity or view only logs, an empty uri falls back with
     * the default type, and the login and userId checks fall back with the parsed type.
     */
    override fun shouldHandleCustomScheme(activity: Activity?, webView: WebView?, uri: String?): Boolean {
        if (activity == null || webView == null) {
            Logger.w("OpenContactProtocol", "'activity' or 'view' is empty.")
            logReport("OpenContactProtocol.shouldHandleCustomScheme", "'activity' or 'view' is empty.")
            // Without an activity and a view there is nothing to dispatch to, so this path only
            // logs and reports.
            return true
        }

        if (uri.isNullOrEmpty()) {
            Logger.w("OpenContactProtocol", "'scheme' or 'defaultCsUrl' is empty.")
            logReport("OpenContactProtocol.shouldHandleCustomScheme", "'scheme' or 'defaultCsUrl' is empty.")
            // Type and fallbackUrl are passed as null because there is no uri to read them from,
            // so openFallbackUrl uses loadurl with the launching csUrl.
            openFallbackUrl("OpenContactProtocol.shouldHandleCustomScheme", activity, webView, null, null)
            return true
        }

        // Attached to each later report so that every failure carries the raw scheme string.
        var errorReportPayload = JSONObject().put("scheme", uri)

        // A missing type keeps loadurl. An unknown value makes valueOf throw, and the empty catch
        // keeps loadurl too, so type=popup loads into the current WebView. Matching is
        // case-sensitive against the constant names, such as showwebview.
        var type: OpenContactSchemeType = OpenContactSchemeType.loadurl
        try {
            type = OpenContactSchemeType.valueOf(getQueryParameter(uri, KEY_TYPE) ?: OpenContactSchemeType.loadurl.toString())
        } catch (e: Exception) {
        }
        // Only fallbackUrl and userName are URL-decoded; every other value is used exactly as it
        // appears in the raw query.
        val fallbackUrl = getQueryParameter(uri, KEY_FALLBACK_URL)?.let { decodeUrl(it) }

        // When login is required, Gamebase.getUserID() must be non-empty before any further query
        // value is read.
        if (requiredLoginForTicket && Gamebase.getUserID().isNullOrEmpty()) {
            Logger.w("OpenContactProtocol", "'requiredLoginForTicket' is 'true', but not logged in.")
            logReport("OpenContactProtocol.shouldHandleCustomScheme", "'requiredLoginForTicket' is 'true', but not logged in.", null, errorReportPayload)
            openFallbackUrl("OpenContactProtocol.shouldHandleCustomScheme", activity, webView, type, fallbackUrl)
            return true
        }

        val purpose = getQueryParameter(uri, KEY_PURPOSE) ?: "openContact"

        // A userId given in the query takes precedence over the logged-in id. With
        // requiredLoginForTicket false and no login, the query must supply it.
        val userId = getQueryParameter(uri, KEY_USER_ID) ?: Gamebase.getUserID()
        if (userId.isNullOrEmpty()) {
            Logger.w("OpenContactProtocol", "'userId' is empty.")
            logReport("OpenContactProtocol.shouldHandleCustomScheme", "'userId' is empty.", null, errorReportPayload)
            openFallbackUrl("OpenContactProtocol.shouldHandleCustomScheme", activity, webView, type, fallbackUrl)
            return true
        }

        val userName = getQueryParameter(uri, KEY_USER_NAME)?.let { decodeUrl(it) }

        // A missing expiresIn gives 10, and a non-numeric value such as expiresIn=abc fails toInt
        // and also leaves 10. The value then goes through ExpiresInLimiter.clampExpiresIn before
        // the request is built.
        var expiresIn = 10
        try {
            expiresIn = (getQueryParameter(uri, KEY_EXPIRES_IN) ?: "10").toInt()
        } catch (e: Exception) {
        }
        expiresIn = ExpiresInLimiter.clampExpiresIn(expiresIn)
        val requestTicketInfo = ShortTermsTicketRequestInfo(userId, purpose, expiresIn)

        // The ticket and contact URL requests run inside this launched coroutine, so the method
        // returns true before either of them finishes.
        CoroutineLauncher.launch("OpenContactProtocol.shouldHandleCustomScheme") {
            var (ticket, stateless) = when (requiredLoginForTicket) {
                true -> TicketRequester.requestTicketWithLogin(GamebaseWebSocket.instance, requestTicketInfo)
                false -> TicketRequester.requestTicket(GamebaseWebSocket.instance, requestTicketInfo)
            }

            // This path only logs and reports; no fallback URL is dispatched when ticket issuance
            // fails.
            if (ErrorCheck.isError(stateless) || ticket.isNullOrEmpty()) {
                Logger.w("OpenContactProtocol", "Failed to issue short-term-ticket from OpenContactProtocol.")
                logReport("OpenContactProtocol.shouldHandleCustomScheme.suspendIssueShortTermTicket", "Failed to issue short-term-ticket from OpenContactProtocol.", stateless, errorReportPayload)
                return@launch
            }

            val paramsWithTicket: ShortTermTicketInfoForContact = ShortTermTicketInfoForContact(ticket, purpose, userId)

            // The user name is set only when the query supplied one; otherwise the builder's
            // defaults stand.
            val option: ContactConfiguration = ContactConfiguration.newBuilder().apply {
                userName?.let {
                    setUserName(userName)
                }
            }.build()

            // The !! throws a NullPointerException inside the coroutine if GamebaseCore holds no
            // contact module.
            GamebaseCore.getInstance().contact!!.requestContactURLWithTicket(option, paramsWithTicket) { url: String?, error: GamebaseException? ->
                if (ErrorCheck.isError(error) || url.isNullOrEmpty()) {
                    Logger.w("OpenContactProtocol", "Failed to requestContactUrl from OpenContactProtocol.")
                    logReport("OpenContactProtocol.shouldHandleCustomScheme.requestContactURL", "Failed to requestContactUrl from OpenContactProtocol.", error, errorReportPayload)
                    openFallbackUrl("OpenContactProtocol.shouldHandleCustomScheme", activity, webView, type, fallbackUrl)
                    return@requestContactURLWithTicket
                }

                // dispatchSchemeAction posts its work through runOnUiThread itself, so it does not
                // depend on which thread runs this callback.
                dispatchSchemeAction(activity, webView, type, url)
            }
        }

        return true
    }

    companion object {
        internal const val GAMEBASE_PREFIX = "gamebase"
        internal const val OPEN_CONTACT_HOST = "opencontact"

        // Query parameter keys
        const val KEY_TYPE = "type"
        /**
         * Keys are compared case-sensitively against the raw, still-encoded names in the query
         * string.
         */
        const val KEY_FALLBACK_URL = "fallbackUrl"

        const val KEY_USER_ID = "userId"
        const val KEY_USER_NAME = "userName"

        const val KEY_PURPOSE = "purpose"
        const val KEY_EXPIRES_IN = "expiresIn"

        private fun getQueryParameter(url: String, key: String): String? {
            var queryParams = URI(url).rawQuery?.split("&")?.filter { it.contains("=")}?.map { entry ->
                entry.split("=").let { it[0] to it[1] }
            } ?: return null

            return queryParams.firstOrNull {it.first == key}?.second
        }

        private fun showWebViewOnUiThread(activity: Activity, url: String) {
            Gamebase.WebView.showWebView(activity, url)
        }

        private fun loadUrlOnUiThread(view: WebView, url: String) {
            view.loadUrl(url)
        }

        /**
         * Each branch hops onto the UI thread because Android views, including WebView, must be
         * touched from the main thread. Any other enum value does nothing.
         */
        private fun dispatchSchemeAction(activity: Activity, webView: WebView, type: OpenContactSchemeType, url: String) {
            when (type) {
                OpenContactSchemeType.showwebview -> activity.runOnUiThread {
                    showWebViewOnUiThread(activity, url)
                }
                OpenContactSchemeType.openbrowser -> activity.runOnUiThread {
                    openWebBrowserOnUiThread(activity, url)
                }
                OpenContactSchemeType.loadurl -> activity.runOnUiThread {
                    loadUrlOnUiThread(webView, url)
                }
                else -> {}
            }
        }

        private fun openWebBrowserOnUiThread(activity: Activity, url: String) {
            Gamebase.WebView.openWebBrowser(activity, url)
        }

        /**
         * Prefers a non-empty fallbackUrl, then a non-empty launching csUrl; if both are empty it
         * only logs under funcName. A null type means loadurl, which matches the default used in
         * shouldHandleCustomScheme.
         */
        private fun openFallbackUrl(funcName: String, activity: Activity, view: WebView, type: OpenContactSchemeType?, fallbackUrl: String?) {
            val type = type ?: OpenContactSchemeType.loadurl
            val defaultCsUrl = Gamebase.Launching.getLaunchingInformations().csUrl
            when {
                !fallbackUrl.isNullOrEmpty() -> {
                    dispatchSchemeAction(activity, view, type, fallbackUrl)
                }
                !defaultCsUrl.isNullOrEmpty() -> {
                    dispatchSchemeAction(activity, view, type, defaultCsUrl)
                }
                else -> {
                    Logger.w("OpenContactProtocol", "'fallbackUrl' and 'launchingInfo.csUrl' is empty.")
                    logReport(funcName, "'fallbackUrl' and 'launchingInfo.csUrl' is empty.")
                }
            }
        }

        /**
         * Rebuilds the handler from the Bundle written by writeToParcel, so the key string must
         * stay identical on both sides.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OpenContactProtocol> = object : Parcelable.Creator<OpenContactProtocol> {
            override fun createFromParcel(source: Parcel): OpenContactProtocol {
                // If no Bundle can be read, the default constructor applies and
                // requiredLoginForTicket becomes true.
                source.readBundle(OpenContactProtocol::class.java.classLoader)?.let {
                    // If the Bundle is present but lacks the key, getBoolean returns false, which
                    // turns off the login requirement.
                    val requiredLoginForTicket = it.getBoolean("required_login_for_ticket")

                    return OpenContactProtocol(requiredLoginForTicket)
                }

                return OpenContactProtocol()
            }

            override fun newArray(size: Int): Array<OpenContactProtocol?> = arrayOfNulls(size)
        }
    }

    /**
     * The boolean is wrapped in a Bundle so that createFromParcel can read it back with readBundle
     * in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = Bundle().apply {
            putBoolean("required_login_for_ticket", requiredLoginForTicket)
        }

        dest.writeBundle(bundle)
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    override fun describeContents(): Int = 0
}

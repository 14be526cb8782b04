package com.pridalio.android.gamebase.terms

import android.app.Activity
import android.graphics.Color

import listener.ForegroundListener

import app.validation.ErrorCheck

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewStaticApi
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

import app.util.CoroutineLauncher
import app.util.TermsOutcome

import sdk.callback.BaseCallback
import sdk.callback.JsonCallback

import launching.ToastLoggerBase

import app.gamebase.terms.TermsQueryRequest
import app.gamebase.terms.TermsUpdateRequest

import app.web2.decodeUrl

import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.suspendCoroutine

import org.json.JSONArray
import org.json.JSONObject

internal class GamebaseTerms
constructor(
    internal val mWebSocket: GamebaseWebSocket,
    seq: Int? = null,
    version: String? = null,
    payload: String? = null
) : ToastLoggerBase(), ForegroundListener {
    // Sequence of the agreement waiting to be sent; it starts at -1 and is set back to -1 after
    // each successful send.
    internal val termsSeq: AtomicReference<Int?> = AtomicReference(-1)
    private val termsVersion: AtomicReference<String?> = AtomicReference(null)
    private val termsUrl: AtomicReference<String?> = AtomicReference(null)
    // Serialized contents JSON of an agreement not yet confirmed by the server; a non-null value
    // is what onAuthTokenUpdate later sends.
    private val updatePayload: AtomicReference<String?> = AtomicReference(null)

    // Being a set, a listener added twice is kept once, and iteration in notifyListeners is
    // unaffected by concurrent add or remove calls.
    private val listeners: CopyOnWriteArraySet<BaseCallback> = CopyOnWriteArraySet()
    // True only when a payload came in through the constructor; it decides whether a failed send
    // clears preferences and notifies listeners.
    private val updatePending: AtomicBoolean = AtomicBoolean(false)
    // Whether the terms view still needs showing, from launching info; cleared after a successful
    // server update and overwritten by the page's showtermsflag value.
    private val showTermsFlag: AtomicBoolean = AtomicBoolean(false)
    // Guards against a second popup; set just before the web view opens and cleared in its close
    // callback.
    private val termsViewShown: AtomicBoolean = AtomicBoolean(false)
    // Set by updateTerms and cleared only in its completion callback, so a second call before then
    // is rejected.
    private val updateInProgress: AtomicBoolean = AtomicBoolean(false)

    init {
        seq?.let { termsSeq.set(it) }
        version?.let { termsVersion.set(it) }
        // A restored payload marks the update as pending, so the first failed send of it triggers
        // the cleanup branch in requestUpdateTerms.
        payload?.let {
            updatePayload.set(it)
            updatePending.set(true)
        }
    }

    // Only listeners that are JsonCallback instances receive the result; other BaseCallback types
    // in the set are skipped.
    private fun notifyListeners(seq: Int, contents: JSONObject?, error: GamebaseException?) {
        val version = termsVersion.get() ?: ""
        listeners.filterIsInstance<JsonCallback>().forEach {
            it.onJsonResult(seq, version, contents, error)
        }
    }

    // suspendCoroutine keeps the caller suspended until cont is resumed, and cont is handed only
    // to the UpdateTermsCallback given to the web socket request.
    suspend fun suspendUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSeq: Int,
        userId: String,
        contentsData: JSONObject
    ): GamebaseException? =
        suspendCoroutine { cont ->
            Logger.v(TAG, "suspendUpdateTermsRequest($userId, $contentsData)")

            val req = TermsUpdateRequest(termsSeq, userId, contentsData)
            val callback = UpdateTermsCallback(cont, req)
            webSocket.request(req, callback)
        }

    suspend fun suspendQueryTerms(
        webSocket: GamebaseWebSocket,
        userId: String?
    ): TermsOutcome<GamebaseException?, String?> =
        suspendCoroutine { cont ->
            Logger.v(TAG, "suspendQueryTermsRequest()")

            val req = TermsQueryRequest(userId)
            val callback = QueryTermsCallback(cont, req)
            webSocket.request(req, callback)
        }

    // Builds a {"contents":[{"termsContentSeq":…,"agreed":…},…]} object and hands it to
    // applyTermsUpdate, so it follows the same stored-or-sent paths.
    fun updateTerms(
        termsSeq: Int,
        termsVersion: String,
        termsContents: List<GamebaseTermsContent>,
        callback: GamebaseCallback?
    ) {
        // Rejects a call made while an earlier update is still in flight, without touching any
        // stored state.
        if (updateInProgress.get()) {
            callback?.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.terms.GamebaseTerms", 6924))
            return
        }

        updateInProgress.set(true)

        val contentsData = JSONObject()
        val contents = try {
            JSONArray().apply {
                for (termsContent in termsContents) {
                    val contentObject = JSONObject().apply {
                        put("termsContentSeq", termsContent.termsContentSeq)
                        put("agreed", termsContent.agreed)
                    }
                    put(contentObject)
                }
            }
        } catch (e: Exception) {
            // If building the array throws, an empty contents array is sent in its place.
            JSONArray()
        }
        contentsData.put("contents", contents)

        applyTermsUpdate(termsSeq, termsVersion, contentsData) { error ->
            updateInProgress.set(false)
            callback?.onCallback(error)
        }
    }

    // Records seq, version and payload before choosing a path, so the payload stays available for
    // onAuthTokenUpdate until a successful send clears it.
    fun applyTermsUpdate(
        termsSeq: Int,
        termsVersion: String,
        contentsData: JSONObject,
        callback: GamebaseCallback?
    ) {
        this.termsSeq.set(termsSeq)
        this.termsVersion.set(termsVersion)
        updatePayload.set(contentsData.toString())

        // With no user yet, the agreement is saved to preferences and success is reported at once;
        // the actual send happens later in onAuthTokenUpdate.
        if (Gamebase.getUserID().isNullOrEmpty()) {
            // The value was set two lines above, so it is non-null here.
            PreferencesUtil.PreferencesHelper.putInt("terms_sequence", this.termsSeq.get()!!)
            PreferencesUtil.PreferencesHelper.putString("terms_version", this.termsVersion.get())
            PreferencesUtil.PreferencesHelper.putString("terms_update_payload", updatePayload.get())
            callback?.onCallback(null)
        } else {
            requestUpdateTerms(mWebSocket, termsSeq, Gamebase.getUserID(), contentsData) { error ->
                if (ErrorCheck.isSuccess(error)) {
                    // After the server accepts the update, a later showTermsView without force
                    // returns the "already agreed" result.
                    showTermsFlag.set(false)
                    PreferencesUtil.PreferencesHelper.putString("terms_version", this.termsVersion.get())
                }
                callback?.onCallback(error)
            }
        }
    }

    fun showTermsView(
        activity: Activity,
        termsConfiguration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        Logger.d(TAG, "showTermsView")

        // Example: with force set the view opens whatever the flag is; with force unset and the
        // flag false, the callback gets isTermsUIOpened false and nothing opens.
        val shouldForceShow = shouldShowTerms(
            showTermsFlag.get(),
            termsConfiguration?.isForceShow == true
        )
        if (!shouldForceShow) {
            Logger.d(TAG, "Close terms view. Already agreed.")
            callback?.onCallback(buildTermsContainer(false), null)
            return
        }

        // Checks run in order: agreement state, then URL present, then no popup already open; the
        // first that fails ends the call.
        val launchingTermsUrl = termsUrl.get()
        if (launchingTermsUrl.isNullOrEmpty()) {
            val launchingInvalidError =
                """
                |'showTermsFlag' is false or
                |'launchingInfo' is null or
                |the 'termsUrl' is not exist in 'launching.app.termsService'.
                """.trimMargin()

            Logger.w(TAG, "Terms URL error : $launchingInvalidError")
            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.terms.GamebaseTerms",
                    2001,
                    launchingInvalidError
                )
            )
            return
        }

        if (termsViewShown.get()) {
            val duplicatedError =
                "Gamebase Terms WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
            Logger.w(TAG, "Close terms view : $duplicatedError")
            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.terms.GamebaseTerms",
                    6925,
                    duplicatedError
                )
            )
            return
        }
        // Set before the web view opens, so a second call made during its setup gets the 6925
        // error.
        termsViewShown.set(true)

        WebViewStaticApi.showWebViewWithPopup(
            activity,
            termsUrl.get()!!,
            GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .setBackgroundColor(Color.TRANSPARENT)
                .setNavigationBarVisible(false)
                .enableFixedFontSize(termsConfiguration?.isFixedFontSize ?: false)
                .enableAutoCloseByCustomScheme(false)
                .build(),
            WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(340)
                .setHeightDp(286)
                .build(),
            BackPressAction.IGNORE,
            { error ->
                if (ErrorCheck.isError(error) && callback != null) {
                    // The close callback reports only errors; a normal close leaves the data
                    // callback to the scheme handler.
                    callback.onCallback(null, error)
                }
                termsViewShown.set(false)
            },
            listOf(GAMEBASE_TERMS_WEBVIEW_SCHEME),
            { scheme, error ->
                if (!ErrorCheck.isSuccess(error) || scheme.isNullOrEmpty()) {
                    // Ignores failed or empty scheme events; a scheme event that is not termsclose
                    // is also left unhandled below.
                    return@showWebViewWithPopup
                }

                if (scheme.startsWith("${GAMEBASE_TERMS_WEBVIEW_SCHEME}termsclose")) {
                    try {
                        val schemeResult = URI(scheme)
                        // Example: a query "agreepush=A&termsseq=3&termsversion=V" becomes pairs
                        // (agreepush,A), (termsseq,3), (termsversion,V). A piece without "=", a
                        // missing query or a non-numeric termsseq throws and lands in the catch
                        // below.
                        val params: List<Pair<String, String>> = schemeResult.query
                            .split("&")
                            .map {
                                val pair = it.split("=")
                                Pair(pair[0], pair[1])
                            }

                        val agreePush: String? =
                            params.firstOrNull { it.first == "agreepush" }?.second
                        val showTermsFlag: String? =
                            params.firstOrNull { it.first == "showtermsflag" }?.second
                        val updateTermsSeq: Int =
                            params.firstOrNull { it.first == "termsseq" }?.second?.toInt() ?: -1
                        val updateTermsVersion: String =
                            params.firstOrNull { it.first == "termsversion" }?.second ?: ""
                        val queryTermsData: String? =
                            params.firstOrNull { it.first == "queryterms" }?.second
                        val decodedQueryTerms: String =
                            queryTermsData?.let { decodeUrl(it) } ?: JSONObject().toString()

                        val contents = JSONObject(decodedQueryTerms)

                        Logger.v(TAG, "agreePush : $agreePush")
                        Logger.v(TAG, "showTermsFlag : $showTermsFlag")
                        Logger.v(TAG, "termsSeq : $updateTermsSeq")
                        Logger.v(TAG, "termsVersion : $updateTermsVersion")
                        Logger.v(TAG, "queryTerms : $decodedQueryTerms")
                        Logger.v(TAG, "contents : $contents")
                        // If the update fails, the callback is not called and the web view is not
                        // closed here.
                        applyTermsUpdate(updateTermsSeq, updateTermsVersion, contents) { applyError ->
                            if (ErrorCheck.isSuccess(applyError)) {
                                // Any value other than "true" or "false", including a missing one,
                                // leaves the flag as applyTermsUpdate left it.
                                when (showTermsFlag) {
                                    "true" -> this.showTermsFlag.set(true)
                                    "false" -> this.showTermsFlag.set(false)
                                }

                                val result = buildTermsContainer(isTermsUIOpened = true, agreePush = agreePush)
                                Logger.v(TAG, "GamebaseDataContainer : $result")
                                callback?.onCallback(result, null)
                                // The web view is closed only after the callback has been given
                                // the result.
                                Gamebase.WebView.closeWebView(activity)
                            }
                        }
                    } catch (e: Exception) {
                        // Malformed redirect URLs are ignored.
                    }
                }
            }
        )
    }

    fun queryTerms(
        callback: GamebaseDataCallback<GamebaseQueryTermsResult>?
    ) {
        CoroutineLauncher.launch("suspendQueryTermsRequest()") {
            // An empty or null user ID is passed through as is to the query request.
            val outcome = suspendQueryTerms(mWebSocket, Gamebase.getUserID())
            when (outcome) {
                is TermsOutcome.Success -> {
                    val contents = outcome.value
                    Logger.v(TAG, "suspendQueryTermsRequest() response : $contents")

                    // The success value is read back through its string form; getString throws
                    // JSONException if "terms" is missing or cannot be converted to a string.
                    val response = JSONObject(contents.toString())
                    val terms = response.getString("terms")
                    Logger.v(TAG, "terms : $terms")
                    callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
                }
                is TermsOutcome.Fail -> {
                    callback?.onCallback(null, outcome.value)
                }
            }
        }
    }

    // Used by applyTermsUpdate for logged-in users; the callback is invoked before the local
    // cleanup below runs.
    fun requestUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSeq: Int,
        userId: String,
        payload: JSONObject,
        callback: GamebaseCallback? = null
    ) {
        CoroutineLauncher.launch("requestUpdateTerms()") {
            val error = suspendUpdateTerms(webSocket, termsSeq, userId, payload)
            callback?.onCallback(error)
            if (ErrorCheck.isSuccess(error)) {
                // On success the saved sequence and payload are removed but "terms_version" is
                // kept, and in-memory state returns to the -1 and null it starts with.
                PreferencesUtil.PreferencesHelper.remove("terms_sequence")
                PreferencesUtil.PreferencesHelper.remove("terms_update_payload")
                updatePayload.set(null)
                this@GamebaseTerms.termsSeq.set(-1)
            } else if (updatePending.get()) {
                PreferencesUtil.PreferencesHelper.remove("terms_sequence")
                PreferencesUtil.PreferencesHelper.remove("terms_version")
                PreferencesUtil.PreferencesHelper.remove("terms_update_payload")
                updatePending.set(false)
                notifyListeners(termsSeq, payload, error!!)
            }
        }
    }

    fun addListener(listener: BaseCallback) {
        listeners.add(listener)
    }

    // Reads the flag that blocks a second popup in showTermsView.
    val isTermsViewShown: Boolean
        get() = termsViewShown.get()

    fun clearListeners() {
        listeners.clear()
    }

    fun removeListener(listener: BaseCallback) {
        listeners.remove(listener)
    }

    // Sends the payload with authToken.userId rather than the userId parameter, and does nothing
    // if no payload is stored or that ID is empty.
    override fun onAuthTokenUpdate(authToken: AuthToken, userId: String?, loginUrl: String?) {
        val payload = updatePayload.get()
        if (payload != null && !authToken.userId.isNullOrEmpty()) {
            CoroutineLauncher.launch("onAuthTokenUpdate()") {
                // Sends the terms update stored before login once a user is known.
                val error = suspendUpdateTerms(mWebSocket, termsSeq.get() ?: -1, authToken.userId, JSONObject(payload))
                // Only success is handled here; a failed send keeps the payload and the saved
                // preferences in place, and listeners are not notified.
                if (ErrorCheck.isSuccess(error)) {
                    PreferencesUtil.PreferencesHelper.remove("terms_sequence")
                    PreferencesUtil.PreferencesHelper.remove("terms_update_payload")
                    updatePayload.set(null)
                    termsSeq.set(-1)
                }
            }
        }
    }

    // Each launching update overwrites both values, so it can set the flag again after a
    // successful agreement has cleared it.
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.getTermsUrl())
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    companion object {
        private const val TAG = "GamebaseTerms"
        private const val GAMEBASE_TERMS_WEBVIEW_SCHEME = "gamebase://"

        /**
         * Forcing wins; otherwise the result is the stored flag.
         */
        private fun shouldShowTerms(showTermsFlag: Boolean, isForceShow: Boolean) = when {
            isForceShow -> true
            else -> showTermsFlag
        }

        /**
         * Example: agreePush "A" gives {"isTermsUIOpened":true,"agreePush":"A"}, plus a
         * "pushConfiguration" object when PushConfiguration.from returns non-null for that
         * container.
         */
        private fun buildTermsContainer(isTermsUIOpened: Boolean, agreePush: String? = null): GamebaseDataContainer {
            val containerBuilder = JSONObject()
                .put("isTermsUIOpened", isTermsUIOpened)

            agreePush?.let {
                containerBuilder.put("agreePush", it)

                // The configuration is read from a container that holds only isTermsUIOpened and
                // agreePush at this point.
                val pushConfiguration = PushConfiguration.from(GamebaseDataContainer(containerBuilder.toString()))
                pushConfiguration?.let {
                    containerBuilder.put(
                        "pushConfiguration",
                        JSONObject().apply {
                            put("pushEnabled", pushConfiguration.pushEnabled)
                            put("adAgreement", pushConfiguration.adAgreement)
                            put("adAgreementNight", pushConfiguration.adAgreementNight)
                        }
                    )
                }
            }

            return GamebaseDataContainer(containerBuilder.toString())
        }
    }
}

/*
 * Builds a community page URL from a base URL and shows it in a popup WebView sized from the
 * screen. openCommunity claims an atomic flag and then suspends until requestCommunityURL answers.
 * requestCommunityURL picks the user ID and launches buildCommunityURL, which merges device
 * parameters from buildRequestParams with caller parameters into a query string. The popup size
 * comes from calculateCommunitySize, both when the popup is created and whenever the popup asks
 * for a new size. communityURL is filled by onLaunchingInfoUpdate and must be set before any
 * request, or the request fails with code 6931.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebView
import app.display.appendQuery
import app.display.getDecorViewSize
import app.display.pxToDp
import app.display.toQueryString
import app.util.CoroutineLauncher
import app.validation.ErrorCheck
import analytics.ContactUrlParams
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.webview.WebViewPopupFloatingCloseButtonPosition
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import launching.ToastLoggerBase

/**
 * 게임 커뮤니티 URL을 요청하거나 WebView를 통해 표시하는 클래스입니다.
 */
class GamebaseCommunity(
    internal val mWebSocket: GamebaseWebSocket
) : ToastLoggerBase() {

    /**
     * DOMAIN is the error domain on every GamebaseException built here, whatever code it carries.
     */
    companion object {
        private const val LOGTAG = "GamebaseCommunity"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCommunity"
    }
    private var userId: String? = null
    /**
     * Base URL for every request, replaced on each launching info update; while it is null,
     * buildCommunityURL reports error 6931.
     */
    internal var communityURL: String? = null

    /**
     * Guards against stacking a second community WebView. It is claimed when an open starts,
     * cleared again by any early return, and closeCommunityView clears it.
     */
    private val webViewShown = AtomicBoolean(false)

    /**
     * 커뮤니티 URL을 외부 브라우저 또는 WebView로 엽니다.
     *
     * @param activity  Activity
     * @param userId    사용자 ID(또는 해시 문자열)
     * @param configuration   커뮤니티 관련 설정
     * @param onCloseCallback [GamebaseCallback]
     */
    fun openCommunity(activity: Activity, userId: String? = null, configuration: CommunityConfiguration, onCloseCallback: GamebaseCallback) {
        // The whole open sequence runs in a launched coroutine, and every outcome reaches
        // onCloseCallback through runOnUiThread.
        CoroutineLauncher.launch("GamebaseCommunity.openCommunity") {

            // compareAndSet makes checking and claiming one atomic step, so of two concurrent
            // calls only one passes; the loser reports UNKNOWN_ERROR and leaves the flag untouched
            // because the winner owns it.
            if (!webViewShown.compareAndSet(false, true)) {
                Logger.w(LOGTAG, "Close community view : Gamebase Community WebView is already shown. Try to make and show it again. The multiple web views are not allowed.")
                runOnUiThread {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.UNKNOWN_ERROR,
                            "Gamebase Community WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
                        )
                    )
                }
                return@launch
            }

            // 요청 결과(URL, 에러)를 받을 때까지 코루틴을 일시 중단한다.
            val (url, error) = suspendCoroutine<Pair<String?, GamebaseException?>> { continuation ->
                requestCommunityURL(userId, configuration,
                    GamebaseDataCallback { url, error -> continuation.resume(url to error) })
            }

            // The flag is released before the callback is posted, so a caller that retries from
            // inside onCloseCallback is not rejected as a duplicate.
            if (ErrorCheck.hasError(error)) {
                Logger.w(LOGTAG, "Close community view : $error")
                webViewShown.set(false)
                runOnUiThread { onCloseCallback.onCallback(error) }
                return@launch
            }

            // A request can report no error yet return a null or empty URL; that case is turned
            // into code 6931, the same code buildCommunityURL uses for a missing base URL.
            if (url.isNullOrEmpty()) {
                val errorUrl = GamebaseException(DOMAIN, 6931, "Community URL is empty!")
                Logger.w(LOGTAG, "Close community view : $errorUrl")
                webViewShown.set(false)
                runOnUiThread { onCloseCallback.onCallback(errorUrl) }
                return@launch
            }

            // Below API 21 the URL still opens, in the external browser, yet the callback gets a
            // non-null exception with code 10; the flag is released because no WebView was
            // created.
            if (Build.VERSION.SDK_INT < 21) {
                val errorMsg = "Device API level(${Build.VERSION.SDK_INT}) < 21."
                Logger.w(LOGTAG, errorMsg)

                Logger.w(LOGTAG, "Gamebase Community will be opened with external browser.")
                val errorSDK = GamebaseException(DOMAIN, 10, errorMsg)
                Gamebase.WebView.openWebBrowser(activity, url)

                webViewShown.set(false)
                runOnUiThread { onCloseCallback.onCallback(errorSDK) }
                return@launch
            }

            // Stays set on the path that really shows the WebView. Every early return above clears
            // it, so a failed request never blocks the next attempt.
            webViewShown.set(true)

            // On this path the flag is released only through the close lambda below, which routes
            // the close result into closeCommunityView.
            val webViewConfiguration = createWebViewConfiguration()
            val popupConfiguration = createPopupConfiguration(activity, configuration.backgroundColor)
            WebViewStaticApi.showWebViewWithPopup(
                activity,
                url,
                webViewConfiguration,
                popupConfiguration,
                BackPressAction.GO_BACK_OR_CLOSE,
                { closeError -> closeCommunityView(onCloseCallback, closeError) },
                null,
                null
            )
        }
    }

    /**
     * Community WebView를 닫아 주는 내부 메서드입니다.
     */
    private fun closeCommunityView(callback: GamebaseCallback, error: GamebaseException?) {
        // Cleared before the callback is posted, so a new open can start as soon as the caller
        // learns of the close.
        webViewShown.set(false)
        // Logs ": succeeded" for a null error, otherwise ": " followed by the error text.
        Logger.w(LOGTAG, "Close community view ${if (error == null) ": " + "succeeded" else ": " + error}")
        runOnUiThread { callback.onCallback(error) }
    }

    /**
     * 게임 커뮤니티 URL을 요청합니다.
     *
     * @param userId    사용자 ID(또는 해시 문자열)
     * @param configuration 커뮤니티 관련 설정
     * @param callback  게임 커뮤니티 URL 요청 결과
     */
    fun requestCommunityURL(
        userId: String? = null,
        configuration: CommunityConfiguration,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d(LOGTAG, "requestCommunityURL($configuration)")
        // An explicit userId argument wins over the stored field; when both are null, no userId
        // parameter is sent.
        CoroutineLauncher.launch("GamebaseCommunity.requestCommunityURL") {
            val additionalParams = HashMap<String, String>()
            (userId ?: this@GamebaseCommunity.userId)?.let {
                additionalParams["userId"] = ContactUrlParams.encodeParam(it)
            }
            buildCommunityURL(communityURL, configuration, additionalParams, callback)
        }
    }

    /**
     * URL을 빌드합니다.
     *
     * @param baseUrl 기본 URL입니다.
     */
    fun buildCommunityURL(
        baseUrl: String?,
        configuration: CommunityConfiguration,
        additionalParams: Map<String, String>,
        callback: GamebaseDataCallback<String>
    ) {
        // additionalURL is joined by plain concatenation with no separator added, so base "B" with
        // "/notice" gives "B/notice"; a null base stays null whatever additionalURL is.
        val communityUrl = if (baseUrl == null || configuration.additionalURL == null) baseUrl else baseUrl + configuration.additionalURL

        // Unlike the success path, this error is delivered synchronously on the calling thread
        // rather than through runOnUiThread.
        if (communityUrl.isNullOrEmpty()) {
            val errorMsg = "LaunchingInfo is null or the 'Community URL' is not set on Gamebase console."
            Logger.w(LOGTAG, "Community URL error : $errorMsg")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 6931, errorMsg))
            return
        }

        CoroutineLauncher.launch("GamebaseCommunity.requestCommunityURLInternal") {
            // Device parameters go in first, then additionalParams, then extraParams, so on an
            // equal key the value added later replaces the earlier one.
            val requestUrlParams = buildRequestParams(GamebaseSystemInfo.getInstance(), configuration)
            requestUrlParams.putAll(additionalParams)

            // Entries with empty keys are dropped, and both keys and values are encoded before
            // merging.
            val extraParams = configuration.additionalParameters
                .filterKeys { it.isNotEmpty() }
                .mapValues { (_, value) -> value.ifEmpty { "" } }
                .map { (key, value) -> ContactUrlParams.encodeParam(key) to ContactUrlParams.encodeParam(value) }
                .toMap()
            requestUrlParams.putAll(extraParams)

            // Parameters come from a HashMap, so their order in the query string is not defined.
            val requestUrl = communityUrl.appendQuery(toQueryString(requestUrlParams))

            Logger.d(LOGTAG, "Community URL : $requestUrl")

            // An overlong URL is only reported to the log; it is still returned unchanged.
            if (requestUrl.length > 7446) {
                logReport(
                    "GamebaseCommunity.requestCommunityURLInternal",
                    "Request URL is too long.",
                    null,
                    JSONObject()
                        .put("URL", requestUrl)
                        .put("length", requestUrl.length)
                )
            }

            runOnUiThread {
                callback.onCallback(requestUrl, null)
            }
        }
    }

    /**
     * 각종 필수 파라미터들을 Community URL에 붙여 주기 위해 파라미터들을 조합합니다.
     *
     * @param gamebaseSystemInfo 시스템 정보
     * @param configuration 커뮤니티 url 관련 내용
     * @return 커뮤니티 URL의 각종 파라미터들
     */
    @Throws(UnsupportedEncodingException::class)
    fun buildRequestParams(gamebaseSystemInfo: GamebaseSystemInfo, configuration: CommunityConfiguration? = null): HashMap<String, String> {

        // storeCode is added only when present; every other entry is always added, encoded as
        // given.
        val requestParams = HashMap<String, String>().apply {
            gamebaseSystemInfo.storeCode?.let { put("storeCode", ContactUrlParams.encodeParam(it)) }
            put("clientVersion", ContactUrlParams.encodeParam("${gamebaseSystemInfo.appVersion}"))
            put("sdkVersion", ContactUrlParams.encodeParam(gamebaseSystemInfo.sdkVersion))
            put("deviceModel", ContactUrlParams.encodeParam(gamebaseSystemInfo.deviceModel))
            put("osVersion", ContactUrlParams.encodeParam(gamebaseSystemInfo.osVersion))
            put("deviceCountryCode", ContactUrlParams.encodeParam(gamebaseSystemInfo.countryCodeOfDevice))
            put("usimCountryCode", ContactUrlParams.encodeParam(gamebaseSystemInfo.countryCodeOfUSIM))
            put("osCode", ContactUrlParams.encodeParam(GamebaseSystemInfo.getInstance().osCodeForGamebaseServer))
        }

        // The !! follows from this check, which is false for a null configuration; extraData is
        // sent as one encoded JSON string under the key "extraData".
        if (!configuration?.extraData.isNullOrEmpty()) {
            val extraDataString = JsonUtil.toJson(configuration!!.extraData)
            requestParams["extraData"] = ContactUrlParams.encodeParam(extraDataString)
        }

        return requestParams
    }


    /**
     * Community를 위한 창(popupSize)을 화면에 어떻게 그려야 할지 계산해서 리턴해준다.
     * @param screenSize 화면 크기 (가로, 세로)
     * @return 대략적인 popup창 사이즈를 pair에 담아서 리턴한다. (이 값은 때에 따라 달라질 수 있다.)
     */
    fun calculateCommunitySize(screenSize: Pair<Int, Int>): Pair<Float, Float> {
        // Keeps a 1.85 long-to-short ratio and takes 80% of whichever screen side limits it, e.g.
        // 1920x1080 gives 1536 x 830.3, 2400x1080 gives 1598.4 x 864, 1080x1920 gives 830.3 x 1536
        // and 1080x2400 gives 864 x 1598.4.
        val screenWidth = screenSize.first.toFloat()
        val screenHeight = screenSize.second.toFloat()
        // Only a strictly wider screen counts as landscape, so a square 1000x1000 screen takes the
        // portrait branch and gets 432.4 x 800.
        val communitySize: Pair<Float, Float> = if (screenWidth > screenHeight) {
            // 1) 가로모드 (화면 기준 width가 더 길다)
            Logger.v(LOGTAG, "Landscape mode")
            // Below 1.85 the width limits the size, because 80% of the height times 1.85 would be
            // wider than the screen.
            if (screenWidth/screenHeight < 1.85F) {
                Logger.v(LOGTAG, "Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                val communityWidth = screenWidth * 0.8F
                Pair(communityWidth, (1F/1.85F) * communityWidth)
            } else {
                Logger.v(LOGTAG, "Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                val communityHeight = screenHeight * 0.8F
                Pair(1.85F * communityHeight, communityHeight)
            }
        } else {
            // 2) 세로모드 (화면 기준 height가 더 길다)
            Logger.v(LOGTAG, "Portrait mode")
            // With zero width this ratio is Infinity, and with both sides zero it is NaN; either
            // way the comparison is false, Case4 runs, and the result is 0 x 0.
            if (screenHeight/screenWidth < 1.85F) {
                Logger.v(LOGTAG, "Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                val communityHeight = screenHeight * 0.8F
                Pair((1F/1.85F) * communityHeight, communityHeight)
            } else {
                Logger.v(LOGTAG, "Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                val communityWidth = screenWidth * 0.8F
                Pair(communityWidth, 1.85F * communityWidth)
            }
        }
        Logger.v(LOGTAG, "Community size : (${communitySize.first} / ${screenWidth}, ${communitySize.second} / $screenHeight)")
        return communitySize
    }

    /**
     * Community WebView를 그리기 위한 기본적인 설정을 반환해주는 내부 메서드
     */
    private fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
        // White background and a hidden navigation bar; the style value is passed through
        // unchanged.
        return GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)
            .setBackgroundColor(Color.WHITE)
            .setNavigationBarVisible(false)
            .build()
    }

    /**
     * Community WebView 창을 띄우기 위한 기본적인 설정을 반환해주는 내부 메서드
     */
    private fun createPopupConfiguration(activity: Activity, dimmedBackgroundColor: Int): WebViewPopupConfiguration {
        // calculateCommunitySize works in pixels from the decor view, and the popup builder takes
        // dp, so both sides are converted.
        val (initialWidth, initialHeight) = calculateCommunitySize(getDecorViewSize(activity))
        return WebViewPopupConfiguration.newBuilder()
            .setCalcRule(1)
            .setWidthDp(pxToDp(initialWidth, activity))
            .setHeightDp(pxToDp(initialHeight, activity))
            .setDimmedBackgroundColor(dimmedBackgroundColor)
            .enableFloatingCloseButton(true)
            .setFloatingCloseButtonImageResource(R.drawable.gamebase_community_close_button_image)
            .setFloatingCloseButtonPosition(WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT)
            .setFloatingCloseButtonSizeDp(24)
            .setFloatingCloseButtonOffsetDp(8)
            .setWebViewListener(object : GamebasePopupWebView.WebViewListener {
                // Page start and finish events are ignored, and URL loading is never overridden.
                override fun onPageStarted(webview: WebView?, url: String?, bitmap: Bitmap?) {}
                override fun onPageFinished(webview: WebView?, url: String?) {}
                override fun onShouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                    return false
                }
                // Recomputes from the current decor size, so after rotation the size falls into
                // the new orientation's case; it returns null when either container is missing.
                override fun calculatePopupSize(contentContainer: View?, popupWindowDimmedBackgroundContainer: View?): Pair<Int, Int>? {
                    if (contentContainer == null || popupWindowDimmedBackgroundContainer == null) {
                        return null
                    }
                    val (popupWidth, popupHeight) = calculateCommunitySize(getDecorViewSize(activity))
                    Logger.v(LOGTAG, "re-calculated size: ($popupWidth, $popupHeight)")
                    return pxToDp(popupWidth, activity) to pxToDp(popupHeight, activity)
                }
                // The page is reloaded on every rotation so its content lays out again at the new
                // size.
                override fun onOrientationChanged(webview: WebView?, rotation: Int) {
                    Logger.v(LOGTAG, "onOrientationChanged($rotation)")
                    webview?.reload()
                }
            })
            .build()
    }

    /**
     * Each update overwrites the base URL; a null value from launching info makes later requests
     * fail with 6931.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        communityURL = launchingInfo.communityURL
    }
}

package com.pridalio.android.gamebase.solvalix.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.WebViewStaticApi
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.SolvaLixSession as SolvaLixManager
import com.pridalio.android.gamebase.solvalix.util.NextPopupTimeInfo
import com.pridalio.android.gamebase.solvalix.util.addNextPopupTime2
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import solvalix.SolvaLixHelper
import com.pridalio.android.gamebase.solvalix.util.DisplayUtil as Utils
import kotlin.math.roundToInt
import app.util.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class SolvaLixPopupView(
    private val activity: Activity,
    private val popupId: Long,
    private val currentPageInfo: SolvaLixInfo.PageInfo,
    private val footerHeight: Int,
    private val noticeKey: Long?,
    private val onCloseSolvaLix: () -> Unit
) : SolvaLixView {
    /**
     * Looked up once at construction, so a configuration must already exist in the session for
     * popupId.
     */
    private val configuration: SolvaLixConfiguration = SolvaLixManager.findConfiguration(popupId)

    /**
     * Passed to SolvaLixHelper.handleClick for "custom" clicks.
     */
    private val autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme

    companion object {
        private const val TAG = "SolvaLixPopupView"
    }

    /**
     * Takes the footer height in dp and works in pixels, then returns dp. Example with a 1000x2000
     * px screen and a 100 px footer: maxWidth is 800 and maxHeight is 1700. A 400x300 image gives
     * 240000 against 680000, so it is landscape: height 600, width 800, plus footer gives 700.
     */
    private fun calculatePopupSize(
        activity: Activity,
        imageWidth: Int,
        imageHeight: Int,
        imageFooterHeight: Int
    ): Pair<Int, Int> {
        var width = Utils.dpToPx(activity, 200)
        val footerHeight = Utils.dpToPx(activity, imageFooterHeight).roundToInt()

        var width_img = imageWidth.toFloat()
        var height_img = imageHeight.toFloat()

        Logger.d(TAG, "imageInfo = ($width_img, $height_img).")
        Logger.d(TAG, "imageFooterHeight = ($imageFooterHeight).")

        // A zero or negative dimension would break the cross-multiplication below, so the 4:3
        // ratio is used instead.
        if (imageWidth < 1 || imageHeight < 1) {
            Logger.w(TAG, "imageInfo = ($width_img, $height_img).\nResize image to 4:3.")
            width_img = 4.0f
            height_img = 3.0f
        }

        val metrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val screenSize = Point(metrics.widthPixels, metrics.heightPixels)
        var maxWidth = screenSize.x * 0.8f
        var maxHeight = (screenSize.y * 0.9f).toFloat()
        maxHeight -= footerHeight.toFloat()

        // Compares maxWidth/maxHeight with the image ratio by cross-multiplying, which avoids
        // dividing before the case is known.
        var calcHeight = maxWidth * height_img
        val calcWidth = maxHeight * width_img
        if (calcHeight <= calcWidth) {
            Logger.d(TAG, "landscape img")
            calcHeight = calcHeight / width_img
            maxHeight = calcHeight
            width = maxWidth
        } else {
            Logger.d(TAG, "portrait img")
            maxWidth = calcWidth / height_img
            // Below the 200 dp minimum, the width is kept at that minimum and the height stays at
            // the full available height, which stretches the aspect ratio.
            if (maxWidth < width) {
                Logger.d(
                    TAG,
                    "The calculated width($maxWidth) is smaller than limit($width)." +
                        "\nTo ensure a minimum area, the aspect ratio of the image will be different from what you want."
                )
            } else {
                width = maxWidth
            }
        }

        // The footer is subtracted before fitting and added back here, so the returned height
        // includes it.
        maxHeight += footerHeight.toFloat()
        Logger.d(TAG, "size = (${width.toInt()}, ${maxHeight.toInt()}).")
        return Pair(Utils.pxToDp(width, activity), Utils.pxToDp(maxHeight, activity))
    }

    override val noticeType: SolvaLixType
        get() = SolvaLixType.POPUP

    /**
     * Computed eagerly during construction from the display metrics at that moment;
     * onOrientationChanged does not update it.
     */
    private val popupSize: Pair<Int, Int> = calculatePopupSize(
        activity, currentPageInfo.imageInfo.width, currentPageInfo.imageInfo.height, footerHeight
    )

    private val width: Int by lazy {
        popupSize.first
    }

    private val height: Int by lazy {
        popupSize.second
    }

    private val popupConfiguration: WebViewPopupConfiguration by lazy {
        SolvaLixHelper.createPopupConfiguration(width, height, webViewListener, webviewTimeoutJob)
    }

    /**
     * The orientation is appended with "&", so currentPageInfo.path is expected to already carry a
     * query string.
     */
    private val url: String by lazy {
        currentPageInfo.path + "&orientation=${Utils.orientationName(activity.resources.configuration.orientation)}"
    }

    private val webViewConfiguration: GamebaseWebViewConfiguration = SolvaLixHelper.createWebViewConfiguration()

    /**
     * Kept after popupConfiguration and webViewListener on purpose: both read this property only
     * when popupConfiguration is first forced, which happens in show(), after construction has
     * run every initializer.
     */
    private val webviewTimeoutJob = startTimeoutWatch(
        configuration.timeoutMs,
        "com.pridalio.android.gamebase.solvalix.view.SolvaLixPopupView",
        ::closeImageNoticesWithMainDispatcher
    )

    /**
     * The timeout callback can run off the main thread, so the close is moved onto
     * Dispatchers.Main.
     */
    private fun closeImageNoticesWithMainDispatcher(exception: GamebaseException) {
        CoroutineLauncher.launchGlobal {
            withContext(Dispatchers.Main) {
                closeSolvaLix(exception)
            }
        }
    }

    override fun show() {
        // Registered before showing so closeSolvaLix can look this view up by its popup id.
        SolvaLixManager.register(popupId, this)
        // Back press goes through onBackPressClose, not closeSolvaLix, so the session is not
        // closed with an exception on that path.
        val backPressCallback = GamebaseCallback { onBackPressClose(it) }
        WebViewStaticApi.showWebViewWithPopup(
            activity, url, webViewConfiguration, popupConfiguration, BackPressAction.ALWAYS_CLOSE, backPressCallback,
            null, null
        )
    }

    override fun cancel() {
        WebViewStaticApi.closeWebView(activity)
    }

    /**
     * Cancels whatever view the session has registered for this popup id, then closes the session.
     * The exception is null for a normal close.
     */
    private fun closeSolvaLix(e: GamebaseException?) {
        // Closes the notice session this view belongs to.
        val id = popupId
        SolvaLixManager.findView(id)?.cancel()
        SolvaLixManager.closeSession(id, e)
    }

    private fun onBackPressClose(e: GamebaseException?) {
        // Stops the timeout job so it cannot close the session again after the user has already
        // dismissed the popup.
        webviewTimeoutJob.cancel()
        onCloseSolvaLix()
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageFinished(view: WebView?, pageUrl: String?) {
        }

        override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
        }

        // Rewrites the existing orientation parameter instead of appending a second one, then
        // reloads the page in the same web view.
        override fun onOrientationChanged(view: WebView?, newOrientation: Int) {
            // Reload the page with the new orientation in its query
            var updateUrl = url.toHttpUrlOrNull()
                ?.newBuilder()
                ?.run {
                    setQueryParameter("orientation", Utils.orientationName(newOrientation))
                    build()
                }
                ?.toUrl()
                .toString()
            Logger.d(TAG, "onOrientationChanged : loadUrl($updateUrl)")
            view?.loadUrl(updateUrl)
        }

        // Called for relayout. It recomputes the size from the current display metrics, so a
        // rotated screen gets a new fit. It returns null, meaning no size, when either layout is
        // missing.
        override fun calculatePopupSize(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? {
            if (parentLayout == null || popupLayout == null) {
                Logger.d(TAG, "parentLayout or popupLayout null")
                return null
            }

            val newSize = calculatePopupSize(
                activity,
                currentPageInfo.imageInfo.width,
                currentPageInfo.imageInfo.height,
                footerHeight
            )
            val newWidth = newSize.first
            val newHeight = newSize.second
            Logger.d(TAG, "reCalculatePopupSizeDp() size: ($newWidth, $newHeight)")
            return Pair(newWidth, newHeight)
        }

        // Returns true on every path, so the click URL is always consumed. An empty scheme, or a
        // clickType other than "openUrl" or "custom", does nothing.
        private fun onClickScheme(): Boolean {
            if (currentPageInfo.clickScheme.isNullOrEmpty()) {
                return true
            }
            if (currentPageInfo.clickType == "openUrl") {
                SolvaLixHelper.openScheme(activity, currentPageInfo.clickScheme, TAG)
            } else if (currentPageInfo.clickType == "custom") {
                SolvaLixHelper.handleClick(popupId, currentPageInfo.clickScheme, autoCloseByCustomScheme, ::closeSolvaLix)
            }
            return true
        }

        private fun handleNeverShowToday(): Boolean {
            Logger.d(TAG, "solvaLixId (${currentPageInfo.solvaLixId} : $noticeKey)")
            // Records a suppression time only when the notice has a real id (not -1) and a key.
            // The popup is closed either way.
            if (currentPageInfo.solvaLixId != -1L && noticeKey != null) {
                addNextPopupTime2(noticeType, NextPopupTimeInfo(currentPageInfo.solvaLixId, noticeKey))
            }
            cancel()
            return true
        }

        override fun onShouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            if (url == null) {
                return false
            }
            val parsedUrl = CustomUri(url)
            // Dismiss only closes the web view; it does not cancel the timeout job or close the
            // session here.
            if (parsedUrl == CustomUri("gamebase://dismiss")) {
                cancel()
                return true
            }
            if (parsedUrl == CustomUri("gamebase://solvalix?action=nevershowtoday")) {
                return handleNeverShowToday()
            }
            if (parsedUrl == CustomUri("gamebase://solvalix?action=click")) {
                return onClickScheme()
            }
            return false
        }
    }
}

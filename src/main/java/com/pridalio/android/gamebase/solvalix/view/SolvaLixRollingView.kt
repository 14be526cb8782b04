/*
 * Shows a rolling notice as a web view popup sized for the current orientation, and turns the
 * page's gamebase links into actions. Construction looks up the configuration by id, computes the
 * popup size and starts a timeout watch. show() registers the view with the session, then opens
 * the popup with a popup configuration built on first use. The listener object recomputes the size
 * on request, reloads the page when the orientation changes, and maps the dismiss,
 * never-show-today and click links to closing, saving the next popup time, or running a page's
 * click scheme. An error from the popup cancels the timeout watch and calls onCloseSolvaLix.
 */
package com.pridalio.android.gamebase.solvalix.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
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
import com.pridalio.android.gamebase.solvalix.util.DisplayUtil
import com.pridalio.android.gamebase.solvalix.util.NextPopupTimeInfo
import com.pridalio.android.gamebase.solvalix.util.addNextPopupTime2
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import app.util.CoroutineLauncher
import solvalix.SolvaLixHelper
import app.display.getWindowSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class SolvaLixRollingView(
    private val activity: Activity,
    private val solvaLixId: Long,
    private val solvaLixInfo: SolvaLixInfo,
    private val onCloseSolvaLix: () -> Unit
) : SolvaLixView {
    companion object {
        private const val LOG_TAG = "SolvaLixRollingView"
    }

    /**
     * Read once, at construction. It supplies the auto-close flag and the timeout length.
     */
    private val solvaLixConfiguration: SolvaLixConfiguration =
        SolvaLixManager.findConfiguration(solvaLixId)
    private val isAutoCloseByCustomScheme: Boolean =
        solvaLixConfiguration.isAutoCloseByCustomScheme

    private val footerHeight = solvaLixInfo.footerHeight
    /**
     * Computed at construction and returned in dp. The width and height delegates only read this
     * pair, so the size handed to the popup configuration matches the orientation at construction
     * time.
     */
    private val sizePair: Pair<Int, Int> = calculateSize(activity, footerHeight)

    private val widthLazy = lazy(sizePair::first)
    private val heightLazy = lazy(sizePair::second)

    private val webViewConfiguration: GamebaseWebViewConfiguration =
        SolvaLixHelper.createWebViewConfiguration()

    /**
     * Appends with "&", so the address is expected to already carry a query string. The
     * orientation is taken when the value is first read, which is in show().
     */
    private val url: String by lazy {
        solvaLixInfo.address + "&orientation=" + DisplayUtil.orientationName(activity.resources.configuration.orientation)
    }

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            // do nothing
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            // do nothing
        }

        // Ignores both views and recomputes from the current window size and orientation, so the
        // popup can resize after a rotation.
        override fun calculatePopupSize(webView: View?, view: View?): Pair<Int, Int>? {
            val (width, height) = calculateSize(activity, footerHeight)
            Logger.d(LOG_TAG, "re-calculated size: (${width}, ${height})")
            return Pair(width, height)
        }

        // Returning true means the link was handled here, and false lets the web view load it. The
        // id is removed from the parsed query before the comparisons below, so they check the link
        // without its id.
        override fun onShouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            Logger.d(LOG_TAG, "shouldOverrideUrlLoading(${url})")

            // "gamebase://solvalix?action=click&id=123"
            url ?: return false
            val uri = CustomUri(url)
            val pageId = uri.queryParameters.remove("id")

            return when {
                (uri == CustomUri("gamebase://dismiss")) -> {
                    cancel()
                    true
                }
                (uri == CustomUri("gamebase://solvalix?action=nevershowtoday")) -> {
                    nevershowtoday()
                }
                (uri == CustomUri("gamebase://solvalix?action=click")) -> {
                    onClickScheme(pageId?.toLongOrNull())
                }
                else -> {
                    // Any other link, including other gamebase links, loads normally.
                    false
                }
            }
        }

        // Rebuilds the page address from the original url. setQueryParameter replaces the
        // orientation value already there instead of adding a second one.
        override fun onOrientationChanged(webView: WebView?, orientation: Int) {
            val updatedUrl = run {
                this@SolvaLixRollingView.url.toHttpUrlOrNull()
                    ?.newBuilder()
                    ?.setQueryParameter("orientation", DisplayUtil.orientationName(orientation))
                    ?.build()
                    ?.toUrl()
            }

            Logger.d(LOG_TAG, "onOrientationChanged : loadUrl($updatedUrl)")
            webView?.loadUrl(updatedUrl.toString())
        }

        // Stores the next popup time for this rolling id under the ROLLING type, then closes the
        // popup. The link counts as handled.
        private fun nevershowtoday(): Boolean {
            val type = this@SolvaLixRollingView.noticeType
            val rollingSolvaLixId = solvaLixInfo.rollingSolvaLixId.toLong()
            val nextPopupTimeMillis = solvaLixInfo.nextPopupTimeMillis.toLong()
            addNextPopupTime2(type, NextPopupTimeInfo(rollingSolvaLixId, nextPopupTimeMillis))

            cancel()

            return true
        }

        // A null or unknown page id, or a page without a click scheme, still returns true. The
        // link is consumed and nothing else happens.
        private fun onClickScheme(pageId: Long?): Boolean {
            Logger.d(LOG_TAG, "onClickScheme : $pageId")

            val solvaLixPageInfo = solvaLixInfo.pageList.find {
                pageId != null && it.solvaLixId == pageId
            }

            if (solvaLixPageInfo == null) {
                return true
            }

            val scheme: String? = solvaLixPageInfo.clickScheme
            if (scheme.isNullOrEmpty()) {
                return true
            }

            val clickType = solvaLixPageInfo.clickType
            // "openUrl" opens the scheme directly. "custom" passes it to the helper together with
            // the auto-close flag and closeSolvaLix as the close callback. Any other type does
            // nothing.
            when (clickType) {
                "openUrl" -> {
                    SolvaLixHelper.openScheme(activity, scheme, LOG_TAG)
                }
                "custom" -> {
                    SolvaLixHelper.handleClick(
                        solvaLixId,
                        scheme,
                        isAutoCloseByCustomScheme,
                        ::closeSolvaLix
                    )
                }
                else -> {}
            }

            return true
        }
    }

    /**
     * Built on the first read of popupConfiguration, in show(). By then width, height and
     * webviewTimeoutJob are all initialized.
     */
    private val popupConfigurationLazy = lazy {
        SolvaLixHelper.createPopupConfiguration(width, height, webViewListener, webviewTimeoutJob)
    }

    override val noticeType get() = SolvaLixType.ROLLING

    override fun show() {
        // Registration comes before opening so that closeSolvaLix and other lookups by id can
        // find this view while it is shown.
        SolvaLixManager.register(solvaLixId, this)

        // Back press always closes the popup. The callback only reaches onWebViewError.
        WebViewStaticApi.showWebViewWithPopup(
            activity = activity,
            url = url,
            configuration = webViewConfiguration,
            popupConfiguration = popupConfiguration,
            backPressAction = BackPressAction.ALWAYS_CLOSE,
            callback = GamebaseCallback { onWebViewError(it) },
            schemes = null,
            userSchemeCallback = null)
    }

    /**
     * Used by the dismiss link, by never-show-today, and by closeSolvaLix through the session
     * lookup.
     */
    override fun cancel() {
        WebViewStaticApi.closeWebView(activity)
    }

    /**
     * Example with density 1 and a 50 dp footer. Portrait screen 1000x2000: the base box is
     * 800x1800, the width is capped at 450, and the height is 450*4/3+50 = 650, which fits, giving
     * 450x650. Landscape screen 2000x1000: the base box is 1600x900, the height is capped at 450,
     * and the width is (450-50)*4/3 ≈ 533, giving 533x450.
     */
    private fun calculateSize(activity: Activity, footerHeight: Int): Pair<Int, Int> {
        val screenSize = getWindowSize(activity)
        val footerHeightPixel = DisplayUtil.dpToPx(activity, footerHeight)

        // The 450 dp cap is converted to pixels, because every other value here is in pixels.
        val maxSize = DisplayUtil.dpToPx(activity, 450)
        var width = screenSize.x * 0.8f
        var height = screenSize.y * 0.9f
        val (newWidth, newHeight) = when (activity.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val popupWidth = if (width > maxSize) maxSize else width
                Pair(popupWidth, popupWidth * (4f / 3) + footerHeightPixel)
            }
            else -> { // LANDSCAPE
                val popupHeight = if (height > maxSize) maxSize else height
                Pair((popupHeight - footerHeightPixel) * (4f / 3), popupHeight)
            }
        }

        // Shrink to fit the screen while keeping a 3:4 image area
        when (activity.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // If the capped height is taller than 90% of the screen, the height stays at 90%
                // and the width is reduced so the area above the footer keeps a 3:4 shape.
                if (newHeight > height) {
                    width = (height - footerHeightPixel) * 0.75f
                } else {
                    width = newWidth
                    height = newHeight
                }
            }
            else -> { // LANDSCAPE
                // If the width is wider than 80% of the screen, the width stays and the height is
                // rebuilt from it plus the footer.
                if (newWidth > width) {
                    height = width * 0.75f + footerHeightPixel
                } else {
                    width = newWidth
                    height = newHeight
                }
            }
        }

        Logger.d(LOG_TAG, "screen size = (${screenSize.x}, ${screenSize.y})")
        Logger.d(LOG_TAG, "footerHeight = ($footerHeightPixel)")
        Logger.d(LOG_TAG, "size = (${width.toInt()}, ${height.toInt()})")

        // Converted back to dp, because the popup configuration takes these values.
        return Pair(DisplayUtil.pxToDp(width, activity), DisplayUtil.pxToDp(height, activity))
    }

    private fun closeSolvaLix(exception: GamebaseException?) {
        // This closes the notice shown by this instance, looked up by its own solvaLixId.
        val solvaLixId = this.solvaLixId
        // If the view is not registered, the popup is left as is and only the session is closed.
        // The exception, which may be null, goes to closeSession.
        SolvaLixManager.findView(solvaLixId)?.cancel()
        SolvaLixManager.closeSession(solvaLixId, exception)
    }

    /**
     * The timeout watch calls this. Closing touches the web view, so the work moves to the main
     * dispatcher inside a global coroutine.
     */
    private fun closeImageNoticesWithMainDispatcher(e: GamebaseException) {
        CoroutineLauncher.launchGlobal {
            withContext(Dispatchers.Main) {
                closeSolvaLix(e)
            }
        }
    }

    /**
     * The timeout watch starts as soon as the view is constructed, not when the popup opens, so
     * the time limit also covers the wait before show(). It is declared below
     * popupConfigurationLazy, which reads it. That only works because the lazy block runs later,
     * in show(), after this property is set.
     */
    private val webviewTimeoutJob = startTimeoutWatch(
        solvaLixConfiguration.timeoutMs,
        "com.pridalio.android.gamebase.solvalix.view.SolvaLixRollingView",
        ::closeImageNoticesWithMainDispatcher)

    /**
     * Resolves to the first value of sizePair. It is first read when the popup configuration is
     * built.
     */
    private val width: Int by widthLazy

    private val height: Int by heightLazy

    private val popupConfiguration: WebViewPopupConfiguration by popupConfigurationLazy

    /**
     * The exception is not used. Cancelling the watch stops it from running the close path after
     * the popup has already failed.
     */
    private fun onWebViewError(e: GamebaseException?) {
        webviewTimeoutJob.cancel()
        onCloseSolvaLix()
    }
}

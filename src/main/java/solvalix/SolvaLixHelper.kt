/*
 * Configures a transparent, chromeless Gamebase web view and popup, and handles clicks from that
 * popup. A click passes its scheme to the callback registered in SolvaLixSession under the given
 * id, then optionally closes the popup through a caller-supplied function. openScheme sends http
 * and https schemes to a Gamebase web view and launches every other scheme as an intent. All
 * functions are stateless, so callers own the listener, the timeout job and the close logic.
 */
package solvalix

import android.app.Activity
import android.content.Intent
import android.graphics.Color

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

import kotlinx.coroutines.Job

import com.pridalio.android.gamebase.solvalix.SolvaLixSession

class SolvaLixHelper {

    companion object SolvaLixActions {

        /**
         * Transparent background with hidden navigation and back buttons, so only the page content
         * is visible.
         */
        fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
            return GamebaseWebViewConfiguration.newBuilder()
                    .setStyle(1)
                    .enableAutoCloseByCustomScheme(true)
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setNavigationBarVisible(false)
                    .setBackButtonVisible(false)
                    .setRenderOutsideSafeArea(true)
                    .build()
        }

        fun createPopupConfiguration(
            widthDp: Int,
            heightDp: Int,
            webViewListener: GamebasePopupWebView.WebViewListener,
            webviewTimeoutJob: Job
        ): WebViewPopupConfiguration {
            // The popup closes on HTTP errors or outside touches, and the caller's timeout job is
            // handed to it.
            return WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(widthDp)
                .setHeightDp(heightDp)
                .setDimmedBackgroundColor(Color.TRANSPARENT)
                .setWebViewListener(webViewListener)
                .setCloseOnHttpError(true)
                .setCloseOnTouchOutside(true)
                .setShowProgressOnLoading(true)
                .setCustomTimeoutJob(webviewTimeoutJob)
                .build()
        }

        fun handleClick(callbackId: Long, clickScheme: String, closeAfterClick: Boolean, closeSolvaLix: (GamebaseException?) -> Unit) {
            // If no callback is registered for the id, notification is skipped, but closing still
            // happens when requested.
            SolvaLixSession.getCallback(callbackId)?.onCallback(clickScheme, null)

            if (closeAfterClick) {
                closeSolvaLix(null)
            }
        }

        fun openScheme(activity: Activity, clickScheme: String, logTag: String) {
            val httpUri = CustomUri(clickScheme)
            if (httpUri.scheme.equals("https", ignoreCase = true)
                || httpUri.scheme.equals("http", ignoreCase = true)) {
                Gamebase.WebView.showWebView(activity, clickScheme, GamebaseWebViewConfiguration.newBuilder()
                    .setRenderOutsideSafeArea(true)
                    .build(), null, null, null)
            } else {
                // Any other scheme is resolved as an intent URI
                try {
                    val intent = Intent.parseUri(clickScheme, Intent.URI_INTENT_SCHEME)
                    // With the browsable category set and component and selector cleared, only
                    // activities that accept browsable links can resolve the intent, not a
                    // component named inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // A malformed URI or an intent with no matching activity ends here and is
                    // logged rather than crashing.
                    e.printStackTrace()
                    Logger.w(logTag, "Can't start activity : " + clickScheme + "\n" + e.message)
                }
            }
        }
    }
}

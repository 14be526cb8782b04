/*
 * Static entry points that open, close and drive web views through the GamebaseWebViewManager
 * returned by GamebaseCore.getPluginRegistry(). The three show methods form a chain. showWebView
 * fixes the back-press action to GO_BACK_OR_CLOSE, showWebViewWithAction adds a null popup
 * configuration, and showWebViewWithPopup does the checks and forwarding. Each method that takes
 * an activity returns early with a log warning when it is null; otherwise it caches the activity
 * on GamebaseCore before fetching the registry. When the registry is null, the final call is
 * skipped with nothing logged.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

class WebViewStaticApi {
    companion object WebViewStaticWrapper {
        @JvmStatic
        @NeedActivityCache
        fun closeWebView(activity: Activity?) {
            // Returning here keeps a null activity from ever being handed to setActivity or the
            // registry.
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "closeWebView() : activity should not be null!")
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            val registry: GamebaseWebViewManager? = GamebaseCore.getInstance().getPluginRegistry()
            // With no registry, the ?. call skips closing and nothing reports it.
            registry?.closeWebView2(activity)
        }

        @JvmStatic
        @NeedActivityCache
        fun openWebBrowser(activity: Activity?, url: String?) {
            // url is checked before activity, so when both are null only the url warning is
            // logged; this method has no callback to report either one.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : url should not be null!")
                return
            }

            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : activity should not be null!")
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            val registry: GamebaseWebViewManager? = GamebaseCore.getInstance().getPluginRegistry()
            registry?.openExternalBrowser(activity, url)
        }

        @JvmStatic
        @NeedActivityCache
        fun showWebView(activity: Activity?, url: String?, configuration: GamebaseWebViewConfiguration? = null, callback: GamebaseCallback? = null, schemes: List<String?>? = null, userSchemeCallback: GamebaseDataCallback<String?>? = null) {
            // Delegates with the back-press action fixed to GO_BACK_OR_CLOSE; every other argument
            // passes through unchanged.
            showWebViewWithAction(activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE, callback, schemes, userSchemeCallback)
        }

        @JvmStatic
        @NeedActivityCache
        fun showWebViewWithAction(activity: Activity?, url: String?, configuration: GamebaseWebViewConfiguration? = null, backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE, callback: GamebaseCallback? = null, schemes: List<String?>? = null, userSchemeCallback: GamebaseDataCallback<String?>? = null) {
            // Inserts null as the popup configuration and otherwise forwards all arguments in
            // order.
            showWebViewWithPopup(activity, url, configuration, null, backPressAction, callback, schemes, userSchemeCallback)
        }

        @JvmStatic
        @NeedActivityCache
        fun showWebViewWithPopup(activity: Activity?, url: String?, configuration: GamebaseWebViewConfiguration? = null, popupConfiguration: WebViewPopupConfiguration? = null, backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
                                 callback: GamebaseCallback? = null, schemes: List<String?>? = null, userSchemeCallback: GamebaseDataCallback<String?>? = null
        ) {
            // A null url is reported with code 7001, and a null activity with code 3, each
            // wrapping an IllegalArgumentException. Because url is checked first, a call with both
            // null reports only 7001.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : url should not be null!")
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper", 7001, "showWebView() : url should not be null!", IllegalArgumentException("url is null")))
                return
            }

            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : activity should not be null!")
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper", 3, "showWebView() : activity should not be null!", IllegalArgumentException("activity is null")))
                return
            }

            // The activity is cached before the registry is fetched, so the core holds it by the
            // time showWebView2 runs.
            GamebaseCore.getInstance().setActivity(activity)
            val registry: GamebaseWebViewManager? = GamebaseCore.getInstance().getPluginRegistry()
            // Every argument is passed through unchanged. If the registry is null, the callback is
            // never invoked, so the caller may get no response at all.
            registry?.showWebView2(activity, url, configuration, popupConfiguration, backPressAction, callback, schemes, userSchemeCallback)
        }

        /**
         * Takes no activity and does not null-check view or url; both go straight to
         * processUserScheme, and nothing happens if the registry is null.
         */
        @JvmStatic
        fun loadUrl(view: WebView?, url: String?) {
            val registry: GamebaseWebViewManager? = GamebaseCore.getInstance().getPluginRegistry()
            registry?.processUserScheme(view, url)
        }
    }
}

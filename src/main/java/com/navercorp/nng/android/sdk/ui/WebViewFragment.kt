/*
 * Hosts a WebView inside a pull-to-refresh layout. onCreateView sets up JavaScript, caching,
 * cookies and a list of URL plugins, then loads firstLoadingUrl. Page events from the web view
 * client come back through onPageStarted, onPageFinished and onLoadError, which time the load,
 * save cookies and pass the event on to pageFinishedListener. A lounge board-detail link is
 * rewritten by loadPageContent to the lounge root, and onPageFinished later hands the detail URL
 * to the page script, one time only. onCreateView must run before any method that uses the
 * lateinit views, and detaching destroys the web view.
 */
package com.navercorp.nng.android.sdk.ui

import app.auth.dialog.AppState
import game.sdk.core.internal.app.ui.web.plugin.GameSdkSchemePlugin as NaverGameSdkPlugin
import game.sdk.core.internal.app.ui.web.plugin.AccountLoginPlugin as NaverLoginPlugin
import a.b.a.a.b.m0.y.plugin.WebViewFileUploader
import app.web.chrome.NngWebChromeClient

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import api.ApiClientFactory

import app.ui.BaseFragment

import com.navercorp.navergamesdk.nidadapter.NidAdapter
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView

import community.CommunityBoardRepository

import app.feed.ui.NngWebViewClient
import app.feed.ui.WebPageListener

import app.log2.Logger2

import route.Route
import route.forRoute

import webplugin.ExternalHostUriPlugin
import webplugin.LogoutUriPlugin
import webplugin.NNGLinkClosePlugin
import webplugin.NaverReportUriPlugin
import webplugin.UrlPlugin

import res.ColorIds
import res.ErrorViewIds
import res.LayoutIds

/**
 * The class is its own file-chooser listener, plugin host and page listener, so the clients
 * created in onCreateView call back into this instance.
 */
class WebViewFragment : BaseFragment, WebViewFileUploader.FileChooserListener,
    UrlPlugin.PluginHost, WebPageListener {
    val logger = Logger2.factory.create("WegView")

    lateinit var root: View
    lateinit var webView: VideoEnabledWebView
    lateinit var webChromeClient: NngWebChromeClient
    lateinit var webViewClient: NngWebViewClient
    lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Set only at the end of onCreateView, so the cookie sync in onResumeSync and onPause2 does
     * not run before setup.
     */
    var initialized = false
    var pageFinishedListener: WebPageListener? = null
    var loadingTime: Long = 0
    var apiServiceViewModel: CommunityBoardRepository = CommunityBoardRepository()
    /**
     * The URL that is loaded when the view is created. loadPageContent may replace it with the
     * lounge root.
     */
    var firstLoadingUrl: String? = null
    /**
     * Non-null only from the moment loadPageContent sees a lounge board-detail URL until the next
     * onPageFinished, which uses it and then clears it.
     */
    var oauthLandingUrl: String? = null

    /**
     * Page script sees the swipe bridge under this name as window.NngSdk. It is read once in
     * onCreateView, so changing it later has no effect.
     */
    var JAVASCRIPT_INTERFACE_ANDROID = "NngSdk"
    /**
     * Checked at creation, pause, resume and page finish. When false, all cookie setup and syncing
     * is skipped.
     */
    var useCookieManager = true
    lateinit var webViewFileUploader: WebViewFileUploader

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        logger.debug("onCreate")
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater): View {

        // attachToRoot is true, so the layout is added to this view, and both child views are
        // looked up inside it.
        root = inflater.inflate(LayoutIds.fragWebview, this, true)
        swipeLayout =
            root.findViewById<View>(ErrorViewIds.nngRefreshLayout) as SwipeRefreshLayout

        webView = root.findViewById<View>(ErrorViewIds.nngWebview) as VideoEnabledWebView
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        val ua = webView.settings.userAgentString
        // replace changes every " wv" match in the agent string. An agent without that token is
        // left as it is.
        webView.settings.userAgentString = ua.replace(" wv", "wv nng-1.3.3")

        webView.setVerticalScrollbarOverlay(true)
        webView.setHorizontalScrollbarOverlay(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.requestFocus()


        val swipeRefreshBridge = SwipeRefreshBridge(
            context,
            swipeLayout
        )
        // Page script can call enableSwipeRefresh to turn pull-to-refresh on or off.
        webView.addJavascriptInterface(swipeRefreshBridge, JAVASCRIPT_INTERFACE_ANDROID)

        // Mixed-content mode exists from API 21. Compatibility mode lets a secure page load some
        // insecure content.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }


        if (Build.VERSION.SDK_INT >= 11) {
            // Cached resources are used even after they expire, and the network is used only when
            // there is no cache entry.
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // 텍스트 자동으로 조정한다.
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            webView.settings.useWideViewPort = true // 가로사용

            webView.settings.setEnableSmoothTransition(true)

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        }

        webView.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                ColorIds.webviewBackground,
                null
            )
        )

        apiServiceViewModel =
            CommunityBoardRepository()
        if (useCookieManager) {
            // Below API 21, cookies are saved through CookieSyncManager. It must be created before
            // the getInstance calls in pause, resume and page finish.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(context)
            }
            try {
                val cookieManager: CookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    // The API to accept third-party cookies for this web view exists only from API
                    // 21.
                    cookieManager.setAcceptThirdPartyCookies(webView, true)
                }
            } catch (ex: Exception) {
            }
        }

        webViewClient = NngWebViewClient(this)
        val externalHostPlugin = ExternalHostUriPlugin(this)
        // Each plugin is inserted at index 0. The last one added, the SDK scheme plugin, ends up
        // first in the list, and the external-host plugin ends up last, ahead of any plugins the
        // client already had.
        webViewClient.plugins!!.add(0, externalHostPlugin)
        val naverLoginPlugin = NaverLoginPlugin(this)
        webViewClient.plugins!!.add(0, naverLoginPlugin)
        val naverReportUriPlugin = NaverReportUriPlugin(this)
        webViewClient.plugins!!.add(0, naverReportUriPlugin)

        val logoutUriPlugin = LogoutUriPlugin(this)
        webViewClient.plugins!!.add(0, logoutUriPlugin)

        val nngLinkClosePlugin = NNGLinkClosePlugin(this)
        webViewClient.plugins!!.add(0, nngLinkClosePlugin)

        val naverGameSdkPlugin =
            NaverGameSdkPlugin(
                this
            )
        webViewClient.plugins!!.add(0, naverGameSdkPlugin)

        // Built with whatever activity AppState holds at this moment. onShowFileChooser hands file
        // chooser requests to it.
        webViewFileUploader = WebViewFileUploader(
            AppState.currentActivity
        )

        webViewClient.listener = this
        webChromeClient = NngWebChromeClient()
        webChromeClient.fileChooserCallback = this

        // Fullscreen handling starts with the current activity. setParentActivityForFullscreen can
        // replace it later.
        webChromeClient.activity = AppState.currentActivity

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        // Pulling to refresh reloads the current page. onPageStarted stops the spinner once the
        // reload begins.
        swipeLayout.setOnRefreshListener {
            reloadWebView(this)
        }
        initialized = true

        // A null firstLoadingUrl loads nothing here but still reaches the base loadPageContent.
        loadPageContent(firstLoadingUrl)
        return root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStop() {
        logger.debug("onStop")
    }

    override fun onResume2() {
        logger.debug("onResume")
    }
    /**
     * Below API 21, cookie syncing starts here and stops in onPause2. From API 21 on,
     * onPageFinished flushes cookies instead.
     */
    @TargetApi(18)
    override fun onResumeSync() {
        logger.debug("onResume")

        if (initialized) {
            if (useCookieManager && Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().startSync()
            }
        }
    }

    override fun onPause2() {
        logger.debug("onPause")
        if (initialized) {
            if (useCookieManager && Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().stopSync()
            }
        }
    }

    override fun onDestroy() {
        logger.debug("onDestroy")
    }

    fun setParentActivityForFullscreen(activity: Activity) {
        webChromeClient.activity = activity
    }

    override fun onPageStarted(webview: WebView, url: String?) {
        logger.debug("onPageStarted $url")
        // Start time for the load duration. For example, a start at 1000 ms and a finish at 1450
        // ms logs a time of 450.
        loadingTime = System.currentTimeMillis()
        // Any load that begins stops the refresh spinner, including one started by pulling to
        // refresh.
        swipeLayout.isRefreshing = false

        pageFinishedListener?.onPageStarted(webview, url)
    }

    override fun onPageFinished(webview: WebView, url: String?) {
        val loadTime = System.currentTimeMillis() - loadingTime
        logger.debug("onPageFinished $url, time : $loadTime")

        // This runs only after loadPageContent has redirected a board-detail URL.
        // window.nng.onLoadDetail receives a bearer access token, or the text null when the user
        // is logged out, together with the detail URL.
        if (oauthLandingUrl.isNullOrEmpty() == false) {
            val request = if (NidAdapter.isLoggedIn(AppState.currentActivity!!)) {
                "javascript:window.nng.onLoadDetail(\"Bearer ${NidAdapter.getAccessToken(AppState.currentActivity!!)}\",\"${oauthLandingUrl}\");"
            } else {
                "javascript:window.nng.onLoadDetail(\"null\",\"${oauthLandingUrl}\");"
            }
            webview.loadUrl(request)
            // The detail URL becomes firstLoadingUrl, and oauthLandingUrl is cleared so later page
            // finishes do not repeat the call.
            firstLoadingUrl = oauthLandingUrl
            oauthLandingUrl = null
        }

        pageFinishedListener?.onPageFinished(webview, url)

        // Saves cookies set during this load: sync below API 21, flush from API 21.
        if (useCookieManager) {
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync()
            } else {
                CookieManager.getInstance().flush()
            }
        }
    }

    override fun onLoadError(webView: WebView, statusCode: Int, currentActivity: Boolean) {
        logger.debug("onPageLoadFailed ${webView.originalUrl} statusCode = $statusCode")
        // Passes this.webView, not the parameter, so the listener always receives the fragment's
        // own view.
        pageFinishedListener?.onLoadError(this.webView, statusCode, currentActivity)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        webViewFileUploader.onShowFileChooser(filePathCallback, fileChooserParams)
        // Returning true tells WebView that the chooser request is handled here, so the uploader
        // is responsible for answering filePathCallback.
        return true
    }

    /**
     * An instance is registered with addJavascriptInterface. Page script can reach only the
     * methods marked JavascriptInterface.
     */
    class SwipeRefreshBridge(
        mContext: Context?,
        swipeRefreshLayout: SwipeRefreshLayout
    ) {
        var swipeRefreshLayout = swipeRefreshLayout

        @JavascriptInterface
        fun enableSwipeRefresh(enable: Boolean) {
            swipeRefreshLayout.setEnabled(enable)
        }
    }

    /**
     * The non-null assertion throws if AppState holds no current activity.
     */
    override fun getParentActivity(): Activity {
        return AppState.currentActivity!!
    }

    override fun getAnchorViewUsingByKeyboardDetector(): View {
        return swipeLayout
    }

    /**
     * Only string arguments are loaded. A URL that contains both /sdk_lounge/ and /board/detail/
     * is swapped for the lounge root built by the API client, and the detail URL is kept for
     * onPageFinished to pass to the page.
     */
    override fun loadPageContent(param: Any?) {
        if (param is String) {
            firstLoadingUrl = param
            if (firstLoadingUrl?.contains("/sdk_lounge/") == true) {
                if (firstLoadingUrl?.contains("/board/detail/") == true) {
                    oauthLandingUrl = firstLoadingUrl
                    firstLoadingUrl = ApiClientFactory.instance.forRoute(Route.LOUNGE).build().url
                }
            }

            if (firstLoadingUrl != null) {
                webView.loadUrl(firstLoadingUrl!!)
            }
        }
        // The base implementation runs for every argument, including null and non-string values.
        super.loadPageContent(param)
    }


    private companion object {
        private fun reloadWebView(window: WebViewFragment) {
            window.webView.reload()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // WebView timers are shared by the whole process. Resuming them here undoes pauseTimers
        // from an earlier detach.
        webView.resumeTimers()
        webView.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the listener first stops later callbacks from reaching the outside listener.
        // destroy then releases the web view.
        pageFinishedListener = null
        webView.onPause()
        webView.pauseTimers()
        webView.destroy()
    }
}

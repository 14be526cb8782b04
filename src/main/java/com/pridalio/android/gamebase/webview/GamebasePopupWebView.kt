/*
 * Shows a web page as a centered popup over the current activity, on a dimmed full-screen layer
 * added to the activity's content. Construction hides the action bar, adds that layer while it is
 * invisible, builds and loads the WebView, and starts a timeout. The popup is sized and attached
 * on global layout, and it is revealed with a fade only when a page finishes at full progress. The
 * two inner clients send page events to the optional listener, turn load, HTTP, SSL and renderer
 * failures into an error for dismiss, and pass file chooser requests to a FileUploader. dismiss
 * undoes all of it: it restores the action bar, detaches the views, destroys the WebView and
 * reports once through the callback.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.animation.AlphaAnimation
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.WebViewStaticApi
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.options.WebViewOptions
import com.pridalio.android.gamebase.protocol2.ShowWebViewProtocol
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import app.display.dpToPxInt
import app.util.CoroutineLauncher
import app.webview.applyDisplayCutout
import app.webview.buildCrashInfo
import app.webview.handleLoadError
import app.webview.showPermissionDialog
import webview2.FileUploaderFactory
import progress.ProgressIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * popupOptions set the page content and the navigation bar. configuration sets sizing, timeout,
 * dimming and closing rules. schemeList and dataCallback report matching URLs, and callback
 * receives the final result of dismiss.
 */
class GamebasePopupWebView(
    private var activity: Activity,
    private val popupOptions: WebViewOptions,
    private val configuration: WebViewPopupConfiguration,
    internal var callback: GamebaseCallback?,
    private val schemeList: List<String>,
    private val dataCallback: GamebaseDataCallback<String>?
) {
    /**
     * Hooks a host can supply through configuration.webViewListener. Every call site uses
     * listener?, so a missing listener just skips these hooks. A null result from
     * calculatePopupSize falls back to the configuration's sizing rule.
     */
    interface WebViewListener {
        /**
         * WebViewBaseClient의 onPageStarted에서 호출되는 함수.
         */
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        /**
         * WebViewBaseClient의 onPageFinished에서 호출되는 함수.
         */
        fun onPageFinished(view: WebView?, url: String?)
        /**
         * WebView orientation 변경 시 알리는 callback 함수.
         * 이 함수에서 orientation 정보와 view를 받아서 처리함.
         */
        fun onOrientationChanged(view: WebView?, orientation: Int)
        /**
         * WebView size 계산 시에 사용자가 게임 컨텐츠에 맞게 계산 후 결과를 반환하는 함수.
         * 사이즈 단위는 dp
         */
        fun calculatePopupSize(parentView: View?, popupView: View?): Pair<Int, Int>?

        /**
         * shouldOverrideUrlLoading에서 호출됨.
         * true를 반환하면 WebView의 URL 로딩을 가로챔.
         */
        fun onShouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
    }

    // 팝업 형태의 웹뷰
    private var popupRootLayout: LinearLayout? = null

    // 팝업 타이머
    private var timeoutJob: Job? = null

    /**
     * Title from the options. When it is non-empty, updateTitle shows it in place of page titles.
     */
    private var customTitle: String? = null
    /**
     * The URL first loaded. Nothing here changes it after createWebView, so the error handlers,
     * which compare the failing URL with it, close the popup only when that first page fails.
     */
    private var currentUrl: String? = null
    /**
     * Ten seconds after the built-in timeout job starts, the popup is dismissed if it is still
     * hidden. onPageStarted cancels the job before that can happen.
     */
    internal val timeoutMillis: Long = 10000
    /**
     * Last seen Configuration.orientation. hasOrientationChanged updates it, so each rotation is
     * reported to the listener exactly once.
     */
    private var orientation = 0
    private var dimmedBackgroundColor = 0
    /**
     * When true, a URL that matches schemeList also closes the web view after dataCallback has
     * received it.
     */
    private var closeWebViewOnUserScheme = true
    /**
     * isPopupHidden also reads this flag. With the bar off the popup counts as hidden even after
     * it is shown, so the timeout and load failures can still close it.
     */
    private var navigationBarVisible = true
    /**
     * The back button becomes visible only when this is true and the WebView can go back. In every
     * other case it stays invisible.
     */
    private var backButtonOnlyWhenGoBack = false
    private var actionBarHeight = 0
    /**
     * Whether an action bar was showing before the popup hid it. null means no action bar was
     * found, and dismiss then leaves the action bar alone.
     */
    private var actionBarShowing: Boolean? = null
    private var webView: WebView? = null
    private var titleView: TextView? = null
    private var backButton: View? = null
    private var closeButton: View? = null
    private var fileUploader: FileUploader? = null
    /**
     * The page's pending file chooser request. WebView expects each request to be answered, so a
     * new request first answers the old one with null.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var schemeHandler: CustomSchemeHandler? = null
    private var listener: WebViewListener? = null
    /**
     * Timeout job supplied by configuration. When present it replaces the built-in ten-second job,
     * and its body decides what happens on timeout.
     */
    private var customTimeoutJob: Job? = null
    /**
     * Full-screen dimmed layer added to the activity's content, with the popup as its child. Taps
     * on it count as touches outside the popup, and its visibility serves as the shown/hidden
     * state for isPopupHidden.
     */
    private var parentLayout = RelativeLayout(activity)

    /**
     * 알림창이 떠있는 동안 progress 표시를 위한 클래스
     */
    private val progressIndicator = ProgressIndicator()

    /**
     * Both the down and up events of BACK are consumed, but onBackPressed runs only on ACTION_UP,
     * so one press acts once. Other keys return false and go on to normal handling.
     */
    private val keyListener = View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event != null && event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                }
                return@OnKeyListener true
            }
        }
        false
    }

    /**
     * All of the setup runs in one main-thread coroutine, because it touches the action bar, the
     * window content and views.
     */
    init {
        this.customTimeoutJob = configuration.customTimeoutJob
        this.dimmedBackgroundColor = configuration.dimmedBackgroundColor
        this.listener = configuration.webViewListener
        // Recorded now so that the first global layout reports only a real change.
        this.orientation = activity.resources.configuration.orientation
        CoroutineLauncher.launch("GamebasePopupWebView.show", Dispatchers.Main) {
            // ActionBar
            try {
                // The support-library AppCompatActivity is looked up by reflection. If the class
                // is absent or the activity is not one, the thrown exception sends control to the
                // platform action bar in the catch block.
                val actionBarCompat = Class.forName("android.support.v7.app.AppCompatActivity")
                val compat = actionBarCompat.cast(activity)
                val actionBar = actionBarCompat.getDeclaredMethod("getSupportActionBar").invoke(compat)
                if (actionBar != null) {
                    val actionBarCls = Class.forName("android.support.v7.app.ActionBar")
                    val isShowing = actionBarCls.getDeclaredMethod("isShowing").invoke(actionBar) as Boolean?
                    val height = actionBarCls.getDeclaredMethod("getHeight").invoke(actionBar) as Int? ?: 0
                    // isShowing is read before hide, so dismiss knows which state to restore.
                    actionBarCls.getDeclaredMethod("hide").invoke(actionBar)
                    actionBarShowing = isShowing
                    actionBarHeight = if (isShowing == true) height else 0
                }
                else {
                    actionBarShowing = null
                    actionBarHeight = 0
                }
            } catch (exception: Exception) {
                // Platform action bar fallback. If the activity has none, showing stays null and
                // the height is 0, so dismiss restores nothing.
                val isShowing = activity.actionBar?.isShowing
                activity.actionBar?.hide()
                val height = activity.actionBar?.height ?: 0
                actionBarShowing = isShowing
                actionBarHeight = if (isShowing == true) height else 0
            }

            // This runs before the layer is added, so the layer is attached invisible. While it
            // stays invisible, isPopupHidden is true for the timeout and error paths.
            beginLoadingState()

            // 알림창 뒷배경
            parentLayout.setOnClickListener { onDismissClick() }
            parentLayout.setBackgroundColor(dimmedBackgroundColor)
            // The layer covers the whole content area on top of the activity's own views.
            activity.addContentView(parentLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The popup is inflated here but not attached. onGlobalLayout adds it once it can
            // compute a size.
            popupRootLayout = activity.layoutInflater.inflate(R.layout.activity_web_popup, null) as LinearLayout
            // The listener stays registered for the life of the layer, so every later layout pass,
            // such as one after a rotation, re-runs sizing.
            parentLayout.viewTreeObserver.apply {
                if (this.isAlive) {
                    addOnGlobalLayoutListener { onGlobalLayout() }
                }
            }
            val contentLayout = popupRootLayout !!.findViewById<ViewGroup>(R.id.layout_webview_popup)
            createWebView(contentLayout!!, popupOptions)
            // A custom job replaces the built-in delay entirely. The built-in job dismisses only
            // if the page has not been revealed within timeoutMillis.
            timeoutJob = when (customTimeoutJob) {
                null -> CoroutineLauncher.newGlobalJob {
                    delay(timeoutMillis)
                    if (isPopupHidden()) {
                        dismiss(null, false)
                    }
                }
                else -> customTimeoutJob
            }
            // start() begins a job created in the lazy state and has no effect on a job that is
            // already running.
            timeoutJob?.start()
        }
    }

    /**
     * Called from taps on the dimmed layer. With closeOnTouchOutside false such taps do nothing.
     */
    private fun onDismissClick() {
        if (configuration.closeOnTouchOutside) {
            dismiss(null, false)
        }
    }

    /**
     * Sizes the popup on every layout pass of the layer, attaches it on the first pass and reports
     * orientation changes. Setting new layout params triggers another pass, and the equal-size
     * check below ends that loop.
     */
    private fun onGlobalLayout() {
        // Computed first, because the call updates the stored orientation and every return path
        // below must report the result.
        val hasOrientationChanged = hasOrientationChanged()
        // After dismiss the root is null but the layout listener can still fire, so only the
        // orientation is reported.
        if (popupRootLayout == null) {
            notifyOrientationChange(hasOrientationChanged)
            return
        }

        val listener = this.listener
        // A non-null size from the listener takes priority and is read as dp.
        val popupSize = listener?.calculatePopupSize(parentLayout, popupRootLayout)
        // calcRule 0: 비율, 1: dp
        val (width, height) = when {
            popupSize != null ->
                Pair(activity.dpToPx(popupSize.first), activity.dpToPx(popupSize.second))
            // For example, a 1080x1920 px layer with ratios 0.9 and 0.8 gives 972x1536 under rule
            // 0. Under rule 1 at density 3, 400x600 dp is 1200x1800 px, clamped to 1080x1800. Any
            // other rule gives 0x0.
            configuration.calcRule == 0 ->
                Pair(
                    (parentLayout.width * configuration.widthRatio).roundToInt(),
                    (parentLayout.height * configuration.heightRatio).roundToInt()
                )
            configuration.calcRule == 1 ->
                Pair(
                    min(parentLayout.width, activity.dpToPx(configuration.widthDp)),
                    min(parentLayout.height, activity.dpToPx(configuration.heightDp))
                )
            else -> Pair(0, 0)
        }

        // Returning early when nothing changed stops the layout loop that new params would
        // otherwise cause.
        val oldLayout = popupRootLayout !!.layoutParams
        if (oldLayout != null) {
            if (oldLayout.width == width && oldLayout.height == height) {
                Logger.v("GamebasePopupWebView", "onGlobalLayout() : size is same. return")
                notifyOrientationChange(hasOrientationChanged)
                return
            }
        }

        Logger.v("GamebasePopupWebView", "Parent Layout size : (" + parentLayout.width + ", " + parentLayout.height + ")")
        Logger.v("GamebasePopupWebView", "density : (" + activity.applicationContext.resources.displayMetrics.density + ")")
        Logger.v("GamebasePopupWebView", "webview layout width : " + popupRootLayout !!.layoutParams?.width + " -> " + width)
        Logger.v("GamebasePopupWebView", "webview layout height : " + popupRootLayout !!.layoutParams?.height + " -> " + height)

        // Centered in the layer. The floating close button's rules are placed against this view's
        // id.
        val layout = RelativeLayout.LayoutParams(width, height)
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        popupRootLayout !!.layoutParams = layout

        // 웹뷰에 부양 닫기 버튼 추가
        var contains = false
        // Attachment check, so the popup and its floating button are added only on the first pass
        // and resizing never duplicates them.
        for (i in 0 until parentLayout.childCount) {
            if (parentLayout.getChildAt(i) == popupRootLayout) contains = true
        }
        if (!contains) {
            parentLayout.addView(popupRootLayout)
            if (configuration.floatingCloseButtonEnabled) {
                addFloatingCloseButton(activity, parentLayout, popupRootLayout, configuration)
            }
        }
        notifyOrientationChange(hasOrientationChanged)
    }

    /**
     * 팝업 웹뷰 생성
     * @param rootView
     * @param options
     */
    private fun createWebView(rootView: ViewGroup, options: WebViewOptions) {
        // Copies the options into fields and onto the views found in rootView, configures the
        // WebView, then loads the content unless the custom scheme handler claims the URL.
        CoroutineLauncher.launch("GamebasePopupWebView.onCreate()", Dispatchers.Main) {
            currentUrl = options.url
            schemeHandler = options.customSchemeHandler
            // Registered before any load, so the handler already knows the showwebview protocol
            // when the first URL is checked.
            if (schemeHandler != null) {
                registerProtocol(schemeHandler as WebProtocolHandler)
            }
            webView = rootView.findViewById(R.id.webview)
            backButton = rootView.findViewById(R.id.back_button)
            closeButton = rootView.findViewById(R.id.close_button)
            webView?.setBackgroundColor(options.backgroundColor)
            titleView = rootView.findViewById(R.id.title_view)
            val navigationBar = rootView.findViewById<View>(R.id.navigation_bar)

            customTitle = options.title
            closeWebViewOnUserScheme = options.isAutoCloseByCustomScheme
            // -1 is the not-set value for both color and height. With -1 the layout's own values
            // stay.
            val navigationBarColor = options.getNavigationBarColor(-1)
            var navigationBarHeight = options.getNavigationBarHeight(-1)
            // A hidden bar gets height 0, so the invisible bar takes up no room.
            if (!options.isNavigationBarVisible) {
                navigationBarHeight = 0
            }
            navigationBarVisible = options.isNavigationBarVisible
            backButtonOnlyWhenGoBack = options.isBackButtonVisible(true)
            val backButtonImage = options.backButtonImageResource
            val closeButtonImage = options.closeButtonImageResource
            val cutoutEnabled = options.isFullScreen
            val window = activity.window

            applyDisplayCutout(false, cutoutEnabled, window)

            if (navigationBar != null) {
                navigationBar.visibility = if (navigationBarVisible) View.VISIBLE else View.INVISIBLE
                if (navigationBarColor != -1) {
                    navigationBar.setBackgroundColor(navigationBarColor)
                }
                if (navigationBarHeight != -1) {
                    val layoutParams = navigationBar.layoutParams
                    // The height comes from the options in dp and is converted to pixels for the
                    // layout params.
                    layoutParams.height = dpToPxInt(navigationBarHeight, rootView.context)
                    navigationBar.layoutParams = layoutParams
                }
            }
            if (backButton != null) {
                // Only a non-default image replaces the picture from the layout.
                if (backButtonImage != WebViewOptions.DEFAULT_BACK_BUTTON_IMAGE) {
                    val imageView = rootView.findViewById<View>(R.id.back_button_image) as ImageView
                    imageView.setImageResource(backButtonImage)
                }
                backButton !!.setOnClickListener { v: View -> onBackButtonClick(v) }
            }
            if (closeButton != null) {
                if (closeButtonImage != WebViewOptions.DEFAULT_CLOSE_BUTTON_IMAGE) {
                    val imageView = rootView.findViewById<View>(R.id.close_button_image) as ImageView
                    imageView.setImageResource(closeButtonImage)
                }
                closeButton !!.setOnClickListener { v: View -> dismissFromClose(v) }
            }

            // null clears the title unless the options gave a custom one. The page title arrives
            // later through onReceivedTitle.
            updateTitle(null)
            updateBackButtonVisibility()
            setupWebView(webView)
            // A fixed text zoom of 100 percent stops the system font-size setting from scaling the
            // page text.
            if (options.isTextZoomFixed) {
                webView?.settings?.textZoom = 100
            }

            // 디버깅
            WebView.setWebContentsDebuggingEnabled(options.isWebContentsDebuggingEnabled)

            // Nothing loads when the URL is null, even in HTML mode. A URL the scheme handler
            // consumes is not loaded either.
            if (currentUrl != null) {
                if (!shouldHandleCustomScheme(webView, currentUrl)) {
                    val loadType = options.loadUrlMethod
                    // DEFAULT and any unrecognized method load the URL. DEFAULT_HTML loads
                    // options.htmlData with no base URL.
                    if (loadType.equals("DEFAULT", ignoreCase = true)) {
                        webView?.loadUrl(currentUrl !!)
                    } else if (loadType.equals("DEFAULT_HTML", ignoreCase = true)) {
                        webView?.loadDataWithBaseURL(null, options.htmlData, "text/html", "utf-8", null)
                    } else {
                        webView?.loadUrl(currentUrl !!)
                    }
                }
            }
            // The WebView must hold focus for the BACK key to reach keyListener.
            webView?.isFocusableInTouchMode = true
            webView?.requestFocus()
            webView?.setOnKeyListener(keyListener)
            popupRootLayout?.setOnKeyListener(keyListener)
            // onCreate end
        }
    }

    private fun onBackButtonClick(v: View) {
        onBackPressed()
    }

    private fun dismissFromClose(v: View) {
        dismiss(null, false)
    }

    /**
     * The protocol's result lambda gives focus back to the WebView, so BACK handling keeps working
     * after the protocol runs.
     */
    private fun registerProtocol(handler: WebProtocolHandler) {
        handler.setProtocol("gamebase", "showwebview", ShowWebViewProtocol(1) { webView: WebView?, e: GamebaseException? -> focusWebView(webView, e) })
    }

    /**
     * Rounds to the nearest pixel. For example, 100 dp at density 2.75 is 275 px, and 15 dp at
     * density 1.5 gives 22.5, which becomes 23.
     */
    private fun Activity.dpToPx(size: Int): Int {
        return (size * applicationContext.resources.displayMetrics.density).roundToInt()
    }

    /**
     * True while the page is loading and the layer is not yet revealed, or at all times when the
     * navigation bar is off. The timeout, load errors and SSL cancel close the popup only in this
     * state.
     */
    private fun isPopupHidden(): Boolean {
        return !navigationBarVisible || parentLayout.visibility != View.VISIBLE
    }

    /**
     * The WebView is removed from its parent before destroy, and the field is nulled so later
     * callbacks find no WebView.
     */
    private fun destroyWebView() {
        popupRootLayout?.removeView(webView)
        webView?.destroy()
        webView = null
    }

    /**
     * Creates an ImageView next to the popup inside the layer, places it with RelativeLayout rules
     * against the popup's id, and wires it to dismiss. Nothing is added if the activity or either
     * view is null.
     */
    private fun addFloatingCloseButton(
        activity: Activity?,
        parentView : RelativeLayout?,
        popupView : ViewGroup?,
        configuration: WebViewPopupConfiguration,
    ) {
        if (activity == null || parentView == null || popupView == null) return

        ImageView(activity).apply {
            val sizePx = dpToPxInt(configuration.floatingCloseButtonSizeDp, activity)
            val floatingCloseButtonParams = RelativeLayout.LayoutParams(sizePx, sizePx)
            val offsetPx = dpToPxInt(configuration.floatingCloseButtonOffsetDp, activity)
            val popupViewId = popupView.id

            // Each position names a side and then an alignment. TOP_RIGHT sits above the popup
            // with right edges aligned and the offset as its bottom margin. The margin is always
            // on the side facing the popup. CENTER_HORIZONTAL and CENTER_VERTICAL center in the
            // layer, which lines up with the popup because the popup is itself centered.
            when (configuration.floatingCloseButtonPosition) {
                WebViewPopupFloatingCloseButtonPosition.TOP_LEFT -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.ABOVE, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_LEFT, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, 0, offsetPx)
                }
                WebViewPopupFloatingCloseButtonPosition.TOP_CENTER -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.ABOVE, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, 0, offsetPx)
                }
                WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.ABOVE, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, 0, offsetPx)
                }

                WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.BELOW, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_LEFT, popupViewId)
                    floatingCloseButtonParams.setMargins(0, offsetPx, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.BELOW, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, popupViewId)
                    floatingCloseButtonParams.setMargins(0, offsetPx, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.BELOW, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, popupViewId)
                    floatingCloseButtonParams.setMargins(0, offsetPx, 0, 0)
                }

                WebViewPopupFloatingCloseButtonPosition.LEFT_TOP -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.LEFT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_TOP, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, offsetPx, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.LEFT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, offsetPx, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.LEFT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, popupViewId)
                    floatingCloseButtonParams.setMargins(0, 0, offsetPx, 0)
                }

                WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.RIGHT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_TOP, popupViewId)
                    floatingCloseButtonParams.setMargins(offsetPx, 0, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.RIGHT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, popupViewId)
                    floatingCloseButtonParams.setMargins(offsetPx, 0, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM -> {
                    floatingCloseButtonParams.addRule(RelativeLayout.RIGHT_OF, popupViewId)
                    floatingCloseButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, popupViewId)
                    floatingCloseButtonParams.setMargins(offsetPx, 0, 0, 0)
                }
            }

            layoutParams = floatingCloseButtonParams
            setImageResource(configuration.floatingCloseButtonImageResource)
            isClickable = true
            setOnClickListener { onFloatingCloseClick(it) }

            // Added after the popup, so it draws on top of the popup.
            parentView.addView(this)
        }
    }

    private fun onFloatingCloseClick(v: View) {
        dismiss(null, false)
    }

    /**
     * Acts according to popupOptions.backPressAction. Any action not listed behaves like
     * GO_BACK_OR_CLOSE.
     */
    fun onBackPressed() {
        CoroutineLauncher.launch("GamebasePopupWebView.onBackPressed()", Dispatchers.Main) {
            val webView = webView
            when (popupOptions.backPressAction) {
                BackPressAction.IGNORE -> {
                    Logger.d("GamebasePopupWebView", "onBackPressed() -> ignore Back Key")
                }
                BackPressAction.GO_BACK_OR_CLOSE -> {
                    goBackOrDismiss(webView)
                }
                BackPressAction.ALWAYS_CLOSE -> {
                    Logger.d("GamebasePopupWebView", "onBackPressed() -> dismiss()")
                    dismiss(null, false)
                }
                else -> goBackOrDismiss(webView)
            }
        }
    }

    /**
     * Going back in history takes priority over closing. stopLoading ends any load in progress
     * before goBack runs.
     */
    private fun goBackOrDismiss(webView: WebView?) {
        if (webView != null && webView.canGoBack()) {
            Logger.d("GamebasePopupWebView", "onBackPressed() -> canGoBack()")
            webView.stopLoading()
            webView.goBack()
        } else {
            Logger.d("GamebasePopupWebView", "onBackPressed() -> dismiss()")
            dismiss(null, false)
        }
    }

    /**
     * Called at creation, on history updates and when a page finishes, because canGoBack changes
     * with navigation.
     */
    private fun updateBackButtonVisibility() {
        val backButton = backButton
        var visibility = View.INVISIBLE
        if (backButton != null) {
            if (backButtonOnlyWhenGoBack) {
                if (webView != null && webView !!.canGoBack()) {
                    visibility = View.VISIBLE
                }
            }
            backButton.visibility = visibility
        }
    }

    /**
     * Compares the current value with the stored one and stores the new one. A turn from portrait
     * to landscape returns true once, and the next layout pass returns false.
     */
    private fun hasOrientationChanged(): Boolean {
        val newOrientation = activity.resources.configuration.orientation
        val changed = newOrientation != orientation
        if (changed) {
            orientation = newOrientation
        }
        return changed
    }

    private fun notifyOrientationChange(hasOrientationChanged: Boolean) {
        if (hasOrientationChanged) listener?.onOrientationChanged(webView, orientation)
    }

    /**
     * Tears down the popup and reports the result, where exception is null for a plain close.
     * isRequested true skips the static closeWebView call that every other path makes after
     * cleanup.
     */
    fun dismiss(exception: GamebaseException?, isRequested: Boolean = false) {
        // Cancelled first, so the timeout cannot start a second dismiss while this one is running.
        if (timeoutJob?.isActive == true) {
            timeoutJob?.cancel()
        }

        CoroutineLauncher.launch("GamebasePopupWebView.dismiss", Dispatchers.Main) {
            // 앱의 상태 복구
            val showing = actionBarShowing
            // null means no action bar state was recorded, so nothing is restored.
            if (showing != null) {
                try {
                    // Same reflective lookup as in init, with the platform action bar as the
                    // fallback when it throws.
                    val actionBarCompat = Class.forName("android.support.v7.app.AppCompatActivity")
                    val compat = actionBarCompat.cast(activity)
                    val actionBar = actionBarCompat.getDeclaredMethod("getSupportActionBar").invoke(compat)
                    val actionBarCls = Class.forName("android.support.v7.app.ActionBar")
                    if (showing) {
                        if (actionBar != null) actionBarCls.getDeclaredMethod("show").invoke(actionBar)
                    } else if (actionBar != null) {
                        actionBarCls.getDeclaredMethod("hide").invoke(actionBar)
                    }
                } catch (e: Exception) {
                    if (showing) activity.actionBar?.show() else activity.actionBar?.hide()
                }
            }

            // 상태 초기화
            actionBarShowing = null
            // The views are detached before popupRootLayout is nulled, because detachViews needs
            // that reference to remove the view from its parents.
            detachViews()
            popupRootLayout = null

            if (configuration.showProgressOnLoading) {
                progressIndicator.hide()
            }

            // callback is nulled after its single call, so repeated dismisses report only once.
            runOnUiThread {
                callback?.onCallback(exception)
                callback = null
            }
            if (!isRequested) {
                WebViewStaticApi.closeWebView(activity)
            }
        }
        // Runs right away rather than inside the coroutine, so the uploader is told before the
        // teardown finishes.
        fileUploader?.onDismiss(activity)
    }

    /**
     * Removes the popup from the layer and then the layer from the activity's content. The
     * ViewManager cast covers whatever parent addContentView used.
     */
    private fun detachViews() {
        destroyWebView()
        parentLayout.removeView(popupRootLayout)
        (parentLayout.parent as ViewManager?)?.apply {
            removeView(popupRootLayout)
            removeView(parentLayout)
        }
    }

    private fun focusWebView(webView: WebView?, e: GamebaseException?) {
        webView?.isFocusableInTouchMode = true
        webView?.requestFocus()
    }

    /**
     * Attaches the two inner clients and the settings the popup pages rely on: JavaScript, DOM
     * storage, file and content access, multiple windows, mixed content in compatibility mode, and
     * cookies including third-party ones.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView?) {
        if (webView == null) {
            return
        }

        webView.webViewClient = WebViewBaseClient()
        webView.webChromeClient = WebViewChromeClient()
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // useWideViewPort follows the page's viewport tag. With loadWithOverviewMode off, the page
        // is not zoomed out to fit the width.
        webSettings.loadWithOverviewMode = false
        webSettings.useWideViewPort = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.setSupportMultipleWindows(true)
        // Mixed content mode and third-party cookies are API 21 settings, so they are applied only
        // from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
    }

    fun setFileUploader(fileUploader: FileUploader?) {
        this.fileUploader = fileUploader
    }

    fun processUserScheme(url: String?) {
        if (dataCallback == null || schemeList.isEmpty() || url.isNullOrEmpty()) {
            return
        }
        for (targetUrl in schemeList) {
            if (url.lowercase().startsWith(targetUrl.lowercase())) {
                // Posted to the UI thread. The close happens after the callback, so the receiver
                // gets the URL first.
                runOnUiThread {
                    dataCallback.onCallback(url, null)
                    if (closeWebViewOnUserScheme) {
                        Gamebase.WebView.closeWebView(activity)
                    }
                }
                break
            }
        }
    }

    /**
     * Returns true only when a custom scheme handler exists and claims the URL. Without a handler
     * every URL loads normally.
     */
    fun shouldHandleCustomScheme(webView: WebView?, url: String?): Boolean {
        Logger.d("GamebasePopupWebView", "shouldOverrideUrlLoading($url)")
        return when (schemeHandler != null) {
            true -> {schemeHandler!!.shouldHandleCustomScheme(activity, webView, url)}
            else -> {false}
        }
    }

    private fun clearFileChooserCallback() {
        setFileChooserCallback(null)
    }

    fun getFileUploader(): FileUploader? {
        return fileUploader
    }

    fun getFileChooserCallback(): ValueCallback<Array<Uri>>? {
        return fileChooserCallback
    }

    fun setFileChooserCallback(fileChooserCallback: ValueCallback<Array<Uri>>?) {
        this.fileChooserCallback = fileChooserCallback
    }

    /**
     * Close path for when closing was already requested from outside, so dismiss does not call
     * closeWebView again.
     */
    fun dismissRequested() {
        dismiss(null, true)
    }

    /**
     * Forwards page events to the listener, decides which URLs to intercept, and turns failures of
     * the first URL into a dismiss with an error.
     */
    inner class WebViewBaseClient : WebViewClient() {
        /**
         * Set in onPageStarted and used only to log how long the page took to load.
         */
        private var pageStartTime: Long = 0

        /**
         * Maps a WebViewClient error constant to its name and a fixed text, then adds the code and
         * WebView's own description. For example: "ERROR_HOST_LOOKUP(-2) : Server or proxy
         * hostname lookup failed(net::ERR_NAME_NOT_RESOLVED)". Codes not listed use
         * ERROR_NOT_DEFINED.
         */
        private fun errorMessage(errorCode: Int, errorDesc: String): String {
            val info = when (errorCode) {
                ERROR_AUTHENTICATION -> Pair("ERROR_AUTHENTICATION", "User authentication failed on server")
                ERROR_BAD_URL -> Pair("ERROR_BAD_URL", "Malformed URL")
                ERROR_CONNECT -> Pair("ERROR_CONNECT", "Failed to connect to the server")
                ERROR_FAILED_SSL_HANDSHAKE -> Pair("ERROR_FAILED_SSL_HANDSHAKE", "Failed to perform SSL handshake")
                ERROR_FILE -> Pair("ERROR_FILE", "Generic file error")
                ERROR_FILE_NOT_FOUND -> Pair("ERROR_FILE_NOT_FOUND", "File not found")
                ERROR_HOST_LOOKUP -> Pair("ERROR_HOST_LOOKUP", "Server or proxy hostname lookup failed")
                ERROR_IO -> Pair("ERROR_IO", "Failed to read or write to the server")
                ERROR_PROXY_AUTHENTICATION -> Pair("ERROR_PROXY_AUTHENTICATION", "User authentication failed on proxy")
                ERROR_REDIRECT_LOOP -> Pair("ERROR_REDIRECT_LOOP", "Too many redirects")
                ERROR_TIMEOUT -> Pair("ERROR_TIMEOUT", "Connection timed out")
                ERROR_UNKNOWN -> Pair("ERROR_UNKNOWN", "Generic error")
                ERROR_UNSUPPORTED_AUTH_SCHEME -> Pair("ERROR_UNSUPPORTED_AUTH_SCHEME", "Unsupported authentication scheme (not basic or digest)")
                ERROR_UNSUPPORTED_SCHEME -> Pair("ERROR_UNSUPPORTED_SCHEME", "Unsupported URI scheme")
                ERROR_TOO_MANY_REQUESTS -> Pair("ERROR_TOO_MANY_REQUESTS", "Too many requests during this load")
                ERROR_UNSAFE_RESOURCE -> Pair("ERROR_UNSAFE_RESOURCE", "Resource load was canceled by Safe Browsing")
                else -> Pair("ERROR_NOT_DEFINED", "Not defined in WebViewClient.java")
            }
            return "${info.first}($errorCode) : ${info.second}($errorDesc)"
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            Logger.v("GamebasePopupWebView", "doUpdateVisitedHistory : $url")
            updateBackButtonVisibility()
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Every finished page tries to reveal the popup, but the reveal itself waits until
         * progress reaches 100.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            Logger.d("GamebasePopupWebView", "onPageFinished($url)")

            val pageLoadTime = System.currentTimeMillis() - pageStartTime
            Logger.d("GamebasePopupWebView", "Page loading time: ${pageLoadTime}ms")
            updateBackButtonVisibility()

            // 여기서 .onPageFinished를 전달.
            listener?.onPageFinished(view, url)
            CoroutineLauncher.launch("GamebasePopupWebView.show", Dispatchers.Main) {
                showWhenProgressComplete()
            }
        }

        /**
         * Because the timeout is cancelled here, once any page starts loading the timeout can no
         * longer close the popup. This applies to a custom job too, since timeoutJob then refers
         * to it.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d("GamebasePopupWebView", "onPageStarted($url)")
            timeoutJob?.cancel()
            pageStartTime = System.currentTimeMillis()

            // 여기서 .onPageStarted를 전달
            listener?.onPageStarted(view, url, favicon)
            super.onPageStarted(view, url, favicon)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            Logger.w("GamebasePopupWebView", "onReceivedClientCertRequest : $request")
            super.onReceivedClientCertRequest(view, request)
        }

        /**
         * From API 23 this overload handles errors: handleLoadError receives a reload action. If
         * the popup is still hidden and the failing URL is the first one, dismiss reports the
         * error. Failures of other URLs, such as subresources, never close it.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var errorLog = ""
                if (request != null) {
                    errorLog += "\nURL : ${request.url}"
                }
                if (error != null) {
                    errorLog += "\nErrorCode : ${error.errorCode}"
                    errorLog += "\nDescription : ${error.description}"
                }
                Logger.d("GamebasePopupWebView", "onReceivedError > $errorLog")
                handleLoadError(request?.url?.toString(), error?.errorCode ?: -1, { view?.reload() })
            }
            super.onReceivedError(view, request, error)
            if (isPopupHidden() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // request?.url.toString() gives the text "null" when there is no request, so a
                // real URL cannot match it.
                if (currentUrl == request?.url.toString()) {
                    val errorCode = error?.errorCode ?: -1
                    val gamebaseException =
                        GamebaseException("WebViewBaseClient.onReceivedError", errorCode, errorMessage(errorCode, error?.description.toString()))
                    val e = GamebaseError.newError("com.pridalio.android.gamebase.webview.GamebasePopupWebView", 7003, gamebaseException)
                    dismiss(e, false)
                }
            }
        }

        /**
         * Closes on an HTTP error for the first URL while the popup is hidden, or at any time when
         * closeOnHttpError is set. The status code becomes the error code, or -1 when there is no
         * response.
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val message = StringBuilder()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request?.url != null) {
                    message.append("url : ").append(request.url.toString())
                }
                if (errorResponse != null) {
                    message.append(", ").append("http status code : ").append(errorResponse.statusCode)
                }
            }
            Logger.d("GamebasePopupWebView", "onReceivedHttpError($message)")
            super.onReceivedHttpError(view, request, errorResponse)
            if (isPopupHidden() || configuration.closeOnHttpError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (currentUrl == request?.url?.toString()) {
                        val gamebaseException = GamebaseException("WebViewBaseClient.onReceivedHttpError", errorResponse?.statusCode ?: -1, errorResponse.toString())
                        val e = GamebaseError.newError("com.pridalio.android.gamebase.webview.GamebasePopupWebView", 7003, gamebaseException)
                        dismiss(e, false)
                    }
                }
            }
        }


        /**
         * Logs the error and asks the user through a dialog. The decision is made in onSslProceed
         * or onSslErrorDialogCancel.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            val message = StringBuilder()
            if (error != null) {
                message.append("url : ").append(error.url)
                message.append(", ssl error : ").append(error.toString())
            }
            Logger.d("GamebasePopupWebView", "onReceivedSslError($message)")

            showSslErrorDialog(handler, error)
        }


        /**
         * The renderer process is gone, so the crash is reported and the popup is dismissed with
         * an error. Returning true tells WebView the app has handled it; returning false would let
         * the app process be killed.
         */
        @TargetApi(Build.VERSION_CODES.O)
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
            Logger.w("GamebasePopupWebView", "Popup WebView closed due to unexpected native crash")
            val internalReport = GamebaseCore.getInstance().getInternalReport()
            internalReport?.reportNativeForceClose(view?.url, buildCrashInfo(view, detail))

            val e: GamebaseException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7999,
                    "Popup WebView closed due to unexpected native crash")
            dismiss(e, false)
            return true
        }

        /**
         * Checks run in this order: report user schemes, let the listener intercept, then the
         * custom scheme handler. Any URL left over loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // This overload acts only from API 21, and the String overload acts only below API 24.
            // When super here falls back to the String overload on newer platforms, the checks do
            // not run twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var url = ""
                if (request != null && request.url != null) {
                    url = request.url.toString()
                }
                Logger.d("GamebasePopupWebView", "shouldOverrideUrlLoading($url)")
                processUserScheme(url)

                // listener가 true를 반환하면 로딩을 가로챔
                listener?.let {
                    if(it.onShouldOverrideUrlLoading(view, url)) {
                        return true
                    }
                }

                if (shouldHandleCustomScheme(view, url)) {
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("OverridingDeprecatedMember")
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Below API 24 the platform calls this overload directly. From API 24 it is reached
            // only through the request overload's super call and then adds nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.d("GamebasePopupWebView", "shouldOverrideUrlLoading($url)")
                processUserScheme(url)

                // listener가 true를 반환하면 로딩을 가로챔
                listener?.let {
                    if(it.onShouldOverrideUrlLoading(view, url)) {
                        return true
                    }
                }

                if (shouldHandleCustomScheme(view, url)) {
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        // Below M
        @Suppress("OverridingDeprecatedMember")
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // Below M, a null description or URL becomes the text "null" for logging and for the
            // error message.
            var description1 = description
            var failingUrl1 = failingUrl
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (description1 == null) {
                    description1 = "null"
                }
                if (failingUrl1 == null) {
                    failingUrl1 = "null"
                }
                Logger.d("GamebasePopupWebView", "onReceivedError($errorCode, $description1, $failingUrl1)")
                handleLoadError(failingUrl1, errorCode, { view?.reload() })
            }
            super.onReceivedError(view, errorCode, description1, failingUrl1)
            if (isPopupHidden() && currentUrl == failingUrl1) {
                val gamebaseException = GamebaseException("WebViewBaseClient.onReceivedError", errorCode, errorMessage(errorCode, description1.toString()))
                val e = GamebaseError.newError("com.pridalio.android.gamebase.webview.GamebasePopupWebView", 7003, gamebaseException)
                dismiss(e, false)
            }
        }

    }


    /**
     * Handles file chooser requests and page titles.
     */
    inner class WebViewChromeClient : WebChromeClient() {
        /**
         * Stores the page's request and passes it to a new FileUploader. Returns false before API
         * 21 or when no chooser activity exists.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            Logger.d("GamebasePopupWebView", "onShowFileChooser()")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false
            }
            // Double check that we don't have any existing callbacks
            if (getFileChooserCallback() != null) {
                // The previous request is answered with null, which WebView treats as cancelled,
                // before the new one is stored.
                getFileChooserCallback()?.onReceiveValue(null)
                setFileChooserCallback(null)
            }
            setFileChooserCallback(filePathCallback)

            if (fileChooserParams != null) {
                val acceptTypeList = fileChooserParams.acceptTypes
                Logger.d("GamebasePopupWebView", "acceptType: ")
                for (acceptType in acceptTypeList) {
                    Logger.d("GamebasePopupWebView", acceptType)
                }
                Logger.d("GamebasePopupWebView", "Title: " + fileChooserParams.title)
                Logger.d("GamebasePopupWebView", "Mode: " + fileChooserParams.mode)
                Logger.d("GamebasePopupWebView", "captureEnabled: " + fileChooserParams.isCaptureEnabled)
                Logger.d("GamebasePopupWebView", "FilenameHint: " + fileChooserParams.filenameHint)
            }
            fileChooserParams?.createIntent()
            try {
                // A new uploader is built for each request. Its action callback clears the stored
                // chooser callback, and the permission lambda shows a dialog for a URL.
                setFileUploader(FileUploaderFactory.createUploader(activity, fileChooserParams, WebViewActivity.ActionCallback { clearFileChooserCallback() }) { url -> showPermissionDialog(activity, url) })
                getFileUploader()?.upload(activity, filePathCallback, fileChooserParams)
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle the chooser, the request is dropped and the user
                // sees a toast. Returning false hands the cancellation back to WebView.
                setFileChooserCallback(null)
                e.printStackTrace()
                Logger.w("GamebasePopupWebView", "Exception while opening file chooser activity : " + e.message)
                SimpleToast.showToast(activity.applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG)
                return false
            }
            // true tells WebView that the uploader will answer filePathCallback.
            return true
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            updateTitle(title)
        }
    }

    /**
     * The host activity forwards its results here. requestCode selects permission or file chooser
     * handling, and any other code is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d("GamebasePopupWebView", "onActivityResult($requestCode, $resultCode, ${intent?.toString() ?: "null)"}")
        when (requestCode) {
            // 권한 요청 결과
            10 -> {
                // Missing extras become empty arrays, so the uploader always receives non-null
                // arrays.
                val permissions = intent?.getStringArrayExtra("permissions") ?: arrayOf()
                val grantResults = intent?.getIntArrayExtra("grantResults") ?: intArrayOf()
                getFileUploader()?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
            }
            // 파일 선택 결과
            38601 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
                val fileChooserCallback = getFileChooserCallback()
                // With no pending request there is nothing to answer, so the result is dropped.
                if (fileChooserCallback != null) {
                    getFileUploader()?.onActivityResult(requestCode, resultCode, intent, fileChooserCallback)
                }
            }
            38602 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
                val fileChooserCallback = getFileChooserCallback()
                if (fileChooserCallback != null) {
                    getFileUploader()?.onActivityResult(requestCode, resultCode, intent, fileChooserCallback)
                }
            }
        }
    }

    /**
     * Continuing lets the load go on despite the certificate error.
     */
    private fun onSslProceed(handler: SslErrorHandler?, di: DialogInterface, i: Int) {
        handler?.proceed()
    }

    /**
     * Shows a dialog with localized texts. Continue proceeds with the load, and the negative
     * button goes to onSslErrorDialogCancel.
     */
    fun showSslErrorDialog(handler: SslErrorHandler?, e: SslError?) {
        val language = GamebaseSystemInfo.getInstance().getGamebaseLanguage()
        SimpleAlertDialog.show(
            activity, R.style.GamebaseTheme_Dialog, language.getLocalizedStringValue("ssl_error_popup_title"), language.getLocalizedStringValue("ssl_error_popup_message"), language.getLocalizedStringValue("common_continue_button"),
            { di: DialogInterface, i: Int -> onSslProceed(handler, di, i) },
            language.getLocalizedStringValue("common_negative_button"),
            { di: DialogInterface, i: Int -> onSslErrorDialogCancel(e, di, i) },
            null,
            false
        )
    }

    /**
     * Closes only when the popup is still hidden and the SSL error belongs to the first URL.
     * Otherwise cancelling just closes the dialog and the popup stays.
     */
    private fun onSslErrorDialogCancel(e: SslError?, di: DialogInterface, i: Int) {
        if (!isPopupHidden()) {
            return
        }
        if (currentUrl == e?.url) {
            dismiss(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7003,
                    GamebaseException("WebViewBaseClient.onReceivedSslError", -1, "SSL_ERROR : $e")
                ), false
            )
        }
    }

    /**
     * Reveals the layer with a 200 ms fade once the WebView reports full progress. It does nothing
     * when the layer is already visible or progress is below 100; in that case a later
     * onPageFinished tries again.
     */
    internal fun showWhenProgressComplete() {
        if (parentLayout.visibility == View.VISIBLE) {
            return
        }
        if (webView != null) {
            val progress = webView !!.progress
            Logger.d("GamebasePopupWebView", "progress : $progress")

            if (progress >= 100) {
                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.duration = 200
                parentLayout.visibility = View.VISIBLE
                parentLayout.animation = fadeIn
                if (configuration.showProgressOnLoading) {
                    progressIndicator.hide()
                }
            }
        }
    }

    /**
     * The progress indicator appears only when showProgressOnLoading is set. It is hidden again on
     * reveal or on dismiss.
     */
    private fun beginLoadingState() {
        parentLayout.visibility = View.INVISIBLE
        if (configuration.showProgressOnLoading) {
            progressIndicator.show(activity, true, true, 2000)
        }
    }

    /**
     * A non-empty custom title always wins. Otherwise the page title is shown, or the text is
     * cleared when the title is null.
     */
    private fun updateTitle(title: String?) {
        if (titleView != null) {
            if (TextUtils.isEmpty(customTitle)) {
                titleView !!.text = title
            } else {
                titleView !!.text = customTitle
            }
        }
    }


}

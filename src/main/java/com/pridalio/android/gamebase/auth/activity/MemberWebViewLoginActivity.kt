/*
 * Hosts a WebView that loads the login URL given in the starting intent and waits for a navigation
 * to the service callback URL. When one arrives, its session, token and code query parameters are
 * returned as a RESULT_OK intent. Missing session and token, an empty login URL, or a load error
 * on the login URL itself ends with RESULT_FIRST_USER and a JSON error. The close button or back
 * press ends with RESULT_CANCELED. Every exit goes through finishWithResult, which hides the
 * loading indicator shown in onCreate; title text and colors come from optional intent extras.
 */
package com.pridalio.android.gamebase.auth.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import loading.LoadingIndicator
import java.net.URI

public open class MemberWebViewLoginActivity : Activity() {
    /**
     * The URL from the "url" extra. Failing URLs are compared with it exactly to decide whether a
     * load error ends the login, and it is returned as loginUrl on cancel and error.
     */
    private var loginUrl: String? = null
    /**
     * The prefix that marks the end of login. While it is null, no navigation is intercepted.
     */
    private var serviceCallbackUrl: String? = null

    /**
     * Created and shown in onCreate. It is hidden when any page finishes and again before the
     * activity finishes.
     */
    private var webHelper: LoadingIndicator? = null

    /**
     * Subclass hook for supplying a different loading indicator.
     */
    public open fun createWebHelper(): LoadingIndicator {
        return LoadingIndicator()
    }

    /**
     * JavaScript and DOM storage are turned on for the login page. The page gets a wide viewport
     * but is not zoomed out to fit the screen.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView) {
        webView.webViewClient = LoginWebViewClient()
        webView.webChromeClient = LoginWebChromeClient()

        val settings = webView.settings

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = true
    }

    private fun emptyHook() {
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_member_webview_login)

        loginUrl = intent.getStringExtra("url")

        val navigationBar = requireViewById<RelativeLayout>(R.id.navigation_bar)
        // Color extras must be strings that Color.parseColor accepts; otherwise it throws
        // IllegalArgumentException and onCreate fails.
        if (intent.hasExtra("titleBgColor")) {
            navigationBar.setBackgroundColor(Color.parseColor(intent.getStringExtra("titleBgColor")))
        }

        val titleView = requireViewById<TextView>(R.id.title_view).apply {
            text = intent.getStringExtra("title")
            if (intent.hasExtra("titleTextColor")) {
                setTextColor(Color.parseColor(intent.getStringExtra("titleTextColor")))
            }
        }

        // Closing ends as canceled. It carries loginUrl when that is non-empty, and no data intent
        // otherwise.
        requireViewById<View>(R.id.close_button).setOnClickListener {
            finishCanceled(buildResultIntent(loginUrl, KEY_LOGIN_URL))
        }

        requireViewById<ImageView>(R.id.close_button_image).apply {
            // Subclasses choose the icon through getCloseButtonIcon.
            setBackgroundResource(getCloseButtonIcon())
        }

        // The indicator is shown before loading starts and is hidden by onPageFinished or on
        // finish.
        val webView = requireViewById<WebView>(R.id.webview).apply {
            emptyHook()
            setupWebView(this)
            webHelper = createWebHelper()
            webHelper?.show(this@MemberWebViewLoginActivity)
        }

        // Read before loadUrl is called, so the client can compare against it from the first
        // navigation onward.
        serviceCallbackUrl = intent.getStringExtra("serviceCallbackUrl")
        Logger.i(TAG, "Login URL: $loginUrl")
        Logger.i(TAG, "Service Callback URL: $serviceCallbackUrl")

        if (!loginUrl.isNullOrEmpty()) {
            webView.loadUrl(loginUrl!!)
        } else {
            // There is nothing to load, so the activity ends at once with an error result.
            finishWithError(GamebaseException(DOMAIN, -1, "'url' is empty"))
        }
    }

    /**
     * Back acts like the close button and does not step back through the WebView history.
     */
    public override fun onBackPressed() {
        finishCanceled(buildResultIntent(loginUrl, KEY_LOGIN_URL))
    }

    public open fun getCloseButtonIcon(): Int {
        return R.drawable.gamebase_webview_browser_close_button
    }

    /**
     * Returns null unless both the URL and the key are non-empty; in that case the caller receives
     * no data intent.
     */
    private fun buildResultIntent(redirectUrl: String?, key: String): Intent? {
        if (!(redirectUrl.isNullOrEmpty() || key.isNullOrEmpty())) {
            return Intent().putExtra(key, redirectUrl)
        }

        return null
    }

    /**
     * Hides the indicator before setting the result and finishing.
     */
    private fun finishWithResult(resultCode: Int, data: Intent?) {
        webHelper?.hide()

        setResult(resultCode, data)
        finish()
    }

    private fun finishCanceled(data: Intent?) {
        finishWithResult(Activity.RESULT_CANCELED, data)
    }
    /**
     * RESULT_FIRST_USER reaches the caller's catch-all failure branch, which reads
     * KEY_ERROR_JSON_STRING and KEY_LOGIN_URL.
     */
    private fun finishWithError(error: GamebaseException) {
        val intent = Intent().apply {
            putExtra(KEY_ERROR_JSON_STRING, error.toJsonString())
            loginUrl?.let {
                putExtra(KEY_LOGIN_URL, it)
            }
        }
        finishWithResult(Activity.RESULT_FIRST_USER, intent)
    }

    /**
     * Only non-null values become extras, under the names the caller reads back. Their values are
     * logged masked.
     */
    private fun finishWithTokens(authSession: String?, accessToken: String?, authCode: String?) {
        val intent = Intent().apply {
            authSession?.let {
                Logger.v(TAG, "'Member WebView Login' one-time session : (masked)")
                putExtra("authSession", it)
            }

            accessToken?.let {
                Logger.v(TAG, "'Member WebView Login' access token : (masked)")
                putExtra("accessToken", it)
            }

            authCode?.let {
                Logger.v(TAG, "'Member WebView Login' auth code : (masked)")
                putExtra("authCode", it)
            }
        }
        finishWithResult(Activity.RESULT_OK, intent)
    }

    private fun handleResultUrl(redirectUrl: String) {
        // Only the part before '?' is logged, so the tokens in the query stay out of the log.
        Logger.v(TAG, "Login Result : ${redirectUrl.substringBefore('?')}")

        // A callback URL without a query has no parameters. A pair splits at its first '=' only,
        // so "a=b=" keeps "b=", and "a" alone has an empty value. Values are not URL-decoded here
        // beyond what URI.query does.
        val paramList: List<Pair<String, String>> =
                URI(redirectUrl).query.orEmpty().split("&").map { param ->
                    val keyValue = param.split("=", limit = 2)
                    return@map Pair(keyValue[0], keyValue.getOrElse(1) { "" })
                }

        // The first match wins for repeated keys. For example, "...?session=s1&code=c1" gives
        // session s1, no token and code c1, so finishWithTokens runs.
        val authSession = paramList.firstOrNull { it.first == "session" }?.second
        val accessToken = paramList.firstOrNull { it.first == "token" }?.second
        val authCode = paramList.firstOrNull { it.first == "code" }?.second

        // A code without a session or token ends as an error, and an empty value such as
        // "session=" counts as missing.
        if (authSession.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
            finishWithError(GamebaseException(DOMAIN, -1,
                    "'Member WebView Login' one-time session or access token or one-time auth code is not exist.")
            )
            return
        }
        finishWithTokens(authSession, accessToken, authCode)
    }

    /**
     * Intercepts navigations to the callback URL, hides the indicator when pages finish, and turns
     * load errors on the login URL into an error result.
     */
    inner class LoginWebViewClient : WebViewClient() {
        public override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // The system calls this overload from API 24 on. Returning true keeps the WebView from
            // loading the callback URL after it has been handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val requestUrl = request.url.toString()
                Logger.d(TAG, "shouldOverrideUrlLoading($requestUrl)")

                val serviceCallbackUrl = this@MemberWebViewLoginActivity.serviceCallbackUrl
                if (serviceCallbackUrl != null && matchesCallback(requestUrl, serviceCallbackUrl)) {
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Below API 24 the system calls this string overload instead, so the version check
            // keeps each navigation from being handled twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.d(TAG, "shouldOverrideUrlLoading($url)")

                val serviceCallbackUrl = this@MemberWebViewLoginActivity.serviceCallbackUrl
                if (serviceCallbackUrl != null && matchesCallback(url, serviceCallbackUrl)) {
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        private fun matchesCallback(url: String, serviceCallbackUrl: String): Boolean {
            // This is a case-insensitive prefix match. A match parses the URL and finishes the
            // activity through handleResultUrl.
            if (url.startsWith(serviceCallbackUrl, true)) {
                handleResultUrl(url)
                return true
            }
            return false
        }

        public override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")

            super.onPageStarted(view, url, favicon)
        }

        public override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")

            // Any finished page, not only the login page, hides the indicator.
            webHelper?.hide()

            super.onPageFinished(view, url)
        }

        public override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Reports from API 23 on, while the deprecated overload covers earlier versions, so
            // each error is reported once. A null description becomes the text "null".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                reportWebError(error?.errorCode ?: -1, error?.description.toString(), request?.url.toString())
            }
        }

        @Suppress("DEPRECATION")
        public override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // A null failing URL becomes the text "null", which never equals loginUrl, so such
                // an error is only logged.
                reportWebError(errorCode, description, failingUrl.toString())
            }
        }

        private fun reportWebError(errorCode: Int, errorDescription: String?, failingUrl: String) {
            // The error codes are WebViewClient constants inherited by this class. For example,
            // ERROR_TIMEOUT with description d gives "[ERROR_TIMEOUT(-8)] Connection timed
            // out(d)".
            var errorMessage = when (errorCode) {
                ERROR_UNSAFE_RESOURCE -> {
                    "[ERROR_UNSAFE_RESOURCE($errorCode)] Resource load was canceled by Safe Browsing"
                }
                ERROR_TOO_MANY_REQUESTS -> {
                    "[ERROR_TOO_MANY_REQUESTS($errorCode)] Too many requests during this load"
                }
                ERROR_FILE_NOT_FOUND -> {
                    "[ERROR_FILE_NOT_FOUND($errorCode)] File not found"
                }
                ERROR_FILE -> {
                    "[ERROR_FILE($errorCode)] Generic file error"
                }
                ERROR_BAD_URL -> {
                    "[ERROR_BAD_URL($errorCode)] Malformed URL"
                }
                ERROR_FAILED_SSL_HANDSHAKE -> {
                    "[ERROR_FAILED_SSL_HANDSHAKE($errorCode)] Failed to perform SSL handshake"
                }
                ERROR_UNSUPPORTED_SCHEME -> {
                    "[ERROR_UNSUPPORTED_SCHEME($errorCode)] Unsupported URI scheme"
                }
                ERROR_REDIRECT_LOOP -> {
                    "[ERROR_REDIRECT_LOOP($errorCode)] Too many redirects"
                }
                ERROR_TIMEOUT -> {
                    "[ERROR_TIMEOUT($errorCode)] Connection timed out"
                }
                ERROR_IO -> {
                    "[ERROR_IO($errorCode)] Failed to read or write to the server"
                }
                ERROR_CONNECT -> {
                    "[ERROR_CONNECT($errorCode)] Failed to connect to the server"
                }
                ERROR_PROXY_AUTHENTICATION -> {
                    "[ERROR_PROXY_AUTHENTICATION($errorCode)] User authentication failed on proxy"
                }
                ERROR_AUTHENTICATION -> {
                    "[ERROR_AUTHENTICATION($errorCode)] User authentication failed on server"
                }
                ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    "[ERROR_UNSUPPORTED_AUTH_SCHEME($errorCode)] Unsupported authentication scheme (not basic or digest)"
                }
                ERROR_HOST_LOOKUP -> {
                    "[ERROR_HOST_LOOKUP($errorCode)] Server or proxy hostname lookup failed"
                }
                ERROR_UNKNOWN -> {
                    "[ERROR_UNKNOWN($errorCode)] Generic error"
                }
                else -> {
                    "[ERROR_NOT_DEFINED($errorCode)] Not defined in WebViewClient.java"
                }
            }

            errorMessage += "($errorDescription)"

            Logger.d(TAG, "onReceivedError($failingUrl): $errorMessage")

            // Only a failure of the exact login URL ends the login. Failures of sub-resources or
            // later pages are only logged.
            if (failingUrl == loginUrl) {
                finishWithError(GamebaseException(DOMAIN, errorCode, errorMessage))
            }
        }
    }

    /**
     * Has no overrides, so the WebView gets default chrome behaviour.
     */
    class LoginWebChromeClient : WebChromeClient()

    private companion object {
        private const val TAG = "MemberWebViewLoginActivity"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity"
        /**
         * These extra names are shared with the caller's onActivityResult, which reads the same
         * keys.
         */
        private const val KEY_ERROR_JSON_STRING = "errorJsonString"
        private const val KEY_LOGIN_URL = "loginUrl"
    }
}

/*
 * Hosts a WebView screen whose URL or HTML, layout, navigation bar, buttons, orientation, text
 * zoom and back-press behaviour all come from a WebViewOptions read from the launching Intent.
 * onCreate applies those options, installs PageWebViewClient and FileChooserChromeClient through
 * configureWebView, then offers the URL to the custom scheme handler before loading it. The two
 * inner clients pass page events to the optional PageEventListener and to empty protected hooks
 * that subclasses can override, and refresh the title and back button as pages change. A file
 * chooser request creates a FileUploader that shares filePathCallback and fileUploader with
 * onActivityResult and with the closing paths, which dismiss it before finishing.
 */
package com.pridalio.android.gamebase.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;
import com.pridalio.android.gamebase.options.WebViewOptions;
import com.pridalio.android.gamebase.webview.uploader.FileUploader;

import app.util.StringUtil;
import app.webview.WebViewHelperKt;
import webview2.FileUploaderFactory;

/**
 * Subclasses can override configureWebView, handleCustomUrl, finishWithResult and the empty hook
 * methods; the base hooks do nothing and onRendererGone returns false.
 */
public class WebViewActivity extends Activity
{
    /**
     * Same object as this, set at the start of onCreate; the uploader calls receive it, including
     * calls made from the inner client classes.
     */
    private Activity activity;

    protected CustomSchemeHandler schemeHandler;

    // Web view
    protected WebView webView;
    // Page listener
    protected PageEventListener pageListener;
    // Back button
    protected View backButton;
    /**
     * Only an allowance: the back button is shown when this is true and the WebView also has
     * history to go back to.
     */
    protected boolean showBackButton;
    // Close button
    protected View closeButton;

    // Title view
    protected TextView titleView;

    /**
     * When non-empty it replaces every page title reported by the chrome client; when empty, the
     * page's own title is shown.
     */
    protected String defaultTitle;

    /**
     * Pending callback from the latest file chooser request; a new request cancels the old one
     * with null, and the uploader clears it through clearFilePathCallback.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Created anew for each file chooser request and null until the first one, so every use checks
     * for null.
     */
    FileUploader fileUploader;
    private boolean fullScreen;
    /**
     * Replaced in onCreate by the value from the options; this default applies only before then.
     */
    private BackPressAction backPressAction = BackPressAction.GO_BACK_OR_CLOSE;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Every setting below is read from the Intent that started this activity.
        final WebViewOptions webViewOptions = new WebViewOptions(getIntent());
        String url = webViewOptions.getUrl();
        // The chosen layout must provide webview and title_view, which are used without null
        // checks; navigation_bar, back_button and close_button are optional and checked.
        setContentView(webViewOptions.getLayoutResId(R.layout.activity_web_browser));
        schemeHandler = webViewOptions.getCustomSchemeHandler();
        webView = findViewById(R.id.webview);
        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);
        titleView = findViewById(R.id.title_view);
        View naviBar = findViewById(R.id.navigation_bar);
        webView.setBackgroundColor(webViewOptions.getBackgroundColor());
        defaultTitle = webViewOptions.getTitle();
        // The defaults 0 and -1 mean "not set": 0 falls to the default orientation branch and -1
        // skips the matching navigation bar change.
        int screenOrientationOption = webViewOptions.getScreenOrientation(0);
        int backgroundColor = webViewOptions.getNavigationBarColor(-1);
        int height = webViewOptions.getNavigationBarHeight(-1);
        // A hidden bar is forced to height 0, which is not -1, so it still goes through the layout
        // update below and collapses to 0 px.
        if (webViewOptions.isNavigationBarVisible() == false) {
            height = 0;
        }
        showBackButton = webViewOptions.isBackButtonVisible(true);
        int backButtonImageId = webViewOptions.getBackButtonImageResource();
        int closeButtonImageId = webViewOptions.getCloseButtonImageResource();
        fullScreen = webViewOptions.isFullScreen();
        WebViewHelperKt.applyDisplayCutout(true, fullScreen, getWindow());
        backPressAction = webViewOptions.getBackPressAction();
        // Option values map to 1 portrait, 4 landscape, 8 reverse landscape, 12 sensor landscape
        // and 13 full sensor; any other value, including the default 0, leaves the orientation
        // unchanged.
        switch (screenOrientationOption) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 8:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 12:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 13:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                break;
        }
        if (naviBar != null) {
            if (backgroundColor != -1) {
                naviBar.setBackgroundColor(backgroundColor);
            }
            if (height != -1) {
                ViewGroup.LayoutParams lp = naviBar.getLayoutParams();
                // The height option is in dp; for example 48 dp on a 320 dpi screen becomes 48 * 2
                // = 96 px.
                lp.height = (int) dpToPx(height, this);
                naviBar.setLayoutParams(lp);
            }
        }
        if (backButton != null) {
            // The layout's own image is kept unless a different resource was given; a replacement
            // needs a back_button_image view in the layout.
            if (backButtonImageId != WebViewOptions.DEFAULT_BACK_BUTTON_IMAGE) {
                ImageView imageView = findViewById(R.id.back_button_image);
                imageView.setImageResource(backButtonImageId);
            }
            // Clicks go through onBackPressed, so the back button obeys backPressAction, including
            // IGNORE.
            backButton.setOnClickListener(this::onBackButtonClicked);
        }
        if (closeButton != null) {
            if (closeButtonImageId != WebViewOptions.DEFAULT_CLOSE_BUTTON_IMAGE) {
                ImageView imageView = findViewById(R.id.close_button_image);
                imageView.setImageResource(closeButtonImageId);
            }
            closeButton.setOnClickListener(this::onCloseButtonClicked);
        }
        // No page title exists yet, so this shows defaultTitle or clears the title text.
        updateTitle(null);
        // A fresh WebView has no history, so the button starts hidden; INVISIBLE keeps its space
        // in the layout.
        updateBackButtonVisibility();
        // The clients are installed before any load so that the first page's events are seen.
        configureWebView(webView);
        boolean textZoomFixed = webViewOptions.isTextZoomFixed();
        if (textZoomFixed && webView != null) {
            // 100 fixes the text zoom at 100 percent, so the user's font size setting does not
            // scale page text.
            webView.getSettings().setTextZoom(100);
        }
        WebView.setWebContentsDebuggingEnabled(webViewOptions.isWebContentsDebuggingEnabled());
        // The initial URL goes through the same scheme handler as link navigation; if the handler
        // takes it, nothing is loaded here.
        if (!handleCustomUrl(webView, url)) {
            String loadMethod = webViewOptions.getLoadUrlMethod();
            // "DEFAULT_HTML" loads the options' HTML with no base URL; any other method value,
            // "DEFAULT" included, loads the URL. A null method would throw here.
            if (loadMethod.equalsIgnoreCase("DEFAULT")) {
                webView.loadUrl(url);
            } else if (loadMethod.equalsIgnoreCase("DEFAULT_HTML")) {
                String htmlData = webViewOptions.getHtmlData();
                webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on API 28 and 29 in full screen: the system clears the hide-navigation flag when
        // the user interacts, so it is set again whenever the window regains focus.
        if (hasFocus && fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * Given to the uploader as its way to open a URL outside this screen; it shows the helper's
     * permission dialog first.
     */
    void openExternal(String url) {
        WebViewHelperKt.showPermissionDialog(this, url);
    }

    /**
     * Returns true when the scheme handler consumed the URL, and false without a handler so the
     * WebView proceeds normally; used for the initial load and for link navigation.
     */
    protected boolean handleCustomUrl(WebView view, String url)
    {
        Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + url + ")");
        if (schemeHandler != null) {
            return schemeHandler.shouldHandleCustomScheme(this, view, url);
        }
        return false;
    }

    /**
     * densityDpi / 160 is the density scale; 10 dp at 480 dpi gives 10 * 3 = 30 px.
     */
    public static float dpToPx(float dp, Context context)
    {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float pxToDp(float px, Context context)
    {
        // Inverse of dpToPx: 30 px at 480 dpi gives 30 / 3 = 10 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Called from onCreate and after every history update and finished page, so visibility follows
     * canGoBack.
     */
    private void updateBackButtonVisibility()
    {
        if (backButton == null) {
            return;
        }
        if (showBackButton && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onBackButtonClicked(View view)
    {
        onBackPressed();
    }

    /**
     * Closes with RESULT_OK whatever backPressAction says, even IGNORE.
     */
    private void onCloseButtonClicked(View view)
    {
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * A non-empty defaultTitle always wins; otherwise the given title, possibly null, is shown.
     */
    private void updateTitle(String title)
    {
        if (TextUtils.isEmpty(defaultTitle)) {
            titleView.setText(title);
        } else {
            titleView.setText(defaultTitle);
        }
    }

    /**
     * The result is set and any uploader dismissed before finish, so the caller sees RESULT_OK or
     * the given code.
     */
    protected void finishWithResult(int resultCode) {
        Logger.d("WebViewActivity", "onFinishRequest(" + resultCode + ")");
        setResult(resultCode);
        if (fileUploader != null) fileUploader.onDismiss(activity);
        finish();
    }

    /**
     * onCreate sets no listener; until one is set, page events reach only the hooks.
     */
    public void setPageListener(PageEventListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Logger.d(
            "WebViewActivity",
            "onActivityResult(" + requestCode + ", " + resultCode + ", "
                    + (data != null ? data.toString() : "null)"));
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 38601 and 38602 are passed to the uploader with the pending callback and
        // ignored when none is pending; code 10 carries permission results in the extras
        // "permissions" and "grantResults".
        switch (requestCode) {
            case 38601:
            case 38602:
                if (filePathCallback == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                FileUploader fileUploader = this.fileUploader;
                if (fileUploader != null){
                    fileUploader.onActivityResult(requestCode, resultCode, data, filePathCallback);
                }
                break;
            case 10:
                if (this.fileUploader != null){
                    // Missing data or missing extras become empty arrays, so the uploader always
                    // receives non-null arrays.
                    if (data == null) {
                        this.fileUploader.onRequestPermissionsResult(activity, requestCode, new String[0], new int[0]);
                        return;
                    }
                    String[] permissions = data.getStringArrayExtra("permissions");
                    int[] grantResults = data.getIntArrayExtra("grantResults");
                    permissions = permissions == null ? new String[0] : permissions;
                    grantResults = grantResults == null ? new int[0] : grantResults;
                    this.fileUploader.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // IGNORE does nothing, ALWAYS_CLOSE closes even with history, and any other action goes
        // back in history when possible and closes otherwise.
        switch (backPressAction) {
            case IGNORE:
                break;
            case ALWAYS_CLOSE:
                // Same closing steps as finishWithResult, but finished through
                // super.onBackPressed.
                setResult(Activity.RESULT_OK);
                if (fileUploader != null) fileUploader.onDismiss(activity);
                super.onBackPressed();
                break;
            default:
                if (webView.canGoBack()) {
                    // Stops any load still in progress before moving back one history entry.
                    webView.stopLoading();
                    webView.goBack();
                } else {
                    setResult(Activity.RESULT_OK);
                    if (fileUploader != null) fileUploader.onDismiss(activity);
                    super.onBackPressed();
                }
                break;
        }
    }

    /**
     * Both inner clients are set here; a subclass override that skips super loses title, back
     * button, listener and file chooser handling.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView webView)
    {
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // CookieManager.getInstance is process-wide, so accepting cookies affects every WebView in
        // the app; third-party cookies are enabled only for this view.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Called after the listener and the superclass in onPageStarted; empty here.
     */
    protected void onPageStartedHook(WebView view, String url, Bitmap favicon)
    {
    }

    /**
     * Called last in onPageFinished, after the back button refresh and the listener.
     */
    protected void onPageFinishedHook(WebView view, String url)
    {
    }

    /**
     * Called for each navigation before the listener and the scheme handler get to override it; it
     * cannot stop the load itself.
     */
    protected void onUrlLoading(WebView view, String url)
    {
    }

    /**
     * Called after reloadOnFailure, with -1 and "null" standing for a missing code, description or
     * URL.
     */
    protected void onLoadError(WebView view, int errorCode, String description, String urlString)
    {
    }

    /**
     * Result is returned straight from onRenderProcessGone; on Android, false there lets the
     * system end the app's process.
     */
    protected boolean onRendererGone(WebView view, RenderProcessGoneDetail detail)
    {
        return false;
    }

    /**
     * Receives the handler from PageWebViewClient.onReceivedSslError, which does not call its
     * superclass, so any decision on the handler is left to this hook.
     */
    protected void onSslErrorReceived(WebView view, SslErrorHandler handler, SslError error)
    {
    }

    /**
     * Called before the superclass in onReceivedHttpError with the raw request and response,
     * either of which may be null.
     */
    protected void onHttpErrorReceived(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
    }



    /**
     * Refreshes the title from each page and runs file uploads through a FileUploader.
     */
    public class FileChooserChromeClient extends WebChromeClient
    {
        /**
         * Passed to the uploader so it can drop the pending callback once the request is done.
         */
        private void clearFilePathCallback() {
            filePathCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // The title is applied only when defaultTitle is empty.
            updateTitle(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackTemp,
                                         FileChooserParams fileChooserParams)
        {
            Logger.d("WebViewActivity", "onShowFileChooser()");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            // WebView expects each callback to be answered; null cancels the earlier request
            // before the new one replaces it.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = filePathCallbackTemp;
            // The chooser parameters are only logged here; the uploader receives them as they are.
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                Logger.d("WebViewActivity", "acceptType: ");
                for (String acceptType : acceptTypes) {
                    Logger.d("WebViewActivity", acceptType);
                }
                Logger.d("WebViewActivity", "Title: " + fileChooserParams.getTitle());
                Logger.d("WebViewActivity", "Mode: " + fileChooserParams.getMode());
                Logger.d("WebViewActivity", "captureEnabled: " + fileChooserParams.isCaptureEnabled());
                Logger.d("WebViewActivity", "FilenameHint: " + fileChooserParams.getFilenameHint());
            }
            try {
                // Each request replaces fileUploader, so onActivityResult and the closing paths
                // act on the latest uploader.
                fileUploader = FileUploaderFactory.Companion.createUploader(activity, fileChooserParams, this::clearFilePathCallback, WebViewActivity.this::openExternal);
                fileUploader.upload(activity, filePathCallbackTemp, fileChooserParams);
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                e.printStackTrace();
                Logger.w("WebViewActivity", "Exception while opening file chooser activity : " + e.getMessage());
                SimpleToast.showToast(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);
                return false;
            }
            // true tells WebView the callback will be answered later, through the uploader.
            return true;
        }
    }

    /**
     * Routes navigation, load, error and history events to the listener, the scheme handler and
     * the protected hooks.
     */
    public class PageWebViewClient extends WebViewClient
    {
        // Time when page loading started
        private long pageStartTime;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            if (StringUtil.isEmpty(url)) {
                Logger.v("WebViewActivity", "doUpdateVisitedHistory(empty)");
            } else {
                Logger.v("WebViewActivity", "doUpdateVisitedHistory : " + url);
            }
            updateBackButtonVisibility();
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Logger.d("WebViewActivity", "onPageFinished()");
            // Load time is finish minus start; a page started at 1000 ms and finished at 1450 ms
            // logs 450 ms. Before any start, pageStartTime is 0 and the figure is the raw clock.
            long pageLoadedTime = System.currentTimeMillis();
            long pageLoadingTime = pageLoadedTime - pageStartTime;
            Logger.d("WebViewActivity", "Page loading time: " + pageLoadingTime + "ms");

            updateBackButtonVisibility();
            // Order is listener, superclass, then hook, so the hook runs last.
            if (pageListener != null) {
                pageListener.onPageFinished2(view, url);
            }
            super.onPageFinished(view, url);
            onPageFinishedHook(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Logger.d("WebViewActivity", "onPageStarted()");
            pageStartTime = System.currentTimeMillis();
            if (pageListener != null) {
                pageListener.onPageStarted2(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
            onPageStartedHook(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            Logger.w("WebViewActivity", "onReceivedClientCertRequest : " + request.toString());

            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // Only on API 23 and up; older versions are handled by the deprecated overload below,
            // so each error is processed once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String logMessages = "";
                if (request != null) {
                    logMessages += "\nURL : " + request.getUrl().toString();
                }
                if (error != null) {
                    logMessages += "\nErrorCode : " + error.getErrorCode();
                    logMessages += "\nDescription : " + error.getDescription();
                }
                Logger.d("WebViewActivity", "onReceivedError > " + logMessages);

                // Defaults -1 and "null" stand in for a missing error or request when passed on.
                int errorCode = -1;
                String description = "null";
                if (error != null) {
                    errorCode = error.getErrorCode();
                    description = error.getDescription() != null
                            ? error.getDescription().toString()
                            : "null";
                }

                String urlString = "null";
                if (request != null && request.getUrl() != null) {
                    urlString = request.getUrl().toString();
                }

                reloadOnFailure(view, urlString, errorCode);
                onLoadError(view, errorCode, description, urlString);
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            StringBuilder errorLog = new StringBuilder();
            // Details are only added from Lollipop on; otherwise the log shows empty parentheses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null && request.getUrl() != null) {
                    errorLog.append("url : ");
                    errorLog.append(request.getUrl());
                }
                if (errorResponse != null) {
                    errorLog.append(", ");
                    errorLog.append("http status code : ");
                    errorLog.append(errorResponse.getStatusCode());
                }
            }
            Logger.d("WebViewActivity",
                    "onReceivedHttpError(" + errorLog.toString() + ")");
            onHttpErrorReceived(view, request, errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            StringBuilder errorLog = new StringBuilder();
            if (error != null) {
                errorLog.append("url : ");
                errorLog.append(error.getUrl());
                errorLog.append(", ");
                errorLog.append("ssl error : ");
                errorLog.append(error);
            }
            Logger.d("WebViewActivity", "onReceivedSslError(" + errorLog.toString() + ")");
            onSslErrorReceived(view, handler, error);
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            return onRendererGone(view, detail);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Acts only below API 24; from 24 on the request-based overload does this work, so
            // each navigation is checked once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + url + ")");

                onUrlLoading(view, url);
                // A listener returning true stops the navigation before the scheme handler sees
                // it.
                if (pageListener != null && pageListener.shouldOverrideUrl(view, url)) {
                    return true;
                }
                if (handleCustomUrl(view, url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Stays empty when the request or its URL is missing, and the empty string is
                // still passed to the hook, listener and handler.
                String urlString = "";
                if (request != null && request.getUrl() != null) {
                    urlString = request.getUrl().toString();
                }
                Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + urlString + ")");

                onUrlLoading(view, urlString);
                if (pageListener != null && pageListener.shouldOverrideUrl(view, urlString)) {
                    return true;
                }
                if (handleCustomUrl(view, urlString)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String urlString)
        {
            // Acts only below API 23, the counterpart of the request-based onReceivedError above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (description == null) {
                    description = "null";
                }

                if (urlString == null) {
                    urlString = "null";
                }

                Logger.d("WebViewActivity", "onReceivedError(" + errorCode + ", "
                        + description + ", " + urlString + ")");

                reloadOnFailure(view, urlString, errorCode);
                onLoadError(view, errorCode, description, urlString);
            }

            super.onReceivedError(view, errorCode, description, urlString);
        }
    }

    // Reloads the page when a gamebase resource failed to load
    private void reloadOnFailure(WebView view, String urlString, final int errorCode)
    {
        // Reloads only when the URL's authority contains "gamebase" and either the error is an SSL
        // handshake failure or the URL ends in ".js" or ".css"; a failed ".css" on such a host
        // reloads, while a URL with "gamebase" only in its path passes the first check but not the
        // authority check.
        if (view == null || StringUtil.isEmpty(urlString)) {
            return;
        }

        if (!urlString.contains("gamebase")) {
            return;
        }

        try {
            Uri uri = Uri.parse(urlString);
            String domain = uri.getAuthority();
            // A URL with no authority makes this throw a NullPointerException, which the catch
            // below logs instead of reloading.
            if (domain.contains("gamebase")) {
                if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE || urlString.endsWith(".js") || urlString.endsWith(".css")) {
                    Logger.w("WebViewActivity", "Failed to load '" + urlString + "'.\nReload web view.");
                    view.reload();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            Logger.w("WebViewActivity", "Exception from parsing failing URL(" + urlString + ") : " + ex.getMessage());
        }
    }

    /**
     * Set through setPageListener; shouldOverrideUrl returning true cancels a navigation before
     * the scheme handler sees it.
     */
    public interface PageEventListener {
        void onPageFinished2(WebView view, String url);
        boolean shouldOverrideUrl(WebView view, String url);
        void onPageStarted2(WebView view, String url, Bitmap favicon);
    }

    public interface UrlCallback {
        void accept(String url);
    }

    public interface ActionCallback {
        void onTriggered();
    }
}

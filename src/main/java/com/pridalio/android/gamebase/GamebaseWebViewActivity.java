/*
 * Web view screen that loads pages through WebViewStaticApi and can be closed from elsewhere by an
 * in-app broadcast carrying a result code. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy; the received code is passed to finishWithResult. When the web view's
 * render process dies, the crash details are sent to the core's internal report and the activity
 * finishes.
 */
package com.pridalio.android.gamebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import app.webview.WebViewHelperKt;

import java.util.Map;

public class GamebaseWebViewActivity extends WebViewActivity {

    /**
     * Every URL load the base activity asks for is routed through WebViewStaticApi.loadUrl.
     */
    @Override
    protected void onUrlLoading(WebView view, String url) {
        WebViewStaticApi.loadUrl(view, url);
    }

    private static void proceedOnSslError(SslErrorHandler handler,
                                          DialogInterface dialog, int which) {
        if (handler != null) {
            handler.proceed();
        }
    }

    @Override
    protected void onSslErrorReceived(WebView view, SslErrorHandler handler, SslError error) {
        SimpleAlertDialog.show(this, R.style.GamebaseTheme_Dialog,
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_title"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_message"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_continue_button"),
                (dialog, which) -> proceedOnSslError(handler, dialog, which),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_negative_button"),
                null,
                null, false);
    }


    /**
     * Reads the result code from the close broadcast, using -1 when the extra is missing or
     * reading it throws, then finishes the activity with that code.
     */
    protected final BroadcastReceiver closeWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = -1;
            try {
                result = intent.getIntExtra("broadcast_close_webview_result_code", -1);
            } catch (Exception e) {
            }
            finishWithResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From API 33 (TIRAMISU) a dynamically registered receiver must declare its export mode;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Registration happens before
        // super.onCreate so a close request is heard from the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeWebViewReceiver,
                    new IntentFilter("broadcast_receiver_intent_filter_close_webview"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeWebViewReceiver,
                    new IntentFilter("broadcast_receiver_intent_filter_close_webview"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, so failures are ignored
        // to let super.onDestroy() still run.
        try {
            unregisterReceiver(closeWebViewReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Sends the URL (null if the view is null) and crash info to the internal report only when the
     * core has one, then finishes unless the activity is already finishing, which keeps a second
     * call from finishing twice.
     */
    private void handleRenderProcessGone(WebView brokenWebView, RenderProcessGoneDetail detail) {
        Logger.w("GamebaseWebViewActivity", "WebViewActivity finished due to unexpected native crash");
        Map<String, Object> crashInfo = WebViewHelperKt.buildCrashInfo(brokenWebView, detail);
        GamebaseInternalReport gamebaseInternalReport = GamebaseCore.getInstance().getInternalReport();
        if (gamebaseInternalReport != null) {
            gamebaseInternalReport.reportNativeForceClose(brokenWebView != null ? brokenWebView.getUrl() : null, crashInfo);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected boolean onRendererGone(WebView view, RenderProcessGoneDetail detail) {
        // Handling is posted to the UI thread because it touches the web view and finishes the
        // activity; true reports the loss as handled.
        runOnUiThread(() -> handleRenderProcessGone(view, detail));
        return true;
    }

}

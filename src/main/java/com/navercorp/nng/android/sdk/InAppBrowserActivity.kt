package com.navercorp.nng.android.sdk

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's own browser for pages that must leave the lounge (e.g. a report behind the portal
 * sign-in) when no Custom Tabs browser is installed. It opens the page given as the "URL" extra.
 */
class InAppBrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a plain WebViewClient, links load in this view instead of being handed to another
        // app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without the extra, the view stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }
}

package com.navercorp.nng.android.sdk.ui.webkit

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The lounge's web view. Full-screen video is shown through its chrome client's custom view
 * (NngWebChromeClient.onShowCustomView), so the view itself only needs media playback without a
 * user gesture.
 */
class VideoEnabledWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    init {
        // Set in init so every instance, including those inflated from XML, can play media without
        // a tap.
        settings.mediaPlaybackRequiresUserGesture = false
    }
}

package app.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import app.feed.ui.WebPageListener
import res.ResourceIds

/**
 * The full-screen host activity for the lounge pages (activity mode, as opposed to the dialog):
 * pages are attached to its container and get its intent extras as their arguments.
 */
open class PageSpec : Activity(), WebPageListener {

    lateinit var containerView: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        containerView = FrameLayout(this)
        setContentView(containerView)
    }

    /**
     * A copy, so a page changing its arguments leaves the intent's extras as they are; with no
     * extras the page gets an empty bundle.
     */
    fun toPageArgs(): Bundle = Bundle(intent?.extras ?: Bundle())

    override fun onPageStarted(view: WebView, url: String?) {}

    override fun onPageFinished(view: WebView, url: String?) {}

    override fun onLoadError(view: WebView, errorCode: Int, isHttpError: Boolean) {
        // The toast is the only reaction; the page stays loaded as it is.
        Toast.makeText(this, ResourceIds.sdk_network_fail_api_message, Toast.LENGTH_SHORT).show()
    }
}

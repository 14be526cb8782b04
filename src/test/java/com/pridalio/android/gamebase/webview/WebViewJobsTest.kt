/*
 * Exercises the full-screen web view opened through the facade. open calls showWebView, reads back
 * the intent the game would start and builds GamebaseWebViewActivity from it. The tests then drive
 * the page through its WebViewClient and WebChromeClient. Closing needs the game to hand the
 * activity's result to Gamebase.onActivityResult with the same request code, and only then is the
 * close callback called. navigation, also used by WebFacadeJobsTest in this package, wraps a URL
 * in the main-frame, gesture-started GET request a client receives.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseWebViewActivity
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.options.WebViewOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The full-screen web view through the facade, and the in-page gamebase:// protocols. */
@RunWith(RobolectricTestRunner::class)
class WebViewJobsTest {
    private val game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Opens the URL through the facade and starts the web view activity the game would start. */
    private fun open(url: String, onClose: GamebaseCallback): ActivityController<GamebaseWebViewActivity> {
        Gamebase.WebView.showWebView(game, url, null, onClose, null, null)
        // showWebView asks the game activity to start the web view activity. Robolectric records
        // that request rather than running it, so it is read back here and the activity is built
        // by hand.
        val started = shadowOf(game).nextStartedActivityForResult
        assertNotNull("no web view activity was started", started)
        assertEquals(GamebaseWebViewActivity::class.java.name, started.intent.component?.className)
        // This request code must later be passed to onActivityResult for the close callback to
        // run.
        assertEquals(38290, started.requestCode)
        return Robolectric.buildActivity(GamebaseWebViewActivity::class.java, started.intent).setup()
    }

    /**
     * The non-null assertion fails at once if the layout holds no R.id.webview, before any test
     * drives the page.
     */
    private fun GamebaseWebViewActivity.page(): WebView = findViewById<WebView>(R.id.webview)!!

    @Test
    fun showWebViewLoadsTheUrlAndDismissFromThePageClosesIt() {
        var closed = false
        // Starts non-null, so the final assertNull proves the callback reported success.
        var closeError: GamebaseException? = GamebaseException("none", -1, "not called")
        val controller = open("https://web.example/page.html") { e -> closed = true; closeError = e }
        val activity = controller.get()
        assertEquals("https://web.example/page.html", WebViewOptions(activity.intent).url)
        assertEquals("https://web.example/page.html", shadowOf(activity.page()).lastLoadedUrl)

        // The page navigates to gamebase://dismiss: the protocol closes the web view.
        val consumed = shadowOf(activity.page()).webViewClient.shouldOverrideUrlLoading(activity.page(), navigation("gamebase://dismiss"))
        // Runs the finishing work the protocol posted to the main looper before the activity's
        // state is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(consumed)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // The game hands the result on, and the close callback reports success.
        Gamebase.onActivityResult(38290, shadowOf(activity).resultCode, null)
        assertTrue(closed)
        assertNull(closeError)
    }

    @Test
    fun getUserIdProtocolAnswersThePageCallbackAndKeepsThePage() {
        val activity = open("https://web.example/user.html") { }.get()
        val consumed = shadowOf(activity.page()).webViewClient.shouldOverrideUrlLoading(activity.page(), navigation("gamebase://getuserid?callback=onUserId"))
        assertTrue(consumed)
        // getuserid answers by loading a javascript: URL that calls the named callback with the
        // user id in quotes. It keeps the page open.
        assertEquals("javascript:onUserId(\"${Gamebase.getUserID()}\")", shadowOf(activity.page()).lastLoadedUrl)
        assertFalse(activity.isFinishing)
        Gamebase.WebView.closeWebView(game)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Passes the result on so the close finishes within this test.
        Gamebase.onActivityResult(38290, shadowOf(activity).resultCode, null)
    }

    @Test
    fun anImagePickedInThePagesFileChooserReachesThePage() {
        val activity = open("https://web.example/upload.html") { }.get()
        var received: Array<android.net.Uri>? = null
        // A minimal FileChooserParams that asks for one image; createIntent gives the intent the
        // web view would start.
        val input = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // true means the client took the chooser and will answer through the file path callback.
        assertTrue(shadowOf(activity.page()).webChromeClient.onShowFileChooser(activity.page(), { received = it }, input))

        // The chooser the web view started answers with the picked image (as the photo picker does: data and clip data;
        // the platform's parseResult of a bare data Uri needs the web engine, absent here); the activity hands it to the page.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(38601, chooser.requestCode)
        val image = android.net.Uri.parse("content://media/external/images/media/7")
        val picked = android.content.Intent().setData(image).apply { clipData = android.content.ClipData.newRawUri(null, image) }
        // receiveResult delivers the chooser's result to the web view activity, which must hand
        // the picked Uri to the page's callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked)
        assertEquals(listOf(image), received?.toList())
    }

    @Test
    fun anInvalidUrlFailsWithTheWebViewErrorAndOpensNothing() {
        var error: GamebaseException? = null
        // The space in the host makes the URL invalid. The callback therefore has error 7001
        // before showWebView returns, and no activity is started.
        Gamebase.WebView.showWebView(game, "http://bad host/", null, { e -> error = e }, null, null)
        assertEquals(7001, error?.code)
        assertNull(shadowOf(game).nextStartedActivityForResult)
    }
}

/** A page's navigation to [url], as the WebView hands it to its client. */
internal fun navigation(url: String): android.webkit.WebResourceRequest = object : android.webkit.WebResourceRequest {
    override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
    // Main frame, no redirect and a user gesture, as a link tap in the page would be reported to
    // shouldOverrideUrlLoading.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = emptyMap()
}

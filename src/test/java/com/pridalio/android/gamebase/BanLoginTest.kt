package com.pridalio.android.gamebase

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.navigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.gateway.GatewayStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import java.io.File
import java.time.Duration

/** A login the gateway answers with a banned-member error shows the ban, and its customer center page reads it. */
@RunWith(RobolectricTestRunner::class)
class BanLoginTest {

    /**
     * Fields run in declaration order, so the provider starts the SDK before the gateway gives its
     * URL and before the activity is built.
     */
    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it) }
    init { Robolectric.setupContentProvider(GamebaseInitProvider::class.java) } // the manifest's start, which Robolectric skips
    private val url = gateway.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = gateway.stop()

    /**
     * Polls until value returns non-null. Each round advances the main looper by 10 ms of virtual
     * time and sleeps 10 ms of real time so other threads can progress, and after 15 s of wall
     * clock it fails.
     */
    private fun <T> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        var found = value()
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            found = value()
        }
        return found ?: throw AssertionError("timed out")
    }

    @Test
    fun aBannedLoginShowsTheBanAndItsCustomerCenterPageThenEndsWithTheBannedError() {
        val configuration = GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(url)
            .enablePopup(true).enableBanPopup(true).build()
        var initialized: Pair<Any?, GamebaseException?>? = null
        Gamebase.initialize(activity, configuration) { info, e -> initialized = info to e }
        assertNull(waitFor { initialized }.second)

        var result: Pair<AuthToken?, GamebaseException?>? = null
        val credential = mapOf<String, Any>("provider_name" to "google", "access_token" to "banned-account-1")
        Gamebase.loginWithCredentials(activity, credential) { token, e -> result = token to e }
        // Only a dialog that is showing counts, so the wait lasts until the ban popup is on
        // screen.
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertNull("the login waits for the user", result)

        // The neutral button is the one that opens the customer center page, whose start is caught
        // below as an activity started for result.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(WebViewActivity::class.java.name, started.intent.component!!.className)
        // Robolectric does not launch the started activity, so it is built here from the captured
        // intent.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webview)!!
        assertEquals("https://cs.example/ban", shadowOf(webView).lastLoadedUrl)

        // The page asks for the ban's details and gets them in its callback.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, navigation("gamebase://getBanInfo?callback=f")))
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The quote marks inside the ban reason arrive escaped as \" and the whole call must stay
        // on one line, since a JavaScript string literal cannot hold a raw newline.
        assertTrue(js, js.startsWith("javascript:f(\"Account suspended\", \"Suspended for using an \\\"auto-play\\\" program.\", \"userId\", \"GB"))
        assertTrue(js, js.contains("\"banType\", \"TEMPORARY\"") && !js.contains('\n'))
        assertTrue(js, js.endsWith("\"https://cs.example/ban\", \"support@cs.example\")"))

        page.findViewById<View>(R.id.close_button)!!.performClick()
        assertTrue(page.isFinishing)
        // Robolectric delivers no activity result, so the request code and the page's result code
        // are forwarded as the game's activity would; only then does the login callback run.
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).resultCode, null)
        val (token, e) = waitFor { result }
        assertNull(token)
        assertEquals(GamebaseError.BANNED_MEMBER, e!!.code)
    }
}

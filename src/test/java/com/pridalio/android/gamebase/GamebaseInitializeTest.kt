/*
 * Checks the SDK's startup and initialize on Robolectric against a local gateway that serves only
 * the core APIs. It covers the init provider setting up the context, device key and language
 * resources, and initialize reporting the launching answer and the values read from it. A
 * maintenance status holds the initialize callback behind its popup and page until the page's
 * result is forwarded. Unregistered app ids and client versions are refused. Each initialize call
 * resets the shared result and polls the main looper until the callback sets it.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.navigation
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.gateway.GatewayStandIn
import standin.gateway.coreApis
import java.io.File
import java.time.Duration

/** The SDK's start (the manifest's provider) and initialize with launching against the stand-in gateway. */
@RunWith(RobolectricTestRunner::class)
class GamebaseInitializeTest {

    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it) }
    private val url = gateway.start()

    @Before
    fun startTheSdk() {
        // What Android does with the manifest's provider at app creation (Robolectric does not).
        Robolectric.setupContentProvider(GamebaseInitProvider::class.java)
    }

    @After
    fun stop() = gateway.stop()

    /**
     * Built when the test instance is constructed, before startTheSdk runs.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Set by the initialize callback; null means it has not called back yet.
     */
    private var result: Pair<LaunchingInfo?, GamebaseException?>? = null

    /**
     * Clears result before calling initialize, so a callback from an earlier call in the same test
     * is not taken for this one.
     */
    private fun start(appId: String, appVersion: String, popups: Boolean = false) {
        val configuration = GamebaseConfiguration.newBuilder(appId, appVersion, "GG").setServerUrl(url).enablePopup(popups).build()
        result = null
        Gamebase.initialize(activity, configuration) { info, e -> result = info to e }
    }

    /**
     * Advances the main looper by 10 ms of virtual time and sleeps 10 ms of real time per round
     * until done is true or 15 s pass. It returns without failing on timeout, so callers check the
     * outcome themselves.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun initialize(appId: String, appVersion: String): Pair<LaunchingInfo?, GamebaseException?> {
        start(appId, appVersion)
        runUntil { result != null }
        return result ?: throw AssertionError("initialize did not call back")
    }

    @Test
    fun theProviderStartsTheSdk() {
        assertNotNull(GamebaseCore.getInstance().context)
        val deviceKey = GamebaseSystemInfo.getInstance().deviceKey
        // The device key the SDK holds is the one persisted under device_key in preferences.
        assertEquals(deviceKey, PreferencesUtil.PreferencesHelper.getString("device_key", null))
        val language = GamebaseSystemInfo.getInstance().gamebaseLanguage
        val end = System.currentTimeMillis() + 5_000
        // This loop only sleeps and never idles the main looper, so it can pass only if the
        // language resources finish loading without main looper work.
        while (!language.isFinishedLoadResource && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(language.isFinishedLoadResource)
        assertTrue(language.getLocalizedStringValue("common_ok_button").isNotEmpty())
    }

    @Test
    fun initializeEndsWithTheLaunchingAnswerOfTheGateway() {
        val (info, e) = initialize("6ypq5kwa", "1.0.0")
        assertNull(e)
        assertEquals(200, info!!.status.code)
        assertEquals("iap-6ypq5kwa", info.getAppKey("iap"))
        assertEquals(200, Gamebase.Launching.getLaunchingStatus())
        assertEquals("https://example.test/cs", Gamebase.Launching.getLaunchingInformations().csUrl)
    }

    @Test
    fun aMaintenanceStatusShowsItsPopupAndPageAndClosingThePageEndsInitialize() {
        start("6ypq5kwa", "0.7.0", popups = true)
        // With popups on, the answer for this client version shows an alert first and holds back
        // the initialize callback.
        runUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("INSPECTING_SERVICE", shadowOf(alert).message.toString())
        assertNull(result)

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work, so the page's activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(38292, started.requestCode)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        // The page asks for the maintenance details and gets them in its callback.
        val webView = page.findViewById<WebView>(R.id.webview)!!
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, navigation("gamebase://getMaintenanceInfo?callback=showMaintenance")))
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The maintenance message's quote marks are escaped inside the JavaScript string, and an
        // empty string and false follow it.
        assertTrue(js, js.startsWith("javascript:showMaintenance(") && js.contains(", \"Down for \\\"maintenance\\\"\", \"\", false)"))
        // The player closes the page; the game's activity forwards its result.
        page.findViewById<View>(R.id.close_button)!!.performClick()
        assertNull(result)
        // Closing the page alone does not end initialize; the forwarded result does, and the
        // callback then carries status 303 with the message unescaped.
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).resultCode, null)
        runUntil { result != null }
        assertEquals(303, result!!.first!!.status.code)
        assertEquals("Down for \"maintenance\"", result!!.first!!.maintenanceInfo.message)
    }

    @Test
    fun anEmptyAppIdOrAnUnknownClientVersionIsRefused() {
        // An empty app id and an unknown client version each fail with their own launching error
        // code.
        assertEquals(GamebaseError.LAUNCHING_UNREGISTERED_APP, initialize("", "1.0.0").second!!.code)
        assertEquals(GamebaseError.LAUNCHING_UNREGISTERED_CLIENT, initialize("6ypq5kwa", "9.9.9").second!!.code)
    }
}

package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.pridalio.android.gamebase.GamebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.gateway.GatewayStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import standin.gateway.installWebApis
import java.io.File
import java.time.Duration

/**
 * Terms, contact, community and image notices through the facade, against the stand-in gateway
 * (community and image notices shown as popup web views over the game's activity).
 */
@RunWith(RobolectricTestRunner::class)
class WebFacadeJobsTest {
    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it); installWebApis(it) }
    init { Robolectric.setupContentProvider(GamebaseInitProvider::class.java) } // the manifest's start, which Robolectric skips
    private val url = gateway.start()
    private val game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = gateway.stop()

    /**
     * Checks done before each pump, so a value already present returns at once. Each round
     * advances the main looper by 10 ms and sleeps 10 ms, and after 15 s the failure names what
     * did not happen.
     */
    private fun <T> await(what: String, done: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            done()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        throw AssertionError("$what did not happen")
    }

    private fun initialize() {
        var e: GamebaseException? = null
        var done = false
        Gamebase.initialize(game, GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(url).build()) { _, error ->
            e = error; done = true
        }
        // takeIf turns false into null, so the wait lasts until the callback has run.
        await("initialize") { done.takeIf { it } }
        assertNull(e)
    }

    private fun login() {
        var token: AuthToken? = null
        var e: GamebaseException? = null
        Gamebase.login(game, "guest") { t, error -> token = t; e = error }
        // Either a token or an error ends the wait; the error is then asserted null.
        await("login") { (token ?: e)?.let { true } }
        assertNull(e)
    }

    /**
     * Collects every WebView under the game's decor view depth first, which is where the popup
     * pages are attached.
     */
    private fun popupWebViews(): List<WebView> {
        val found = ArrayList<WebView>()
        fun walk(v: View) {
            if (v is WebView) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(game.window.decorView)
        return found
    }

    private fun query(): GamebaseQueryTermsResult {
        var result: GamebaseQueryTermsResult? = null
        var e: GamebaseException? = null
        Gamebase.Terms.queryTerms(game) { r, error -> result = r; e = error }
        await("queryTerms") { (result ?: e)?.let { true } }
        assertNull(e)
        return result!!
    }

    @Test
    fun queryTermsThenUpdateTermsRoundTripsThroughTheGateway() {
        initialize()
        login()
        val before = query()
        // The queried terms start with sequence 1001 and three contents, none agreed.
        assertEquals(1001, before.termsSeq)
        assertEquals(listOf(false, false, false), before.contents.map { it.agreed })

        var updated = false
        var e: GamebaseException? = GamebaseException("none", -1, "not called")
        // Agrees to contents 1 and 2 and declines 3, using the sequence and version just queried;
        // a fresh query then reads the same choices back.
        val agreed = listOf(GamebaseTermsContent(1, true), GamebaseTermsContent(2, true), GamebaseTermsContent(3, false))
        Gamebase.Terms.updateTerms(game, GamebaseUpdateTermsConfiguration.newBuilder(before.termsSeq, before.termsVersion, agreed).build()) {
            e = it; updated = true
        }
        await("updateTerms") { updated.takeIf { it } }
        assertNull(e)
        assertEquals(listOf(true, true, false), query().contents.map { it.agreed })
    }

    @Test
    fun requestContactUrlBuildsTheCsUrlWithTheDeviceParameters() {
        initialize()
        var contactUrl: String? = null
        var e: GamebaseException? = null
        // The user name and extra data go into the URL form-encoded. The space in Kim Lee becomes
        // +, and the extra data map is sent as the JSON {"note":"100%"} percent-encoded, with the
        // % itself becoming %25.
        Gamebase.Contact.requestContactURL(ContactConfiguration.newBuilder().setUserName("Kim Lee").setExtraData(mapOf("note" to "100%")).build()) { u, error -> contactUrl = u; e = error }
        await("requestContactURL") { (contactUrl ?: e)?.let { true } }
        assertNull(e)
        assertTrue(contactUrl!!, contactUrl!!.startsWith("https://example.test/cs?"))
        assertTrue(contactUrl!!, contactUrl!!.contains("userName=Kim+Lee"))
        // storeCode comes from the GG store code given to the configuration builder.
        assertTrue(contactUrl!!, contactUrl!!.contains("storeCode=GG"))
        assertTrue(contactUrl!!, contactUrl!!.contains("extraData=%7B%22note%22%3A%22100%25%22%7D"))
    }

    @Test
    fun openCommunityShowsThePopupOnTheCommunityUrlAndClosingReportsSuccess() {
        initialize()
        var closed = false
        var e: GamebaseException? = GamebaseException("none", -1, "not called")
        Gamebase.Community.openCommunity(game, CommunityConfiguration.newBuilder().build()) { error -> e = error; closed = true }
        // The popup counts as shown once a web view under the activity has loaded a URL.
        val page = await("the community popup") { popupWebViews().firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.startsWith("https://example.test/community?"))

        // Closing through the web view facade runs the community callback with a null error and
        // removes the popup's web views.
        Gamebase.WebView.closeWebView(game)
        await("the close callback") { closed.takeIf { it } }
        assertNull(e)
        assertTrue(popupWebViews().isEmpty())
    }

    @Test
    fun showImageNoticesShowsBothNoticesAndAClickReachesTheEventCallback() {
        initialize()
        var closed = false
        val events = ArrayList<String>()
        Gamebase.SolvaLix.showImageNotices(game, SolvaLixConfiguration.newBuilder().setTimeout(60_000).build(),
            { closed = true }, { scheme, _ -> events.add(scheme) })
        // The first notice loaded carries id=101, and the second, shown once the first is
        // dismissed, carries id=102.
        val first = await("the first notice") { popupWebViews().firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertTrue(shadowOf(first).lastLoadedUrl, shadowOf(first).lastLoadedUrl.startsWith("https://notice.example/solvalix/page?id=101"))

        // The notice page reports a click: its custom scheme goes to the game, and the notices close.
        shadowOf(first).webViewClient.shouldOverrideUrlLoading(first, navigation("gamebase://solvalix?action=click"))
        // The click reaches the event callback exactly once, as a scheme carrying the first
        // notice's id, and the close callback follows.
        await("the event callback") { events.firstOrNull() }
        assertEquals("gamebase://event?id=101", events.single())
        await("the close callback") { closed.takeIf { it } }
    }

    @Test
    fun dismissingTheFirstImageNoticeShowsTheSecondAndCloseImageNoticesEndsThem() {
        initialize()
        var closed = false
        Gamebase.SolvaLix.showImageNotices(game, SolvaLixConfiguration.newBuilder().setTimeout(60_000).build(), { closed = true }, { _, _ -> })
        val first = await("the first notice") { popupWebViews().firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        // Dismissing the first notice makes the second one load in its place.
        shadowOf(first).webViewClient.shouldOverrideUrlLoading(first, navigation("gamebase://dismiss"))
        val second = await("the second notice") {
            popupWebViews().firstOrNull { shadowOf(it).lastLoadedUrl?.contains("id=102") == true }
        }
        assertNotNull(second)
        // Closing the notices ends the second one and runs the close callback.
        Gamebase.SolvaLix.closeImageNotices(game)
        await("the close callback") { closed.takeIf { it } }
    }

    @Test
    fun aContactUrlRequestWithoutACsUrlFromLaunchingFailsWith6911() {
        var e: GamebaseException? = null
        // Builds the contact facade directly on the shared socket instance without initializing in
        // this test, and expects error code 6911.
        com.pridalio.android.gamebase.GamebaseContact(com.pridalio.android.gamebase.GamebaseWebSocket.instance)
            .requestContactURL(ContactConfiguration.newBuilder().build()) { _, error -> e = error }
        assertEquals(6911, await("requestContactURL") { e }.code)
    }
}

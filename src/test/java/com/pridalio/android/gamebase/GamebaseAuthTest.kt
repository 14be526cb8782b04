/*
 * Exercises the auth API against a local gateway on Robolectric. It covers guest login and logout,
 * adding, refusing and removing mappings, forced mapping with the ticket a refusal carries,
 * transfer accounts, withdraw, short-term tickets, and Apple ID and Google logins that go through
 * a started activity. Each test calls initialize first, which also logs out any session an earlier
 * test left in the SDK's singletons. Callback APIs become blocking calls through await, which
 * pumps the main looper until the callback fires. Flows that start an activity capture it with
 * waitForStarted, build or answer it by hand and pass its result to Gamebase.onActivityResult.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.ticket.TicketRequester
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.webview.navigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.gateway.GatewayStandIn
import standin.gms.GoogleSignInScreenStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import java.io.File
import java.time.Duration

/** Login, logout, mapping, transfer account and withdraw as the game calls them, against the stand-in gateway. */
@RunWith(RobolectricTestRunner::class)
class GamebaseAuthTest {

    /**
     * Declaration order matters: the gateway is set up, the provider starts the SDK, the gateway
     * starts and gives the URL, and only then is the activity built.
     */
    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it) }
    init { Robolectric.setupContentProvider(GamebaseInitProvider::class.java) } // the manifest's start, which Robolectric skips
    private val url = gateway.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = gateway.stop()

    /**
     * Runs call with a callback that stores its data and error as a pair, then pumps the main
     * looper in 10 ms steps while sleeping 10 ms, until the pair is set or 15 s pass. A callback
     * with both values null still ends the wait, since the pair itself is non-null.
     */
    private fun <T> await(call: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
        var result: Pair<T?, GamebaseException?>? = null
        call { data, e -> result = data to e }
        val end = System.currentTimeMillis() + 15_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no callback")
    }

    /**
     * Same polling as await but for any value that turns non-null, with a 10 s limit instead of 15
     * s.
     */
    private fun <T> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        var found = value()
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            found = value()
        }
        return found ?: throw AssertionError("timed out")
    }

    /**
     * Takes the next activity the game's activity started for result, so each call sees a newer
     * start.
     */
    private fun waitForStarted() = waitFor { shadowOf(activity).nextStartedActivityForResult }

    /**
     * Adapts a GamebaseCallback, which carries only an error, to await by reporting Unit as the
     * data; returns that error, null on success.
     */
    private fun awaitDone(call: (GamebaseCallback) -> Unit): GamebaseException? =
        await<Unit> { done -> call(GamebaseCallback { e -> done(Unit, e) }) }.second

    private fun initialize() {
        val configuration = GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(url).build()
        assertNull(await { cb -> Gamebase.initialize(activity, configuration) { info, e -> cb(info, e) } }.second)
        // The SDK's singletons outlive a test (and this test's gateway): a session left by another one ends here.
        if (Gamebase.getUserID() != null) awaitDone { cb -> Gamebase.logout(activity, cb) }
    }

    private fun login(provider: String): Pair<AuthToken?, GamebaseException?> =
        await { cb -> Gamebase.login(activity, provider) { token, e -> cb(token, e) } }

    /**
     * The pairs become the credential map, where a repeated key keeps its last value, and the
     * login goes through AuthStaticWrapper.
     */
    private fun loginWithCredentials(vararg entries: Pair<String, Any>): Pair<AuthToken?, GamebaseException?> =
        await { cb -> AuthStaticWrapper.loginWithCredentials(activity, mapOf(*entries)) { token, e -> cb(token, e) } }

    @Test
    fun aGuestLogsInAndOut() {
        initialize()
        val (token, e) = login("guest")
        assertNull(e)
        // The token's user and the SDK's current user must agree after login.
        assertEquals(token!!.userId, Gamebase.getUserID())
        assertNotNull(Gamebase.getAccessToken())
        assertEquals("guest", Gamebase.getLastLoggedInProvider())

        assertNull(awaitDone { cb -> Gamebase.logout(activity, cb) })
        assertNull(Gamebase.getUserID())
        // The gateway token of that session was given up: the same device's guest account logs in again.
        assertEquals(token.userId, login("guest").first!!.userId)
    }

    @Test
    fun aMappingIsAddedThenRemoved() {
        initialize()
        login("guest")
        val credential = mapOf<String, Any>("provider_name" to "google", "access_token" to "google-account-1")
        // Mapping google onto the guest session returns a token whose mapping keys list guest
        // first, then google.
        val (mapped, e) = await<AuthToken> { cb -> AuthStaticWrapper.addMappingWithCredentials(activity, credential) { t, x -> cb(t, x) } }
        assertNull(e)
        assertEquals(listOf("guest", "google"), mapped!!.authMappingInfoKeyList)
        assertEquals(listOf("guest", "google"), AuthStaticWrapper.getAuthMappingList())
        // Mapping a second time is refused by the gateway (3303), and later calls still run.
        val again = await<AuthToken> { cb -> AuthStaticWrapper.addMappingWithCredentials(activity, credential) { t, x -> cb(t, x) } }
        assertEquals(GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP, again.second!!.code)

        // A provider the launching gives no settings for is refused, and the refusal leaves no login in progress.
        val unknown = mapOf<String, Any>("provider_name" to "facebook", "access_token" to "facebook-account-1")
        val refused = await<AuthToken> { cb -> AuthStaticWrapper.addMappingWithCredentials(activity, unknown) { t, x -> cb(t, x) } }
        assertEquals(GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, refused.second!!.code)

        // Removing google succeeds, after which guest is the only mapping left, so removing it is
        // refused.
        assertNull(awaitDone { cb -> AuthStaticWrapper.removeMapping(activity, "google", cb) })
        assertEquals(listOf("guest"), AuthStaticWrapper.getAuthMappingList())
        assertEquals(GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP, awaitDone { cb -> AuthStaticWrapper.removeMapping(activity, "guest", cb) }!!.code)
    }

    @Test
    fun anAccountOfAnotherUserIsMappedForciblyWithTheTicketOfTheRefusal() {
        initialize()
        // Logging in with google-account-3 first makes that account belong to owner, so mapping it
        // from a new guest user is refused.
        val owner = loginWithCredentials("provider_name" to "google", "access_token" to "google-account-3").first!!.userId
        assertNull(awaitDone { cb -> Gamebase.logout(activity, cb) })
        val userId = login("guest").first!!.userId
        val credential = mapOf<String, Any>("provider_name" to "google", "access_token" to "google-account-3")
        val refused = await<AuthToken> { cb -> Gamebase.addMappingWithCredentials(activity, credential) { t, x -> cb(t, x) } }.second!!
        assertEquals(GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER, refused.code)

        // The game builds the ticket from the refusal's extras and maps the account to this user.
        val ticket = ValueObject.fromJson(refused.getExtraString("forcingMappingTicket"), ForcingMappingTicket::class.java)
        assertEquals(owner, ticket.mappedUserId)
        // Forcing the mapping with that ticket moves the account to the guest user, whose mapping
        // keys become guest then google.
        val (mapped, e) = await<AuthToken> { cb -> Gamebase.addMappingForcibly(activity, ticket) { t, x -> cb(t, x) } }
        assertNull(e)
        assertEquals(listOf("guest", "google"), mapped!!.authMappingInfoKeyList)
        // The account now logs in to this user.
        assertNull(awaitDone { cb -> Gamebase.logout(activity, cb) })
        assertEquals(userId, loginWithCredentials("provider_name" to "google", "access_token" to "google-account-3").first!!.userId)
    }

    @Test
    fun anIssuedTransferAccountLogsTheUserInOnThisDevice() {
        initialize()
        val owner = loginWithCredentials("provider_name" to "google", "access_token" to "google-account-2").first!!.userId
        // The transfer account is issued from the owner's session, which is then ended, so the
        // transfer login below starts with no user.
        val (info, e) = await<TransferAccountInfo> { cb -> AuthStaticWrapper.issueTransferAccount { i, x -> cb(i, x) } }
        assertNull(e)
        assertNull(awaitDone { cb -> Gamebase.logout(activity, cb) })

        // A wrong password fails with its own error code, and the issued id and password then log
        // the owner in.
        val wrong = await<AuthToken> { cb -> AuthStaticWrapper.transferAccountWithIdPLogin(info!!.accountId, "wrong-pw") { t, x -> cb(t, x) } }
        assertEquals(GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD, wrong.second!!.code)
        val (token, error) = await<AuthToken> { cb -> AuthStaticWrapper.transferAccountWithIdPLogin(info!!.accountId, info.accountPassword) { t, x -> cb(t, x) } }
        assertNull(error)
        assertEquals(owner, token!!.userId)
        assertEquals(owner, Gamebase.getUserID())
        // After a transfer login the last provider reads guest, not google.
        assertEquals("guest", Gamebase.getLastLoggedInProvider())
    }

    @Test
    fun aWithdrawnUserIsGoneForGood() {
        initialize()
        val first = login("guest").first!!.userId
        // Withdraw also ends the session, and the device's next guest login gets a user id other
        // than the withdrawn one.
        assertNull(awaitDone { cb -> Gamebase.withdraw(activity, cb) })
        assertNull(Gamebase.getUserID())
        assertNotEquals(first, login("guest").first!!.userId)
    }

    /** An Apple ID login whose page ends by redirecting to [url]: the page, and the login's result once the game forwards the page's. */
    private fun appleIdLogin(url: String): Pair<AppleIdWebLoginActivity, Pair<AuthToken?, GamebaseException?>> {
        var result: Pair<AuthToken?, GamebaseException?>? = null
        // The callback is only stored here, because the login ends after the page's result is
        // forwarded below.
        Gamebase.login(activity, "appleid") { token, e -> result = token to e }
        val started = waitForStarted()
        assertEquals(AppleIdWebLoginActivity::class.java.name, started.intent.component!!.className)
        assertTrue(started.intent.getStringExtra("url")!!.contains("socialNetworkingServiceSubCode=sign_in_with_apple_js"))

        val page = Robolectric.buildActivity(AppleIdWebLoginActivity::class.java, started.intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webview)!!
        // The client handles the redirect itself, returning true, and finishes the page, leaving
        // its result code and intent for the forwarding below.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, navigation(url)))
        assertTrue(page.isFinishing)
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return page to waitFor { result }
    }

    @Test
    fun anAppleIdLoginEndsWithTheSessionTheLoginPageRedirectsTo() {
        initialize()
        // The login page ends by redirecting to the SDK's callback URL with a one-time session
        // (ending in encoded base64 padding).
        val (page, result) = appleIdLogin("gamebase://toast.gamebase/auth?session=apple-session-1%3D%3D")
        // The page decodes the session from the query, so %3D%3D becomes == in the authSession
        // extra.
        assertEquals("apple-session-1==", shadowOf(page).resultIntent.getStringExtra("authSession"))
        val (token, e) = result
        assertNull(e)
        assertNotNull(token!!.userId)
        assertEquals("appleid", Gamebase.getLastLoggedInProvider())
    }

    @Test
    fun anAppleIdRedirectWithoutASessionEndsTheLoginWithAnError() {
        initialize()
        // A redirect without a session query still finishes the page, but the login ends with an
        // error and no user.
        assertNotNull(appleIdLogin("gamebase://toast.gamebase/auth").second.second)
        assertNull(Gamebase.getUserID())
    }

    @Test
    fun aGoogleLoginEndsWithTheAccountTheSignInScreenReturns() {
        initialize()
        var result: Pair<AuthToken?, GamebaseException?>? = null
        // An empty third IdP code in the game's additional info is ignored.
        Gamebase.login(activity, "google", hashMapOf<String, Any>("thirdIdPCode" to "")) { token, e -> result = token to e }
        val started = waitForStarted()
        val answer = GoogleSignInScreenStandIn.answer(started.intent, "player@example.test")!!
        Gamebase.onActivityResult(started.requestCode, Activity.RESULT_OK, answer)
        val (token, e) = waitFor { result }
        assertNull(e)
        assertEquals(listOf("google"), token!!.authMappingInfoKeyList)
        assertEquals("google", Gamebase.getLastLoggedInProvider())
        // The google profile is read back as build.UserProfile, and its display name is expected
        // to be player, the part of the address before the at sign.
        val profile = AuthStaticWrapper.getAuthProviderProfile("google") as build.UserProfile
        assertEquals("player", profile.displayName)
        // the account has no photo: the profile has none either
        assertNull(profile.photoUrl)
    }

    @Test
    fun aShortTermTicketIsIssuedForTheLoggedInUser() {
        initialize()
        val userId = login("guest").first!!.userId!!
        // The ticket calls are suspend functions returning a ticket and error pair, run with
        // runBlocking on the test thread against the shared GamebaseWebSocket.
        val (ticket, e) = kotlinx.coroutines.runBlocking {
            TicketRequester.requestTicketWithLogin(GamebaseWebSocket.instance, ShortTermsTicketRequestInfo(userId, "openContact", 10))
        }
        assertNull(e)
        assertTrue(ticket!!.isNotEmpty())
        // A ticket without a purpose is refused by the gateway.
        val refused = kotlinx.coroutines.runBlocking {
            TicketRequester.requestTicket(GamebaseWebSocket.instance, ShortTermsTicketRequestInfo(userId, "", 10))
        }
        // A refusal comes back as a null ticket with a non-null error rather than as a thrown
        // exception.
        assertNull(refused.first)
        assertNotNull(refused.second)
    }

    @Test
    fun aLoginWithoutAProviderIsRefused() {
        initialize()
        // An empty provider name fails with INVALID_PARAMETER.
        assertEquals(GamebaseError.INVALID_PARAMETER, login("").second!!.code)
        // The refusal leaves no login in progress.
        assertNull(login("guest").second)
    }
}

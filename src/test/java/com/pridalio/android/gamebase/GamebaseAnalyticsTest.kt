/*
 * Robolectric tests against a GatewayStandIn loaded from stub data with core and auth APIs. Each
 * test initializes with the gateway URL, logs out any user still logged in, and adds a listener
 * that queues either the exception or a marker string for each user-data and level-up answer. The
 * first test logs in as guest, sends game user data and then a level up, and reads the user's
 * stored presence metadata back from the gateway. The second makes the same calls without login
 * and expects no presence users, no answers and no stored user data.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Looper
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException
import listeners.LevelUpListener
import listeners.UserDataListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.gateway.GatewayStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

/** Game user data and level ups reach the gateway's presence API for the logged-in user, and nothing goes before login. */
@RunWith(RobolectricTestRunner::class)
class GamebaseAnalyticsTest {

    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it) }
    /**
     * Property initializers run in order, so the provider is set up before the gateway starts and
     * before the activity is built.
     */
    init { Robolectric.setupContentProvider(GamebaseInitProvider::class.java) } // the manifest's start, which Robolectric skips
    private val url = gateway.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val answers = LinkedBlockingQueue<Any>()

    @After
    fun stop() = gateway.stop()

    private fun waitFor(what: String, done: () -> Boolean) {
        // Idles the main looper in 10 ms steps for up to 15 seconds; the condition is checked once
        // more after the loop, so a success at the deadline still passes.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        if (!done()) throw AssertionError("no $what")
    }

    /** Initializes (no user logged in afterwards) and listens to the analytics answers as the internal report does. */
    private fun initialize() {
        val configuration = GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(url).build()
        var initialized = false
        Gamebase.initialize(activity, configuration) { _, e -> assertNull(e); initialized = true }
        waitFor("initialize") { initialized }
        // When initialize leaves a user logged in, that user is logged out so each test starts
        // without one.
        if (Gamebase.getUserID() != null) {
            var loggedOut = false
            Gamebase.logout(activity) { loggedOut = true }
            waitFor("logout") { loggedOut }
        }
        GamebaseCore.getInstance().moduleManager.addListener(object : UserDataListener, LevelUpListener {
            override fun onUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
                answers.add(exception ?: "userData")
            }
            override fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
                answers.add(exception ?: "levelUp")
            }
        })
    }

    private fun next(): Any? {
        waitFor("analytics answer") { answers.isNotEmpty() }
        // poll takes the oldest answer, so answers are matched to the calls in the order they
        // arrived.
        return answers.poll()
    }

    @Test
    fun userDataThenLevelUpReachThePresenceApiWithTheUsersData() {
        initialize()
        var loggedIn = false
        Gamebase.login(activity, "guest") { token, e -> assertNull(e); loggedIn = token != null }
        waitFor("login") { loggedIn }

        Gamebase.Analytics.setGameUserData(GameUserData(3).apply { channelId = "ch-1"; characterId = "hero" })
        assertEquals("userData", next())
        Gamebase.Analytics.traceLevelUp(LevelUpData(4, 1_700_000_000_000L))
        assertEquals("levelUp", next())

        val meta = gateway.presence(Gamebase.getUserID()).getAsJsonObject("userMetaData")
        assertEquals(4, meta.get("userLevel").asInt)
        assertEquals(1_700_000_000_000L, meta.get("levelUpTime").asLong)
        assertEquals("ch-1", meta.get("channelId").asString)
        assertEquals("hero", meta.get("characterId").asString)
    }

    @Test
    fun aCallBeforeLoginSendsNothing() {
        initialize()

        Gamebase.Analytics.setGameUserData(GameUserData(3))
        Gamebase.Analytics.traceLevelUp(LevelUpData(4, 1L))
        // Nothing signals completion here, so the test sleeps half a second and then checks that
        // no request or answer came.
        Thread.sleep(500)

        assertTrue(gateway.presenceUsers.isEmpty())
        assertTrue(answers.isEmpty())
        assertNull(GamebaseCore.getInstance().moduleManager.getUserData())
    }
}

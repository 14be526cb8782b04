/*
 * Drives the SDK end to end against a local gateway started by GatewayStandIn. Each test
 * initializes through Gamebase.initialize and logs in as guest. It then has the gateway push a
 * kickout or ban the user, and polls until the game-facing result appears. Properties are created
 * in declaration order, so the gateway gets its APIs and the init provider is set up before the
 * gateway starts and the activity is built. Events reach the test through a handler that is added
 * after initialize and removed in stop.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.ReflectionHelpers
import standin.gateway.GatewayStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The gateway's kick-out push and the heartbeat's ban, as the game sees them after initialize. */
@RunWith(RobolectricTestRunner::class)
class GamebaseServerPushTest {

    /**
     * coreApis and authApis are applied before start() below, because property initializers run
     * top to bottom.
     */
    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it) }
    init { Robolectric.setupContentProvider(GamebaseInitProvider::class.java) } // the manifest's start, which Robolectric skips
    private val url = gateway.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * CopyOnWriteArrayList lets waitFor iterate the list while the handler adds to it.
     */
    private val events = CopyOnWriteArrayList<GamebaseEventMessage>()
    private val handler = GamebaseEventHandler { events.add(it) }

    @After
    fun stop() {
        // Gamebase holds its handlers statically, so the handler is removed to keep it from
        // collecting events in later tests.
        Gamebase.removeEventHandler(handler)
        gateway.stop()
    }

    /**
     * Polls done for up to 15 seconds. Each round advances the paused main looper by 10 ms so
     * posted callbacks run, then sleeps so background threads can progress. A last check after the
     * deadline throws an AssertionError that names what never happened.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        if (!done()) throw AssertionError("no $what")
    }

    private fun initialize() {
        // The ban test relies on enableBanPopup(true) here, because it waits for
        // HeartbeatAlertActivity to be started.
        val configuration = GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(url)
            .enablePopup(true).enableBanPopup(true).build()
        var initialized = false
        // The callback sets the flag that waitFor polls, and an initialize that ends in an error
        // fails the assertion.
        Gamebase.initialize(activity, configuration) { _, e -> assertNull(e); initialized = true }
        waitFor("initialize") { initialized }
        Gamebase.addEventHandler(handler)
    }

    @Test
    fun aKickoutPushLogsTheUserOutAndTellsTheGame() {
        initialize()
        var loggedIn = false
        Gamebase.login(activity, "guest") { token, e -> assertNull(e); loggedIn = token != null }
        waitFor("login") { loggedIn }
        assertNotNull(Gamebase.getUserID())

        // The kickout asks the SDK to disconnect, stop the heartbeat and log out. The test then
        // waits first for the serverPushAppKickout event and then for a null user ID, each with
        // its own 15-second limit.
        gateway.push("appKickout", null, disconnect = true, stopHeartbeat = true, logout = true)

        waitFor("kickout event") { events.any { it.category == "serverPushAppKickout" } }
        waitFor("logout") { Gamebase.getUserID() == null }
    }

    @Test
    fun aBannedHeartbeatShowsTheBanAlert() {
        initialize()
        fun login(options: Map<String, Any>?) {
            var loggedIn = false
            Gamebase.login(activity, "guest", options) { token, e -> assertNull(e); loggedIn = token != null }
            waitFor("login") { loggedIn }
        }
        login(null)
        // The operator bans the user; a new login restarts the heartbeat that login started, which gets the banned code.
        gateway.ban(Gamebase.getUserID()!!)
        login(hashMapOf("ignore_already_logged_in" to true))
        // The SDK keeps the application of its first start (one a process; Robolectric makes one a test):
        // the alert is started through that application's instrumentation.
        val context = GamebaseSystemInfo.getInstance().applicationContext as Application
        // The base context's mMainThread gives the ActivityThread whose Instrumentation records
        // the activity starts for that application.
        val thread = ReflectionHelpers.getField<ActivityThread>(context.baseContext, "mMainThread")
        val instrumentation = Shadow.extract<ShadowInstrumentation>(thread.instrumentation)
        val started = mutableListOf<String?>()
        waitFor("ban alert") {
            // getNextStartedActivity removes each recorded start as it returns it, and the
            // sequence ends at the first null. Each poll therefore drains the queue into started,
            // and starts seen in earlier polls stay there.
            generateSequence { ReflectionHelpers.callInstanceMethod<Intent?>(instrumentation, "getNextStartedActivity") }.forEach { started.add(it.component?.className) }
            HeartbeatAlertActivity::class.java.name in started
        }
    }
}

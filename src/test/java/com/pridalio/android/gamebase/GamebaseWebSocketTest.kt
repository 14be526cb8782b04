/*
 * Exercises the GamebaseWebSocket singleton directly against the gateway, without
 * Gamebase.initialize. Requests are sent with callbacks, and waitFor polls until those callbacks
 * have fired. Separate tests cover reply matching, the timeout path and pushed frames. The same
 * instance is reused across tests, so disconnect and gateway.stop run after every test.
 */
package com.pridalio.android.gamebase

import android.os.Looper
import com.google.gson.JsonPrimitive
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.serverpush.ServerPushEvent
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage
import gamebase.websocket.ApiResponse
import gamebase.websocket.WebSocketRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.gateway.GatewayStandIn
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** The gateway connection: replies find their requests, silence ends in the timeout, pushes go on. */
@RunWith(RobolectricTestRunner::class)
class GamebaseWebSocketTest {

    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data"))
    /**
     * initialize returns null when it accepts the URL list, which here holds only the gateway's
     * URL.
     */
    private val webSocket = GamebaseWebSocket.instance.also {
        assertNull(it.initialize(RuntimeEnvironment.getApplication(), listOf(gateway.start())))
    }

    @After
    fun stop() {
        webSocket.disconnect()
        gateway.stop()
    }

    /**
     * Builds a getLaunchingStatus request for the given clientVersion. The gateway's data answers
     * each version with its own status code, so a reply can be traced back to its request.
     */
    private fun statusRequest(clientVersion: String) =
        WebSocketRequest("launching", "getLaunchingStatus", "v1.5.0", "6ypq5kwa", null, 5).apply {
            addBodyParam("clientVersion", clientVersion)
        }

    /**
     * Same polling as elsewhere, with a 10-second limit: the main looper is idled 10 ms and the
     * thread sleeps 10 ms per round.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        if (!done()) throw AssertionError("no $what")
    }

    @Test
    fun eachReplyReachesTheRequestWithItsTransactionId() {
        // Replies are written from the callbacks and read by the test thread, so they are kept in
        // a ConcurrentHashMap keyed by the version each request carried.
        val replies = ConcurrentHashMap<String, ApiResponse>()
        // All three requests are sent before any reply is awaited, so they are in flight together
        // and each reply must find its own callback.
        listOf("0.9.0", "0.7.0", "1.0.0").forEach { version ->
            webSocket.request(statusRequest(version)) { _, response, e ->
                assertNull(e)
                replies[version] = response!!
            }
        }
        waitFor("replies") { replies.size == 3 }

        // For example, the request for 0.9.0 must get 201; a mixed-up reply would show 303 or 200
        // here.
        assertEquals(201, replies.getValue("0.9.0").status())
        assertEquals(303, replies.getValue("0.7.0").status())
        assertEquals(200, replies.getValue("1.0.0").status())
    }

    /**
     * Reads status.code from the JSON text in result, and throws if result lacks that path.
     */
    private fun ApiResponse.status() =
        com.google.gson.JsonParser.parseString(result).asJsonObject.getAsJsonObject("status").get("code").asInt

    @Test
    fun aRequestWithNoReplyEndsInTheTimeoutError() {
        // NO_REPLY leaves this api unanswered, so only the request's own timeout can end it.
        gateway.on("presence", "unanswered") { _, _ -> GatewayStandIn.NO_REPLY }
        var error: GamebaseException? = null
        webSocket.request(WebSocketRequest("presence", "unanswered", "v1.5.0", "6ypq5kwa", null, 1)) { _, _, e -> error = e }

        waitFor("timeout") { error != null }
        // The error must carry code 101, not merely be non-null.
        assertEquals(101, error!!.code)
    }

    @Test
    fun aPushedFrameReachesServerPushEventManager() {
        val pushes = mutableListOf<ServerPushEventMessage>()
        val listener = ServerPushEvent { pushes.add(it) }
        // The manager is a singleton, so the listener is removed in finally even when an assertion
        // fails.
        ServerPushEventManager.getInstance().addServerPushEvent(listener)
        try {
            var connected = false
            // The connection is awaited before pushing, and its callback counts it as connected
            // only when there is no error.
            webSocket.connect2 { _, e -> connected = e == null }
            waitFor("connection") { connected }

            // The data is sent as a JSON string primitive; the listener must see it as the plain
            // string notice-7, with noticeUpdated as its type.
            gateway.push("noticeUpdated", JsonPrimitive("notice-7"))
            waitFor("push") { pushes.isNotEmpty() }

            assertEquals("noticeUpdated", pushes[0].type)
            assertEquals("notice-7", pushes[0].data)
        } finally {
            ServerPushEventManager.getInstance().removeServerPushEvent(listener)
        }
    }
}

/*
 * Tests OkHttpWebSocket against a local gateway that serves replies from a data directory. Before
 * each test, connect() opens the socket at the address from gateway.start() and waits up to five
 * seconds for onConnected. After each test, stop() disconnects the socket and stops the gateway.
 * Events turns listener callbacks into latches and a queue that the test thread waits on. One test
 * checks that two frames are answered under their own transaction ids with different outcomes; the
 * other checks that a close from the gateway reaches the listener and clears isConnected.
 */
package com.pridalio.android.gamebase.websocket

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.gateway.GatewayStandIn
import transport.RequestInfo
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OkHttpWebSocketTest {

    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data"))
    private val socket = OkHttpWebSocket()
    private val events = Events()

    /**
     * onError counts down the same latch as onDisconnected, so the close test passes whether the
     * close arrives as a clean disconnect or as an error.
     */
    private class Events : RequestInfo.WebSocketListener {
        val opened = CountDownLatch(1)
        val closed = CountDownLatch(1)
        // Frames are collected on the socket's thread and polled with a timeout on the test
        // thread; a null from a timed-out poll makes the test fail at the parse.
        val messages = LinkedBlockingQueue<String>()
        override fun onConnected(webSocket: RequestInfo) = opened.countDown()
        override fun onDisconnected(webSocket: RequestInfo, code: Int, reason: String) = closed.countDown()
        override fun onError(webSocket: RequestInfo, e: Exception) = closed.countDown()
        override fun onMessage(webSocket: RequestInfo, text: String) {
            messages.add(text)
        }
    }

    @Before
    fun connect() {
        // The listener is set before connect so the onConnected callback cannot be missed.
        socket.setListener(events)
        socket.connect(gateway.start(), 5000)
        assertTrue(events.opened.await(5, TimeUnit.SECONDS))
        assertTrue(socket.isConnected)
    }

    @After
    fun stop() {
        socket.disconnect()
        gateway.stop()
    }

    /**
     * The transaction id in the headers comes back as header.transactionId in the reply, and
     * clientVersion is the only parameter the tests vary.
     */
    private fun statusFrame(transactionId: String, clientVersion: String) = JsonObject().apply {
        addProperty("productId", "launching")
        addProperty("apiId", "getLaunchingStatus")
        addProperty("version", "v1.5.0")
        addProperty("appId", "6ypq5kwa")
        add("parameters", JsonObject().apply { addProperty("clientVersion", clientVersion) })
        add("headers", JsonObject().apply { addProperty("X-TCGB-Transaction-Id", transactionId) })
        addProperty("payload", "{}")
    }.toString()

    @Test
    fun eachFrameIsAnsweredUnderItsTransactionId() {
        socket.send(statusFrame("tx-1", "0.9.0"))
        socket.send(statusFrame("tx-2", "0.1.0"))

        // Replies are read in arrival order, so the asserts assume tx-1 is answered before tx-2.
        val first = JsonParser.parseString(events.messages.poll(5, TimeUnit.SECONDS)).asJsonObject
        val second = JsonParser.parseString(events.messages.poll(5, TimeUnit.SECONDS)).asJsonObject
        assertEquals("tx-1", first.getAsJsonObject("header").get("transactionId").asString)
        assertEquals(201, first.getAsJsonObject("result").getAsJsonObject("status").get("code").asInt)
        assertEquals("tx-2", second.getAsJsonObject("header").get("transactionId").asString)
        assertFalse(second.getAsJsonObject("header").get("isSuccessful").asBoolean)
        assertEquals(-4040301, second.getAsJsonObject("header").get("resultCode").asInt)
    }

    @Test
    fun aServerCloseClearsConnected() {
        // An answered frame: the gateway holds the socket by now.
        socket.send(statusFrame("tx-0", "0.9.0"))
        // The reply itself is not checked; waiting for it only ensures that closeAll finds this
        // connection open.
        events.messages.poll(5, TimeUnit.SECONDS)
        gateway.closeAll()

        assertTrue(events.closed.await(5, TimeUnit.SECONDS))
        assertFalse(socket.isConnected)
    }
}

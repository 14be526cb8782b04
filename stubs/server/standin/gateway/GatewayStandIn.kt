/*
 * Stand-in for the core SDK's gateway server: the one WebSocket every server job of the SDK talks
 * to (launching, login and the other account calls, terms, analytics, heartbeat, server push).
 * It runs on loopback through okhttp's mockwebserver; point the SDK at it with the
 * configuration's server URL set to url() ("ws://127.0.0.1:<port>/").
 *
 * Frames:
 *  - in, one text frame per call: {productId, apiId, version, appId, parameters {...},
 *    headers {"X-TCGB-Transaction-Id", "X-TCGB-Access-Token"?}, payload "<JSON text>"};
 *  - out: {header {isSuccessful, resultCode, resultMessage, transactionId (echoed)}, result, ...}.
 *
 * Adding an API: register a handler under "productId/apiId" (on(...), or in install() for the
 * APIs every run needs). A handler gets the parsed Call and the data directory's files
 * (data(name) reads data/<name>.json) and returns the result (a JsonElement, sent as "result"),
 * throws Failure(resultCode, message) for an isSuccessful=false header, or returns NO_REPLY to
 * leave the call unanswered. An API with no handler gets resultCode -4000404.
 * push(...) sends a serverPush frame to every open socket; kickout(...) sends the kick-out push
 * (data/serverpush.json holds its popup texts). The presence APIs (heartbeat, setUserMeta,
 * completePurchase) keep what they were sent per user (presence(userId)); a user listed in
 * data/presence.json's "bannedUsers" (or given to ban()) gets the banned code on the heartbeat.
 */
package standin.gateway

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class GatewayStandIn(private val dataDir: File) : Dispatcher() {

    /** One request frame, as the client sent it. */
    class Call(val frame: JsonObject) {
        val productId: String = frame.get("productId")?.asString ?: ""
        val apiId: String = frame.get("apiId")?.asString ?: ""
        val version: String? = frame.get("version")?.takeUnless { it.isJsonNull }?.asString
        val appId: String? = frame.get("appId")?.takeUnless { it.isJsonNull }?.asString
        val parameters: JsonObject = frame.getAsJsonObject("parameters") ?: JsonObject()
        val headers: JsonObject = frame.getAsJsonObject("headers") ?: JsonObject()
        /** The payload travels as JSON text; parsed here. */
        val payload: JsonObject = frame.get("payload")?.takeIf { it.isJsonPrimitive }
            ?.let { JsonParser.parseString(it.asString) }?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val transactionId: String? = headers.get("X-TCGB-Transaction-Id")?.asString
        val accessToken: String? = headers.get("X-TCGB-Access-Token")?.asString
    }

    class Failure(val resultCode: Int, message: String, val errorExtras: JsonObject? = null) : Exception(message)

    fun interface Handler {
        fun handle(call: Call, gateway: GatewayStandIn): JsonElement?
    }

    private val handlers = ConcurrentHashMap<String, Handler>()
    private val sockets = ConcurrentHashMap.newKeySet<WebSocket>()
    val server = MockWebServer()

    init {
        install()
    }

    /** The APIs the SDK's jobs call; each later job adds its own here. */
    private fun install() {
        // launching/getLaunchingStatus: the status of the app's client version, from data/launching.json
        on("launching", "getLaunchingStatus") { call, gw ->
            val app = gw.data("launching").getAsJsonObject("apps").getAsJsonObject(call.appId ?: "")
                ?: throw Failure(-4010001, "Unknown appId: ${call.appId}")
            val clientVersion = call.parameters.get("clientVersion")?.asString
            val status = app.getAsJsonObject("clientVersions").getAsJsonObject(clientVersion ?: "")
                ?: throw Failure(-4040301, "Unregistered client version: $clientVersion")
            JsonObject().apply { add("status", status) }
        }
        // presence: what the SDK tells of the logged-in user, kept per user id.
        on("presence", "heartbeat") { call, gw ->
            val userId = gw.presenceUser(call)
            if (userId in gw.banned) throw Failure(-4010205, "Banned user: $userId")
            gw.presence(userId).addProperty("lastHeartbeat", System.currentTimeMillis())
            null
        }
        on("presence", "setUserMeta") { call, gw ->
            val userId = gw.presenceUser(call)
            val meta = call.payload.getAsJsonObject("userMetaData")
                ?: throw Failure(-4000400, "userMetaData is missing")
            gw.presence(userId).apply {
                val held = getAsJsonObject("userMetaData") ?: JsonObject().also { add("userMetaData", it) }
                meta.entrySet().forEach { (key, value) -> held.add(key, value) }
            }.getAsJsonObject("userMetaData")
        }
        on("presence", "completePurchase") { call, gw ->
            val userId = gw.presenceUser(call)
            val paySeq = call.payload.get("paySeq")?.asString ?: throw Failure(-4000400, "paySeq is missing")
            val purchase = JsonObject().apply {
                addProperty("paySeq", paySeq)
                call.payload.get("userMetaData")?.let { add("userMetaData", it) }
            }
            gw.presence(userId).apply {
                (getAsJsonArray("purchases") ?: com.google.gson.JsonArray().also { add("purchases", it) }).add(purchase)
            }
            purchase
        }
    }

    /** Users whose heartbeat gets the banned code: data/presence.json's "bannedUsers" and those given to ban(). */
    val banned: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply {
        if (File(dataDir, "presence.json").exists()) data("presence").getAsJsonArray("bannedUsers")?.forEach { add(it.asString) }
    }

    fun ban(userId: String) = banned.add(userId)

    private val presence = ConcurrentHashMap<String, JsonObject>()

    /** What the presence APIs were sent for a user (userMetaData, purchases, lastHeartbeat), created on first use. */
    fun presence(userId: String): JsonObject = presence.getOrPut(userId) { JsonObject() }

    /** The users the presence APIs were called for. */
    val presenceUsers: Set<String> get() = presence.keys

    /** A presence call names its user in the parameters and carries an access token. */
    private fun presenceUser(call: Call): String {
        val userId = call.parameters.get("userId")?.asString
        if (userId.isNullOrEmpty()) throw Failure(-4000400, "userId is missing")
        if (call.accessToken.isNullOrEmpty()) throw Failure(-4010003, "No access token")
        return userId
    }

    /** Sends the kick-out push of the given type ("appKickout", "transferKickout", ...) with data/serverpush.json's popup. */
    fun kickout(type: String = "appKickout", logout: Boolean = true): Int =
        push(type, null, disconnect = true, stopHeartbeat = true, popup = data("serverpush").getAsJsonObject("kickoutPopup"), logout = logout)

    fun on(productId: String, apiId: String, handler: Handler): GatewayStandIn {
        handlers["$productId/$apiId"] = handler
        return this
    }

    /** Reads data/<name>.json of the data directory. */
    fun data(name: String): JsonObject =
        File(dataDir, "$name.json").reader().use { JsonParser.parseReader(it).asJsonObject }

    fun start(): String {
        running = this
        server.dispatcher = this
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        return url()
    }

    fun url(): String = "ws://127.0.0.1:${server.port}/"

    fun stop() {
        sockets.forEach { it.close(1001, "Server stopped") }
        server.shutdown()
    }

    /** Closes every open socket from the server side. */
    fun closeAll(code: Int = 1000, reason: String = "Bye") = sockets.forEach { it.close(code, reason) }

    /** Sends a serverPush frame (type, flags, the result as push data, an optional popup) to every open socket. */
    fun push(type: String, result: JsonElement?, disconnect: Boolean = false, stopHeartbeat: Boolean = false,
             popup: JsonObject? = null, logout: Boolean = false, stamp: String = System.currentTimeMillis().toString()): Int {
        val serverPush = JsonObject().apply {
            addProperty("type", type); addProperty("version", "1"); addProperty("stamp", stamp)
            addProperty("disconnect", disconnect); addProperty("stopHeartbeat", stopHeartbeat)
            addProperty("popup", popup != null); addProperty("logout", logout)
        }
        val frame = reply(null, true, 0, "SUCCESS", result).apply {
            getAsJsonObject("header").add("serverPush", serverPush)
            if (popup != null) add("popup", popup)
        }.toString()
        sockets.forEach { it.send(frame) }
        return sockets.size
    }

    override fun dispatch(request: RecordedRequest): MockResponse =
        MockResponse().withWebSocketUpgrade(Listener())

    private fun answer(text: String): String? {
        val call = try {
            Call(JsonParser.parseString(text).asJsonObject)
        } catch (e: Exception) {
            return reply(null, false, -4000400, "Malformed request frame: ${e.message}", null).toString()
        }
        val handler = handlers["${call.productId}/${call.apiId}"]
            ?: return reply(call, false, -4000404, "No API ${call.productId}/${call.apiId}", null).toString()
        return try {
            val result = handler.handle(call, this)
            if (result === NO_REPLY) null else reply(call, true, 0, "SUCCESS", result).toString()
        } catch (f: Failure) {
            reply(call, false, f.resultCode, f.message ?: "", null).apply { f.errorExtras?.let { add("errorExtras", it) } }.toString()
        }
    }

    private fun reply(call: Call?, ok: Boolean, code: Int, message: String, result: JsonElement?) = JsonObject().apply {
        add("header", JsonObject().apply {
            addProperty("isSuccessful", ok)
            addProperty("resultCode", code)
            addProperty("resultMessage", message)
            call?.transactionId?.let { addProperty("transactionId", it) }
            if (!ok && call != null) add("traceError", JsonObject().apply { addProperty("throwPoint", call.productId) })
        })
        if (result != null && !result.isJsonNull) add("result", result)
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            answer(text)?.let { webSocket.send(it) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    companion object {
        /** Returned by a handler to leave the call unanswered (the client's timeout then ends it). */
        @JvmField val NO_REPLY: JsonElement = JsonObject()

        /** The stand-in started last (the example host's steps reach it here). */
        @Volatile @JvmStatic var running: GatewayStandIn? = null
    }
}

/*
 * Stand-in for the community API (the lounge server), on loopback through okhttp's mockwebserver.
 * It answers from its data file (community-data.json: lounges with their banners and board
 * authorities): banners, board authority, lounge join and the signed-in user. Who is signed in is
 * told by the "Authorization: Bearer <token>" header; join state is kept per token and lounge.
 * Bodies are wrapped as {"content": ...}, as the SDK's response converter reads them.
 * Point the SDK at it with ApiConfig.hostOverride = "127.0.0.1:<port>" and protocol HTTP.
 */
package standin.community

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Reader
import java.util.concurrent.ConcurrentHashMap

class CommunityApiStandIn(data: Reader) : Dispatcher() {

    private val lounges: JsonObject = JsonParser.parseReader(data).asJsonObject.getAsJsonObject("lounges")
    private val joined = ConcurrentHashMap.newKeySet<String>()
    val server = MockWebServer()

    fun start(): String {
        server.dispatcher = this
        server.start()
        return "${server.hostName}:${server.port}"
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, 1, "no url")
        val path = url.pathSegments
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() }
        return when {
            path.size == 3 && path[0] == "lounges" && path[2] == "banners" && request.method == "GET" ->
                lounge(path[1])?.let { ok(it.get("banners")) } ?: error(404, 404, "no lounge ${path[1]}")
            path.size == 4 && path[0] == "lounges" && path[2] == "authority" && request.method == "GET" -> {
                val lounge = lounge(path[1]) ?: return error(404, 404, "no lounge ${path[1]}")
                val type = lounge.getAsJsonObject("authority")?.get(path[3])?.asString ?: "ALL"
                ok(JsonObject().apply { addProperty("type", type) })
            }
            path.size == 3 && path[0] == "lounges" && path[2] == "join" && request.method == "POST" -> {
                val lounge = lounge(path[1]) ?: return error(404, 404, "no lounge ${path[1]}")
                if (token == null) return error(401, 401, "sign-in required")
                joined.add("$token/${path[1]}")
                ok(loungeJson(path[1], lounge, true))
            }
            path == listOf("user") && request.method == "GET" -> {
                if (token == null) return error(401, 401, "sign-in required")
                val clientId = url.queryParameter("clientId")
                val loungeId = lounges.entrySet().firstOrNull { it.value.asJsonObject.get("clientId")?.asString == clientId }?.key
                    ?: return error(404, 404, "no lounge for client $clientId")
                ok(JsonObject().apply {
                    addProperty("joinStatus", if (joined.contains("$token/$loungeId")) "JOIN" else "NONE")
                    addProperty("nickname", "user-" + token.take(8))
                    addProperty("restricted", false)
                })
            }
            path == listOf("user", "gameId") && request.method == "PUT" ->
                if (token == null) error(401, 401, "sign-in required") else ok(JsonObject())
            else -> error(404, 404, "no route ${request.method} ${url.encodedPath}")
        }
    }

    private fun lounge(id: String): JsonObject? = lounges.getAsJsonObject(id)

    private fun loungeJson(id: String, lounge: JsonObject, join: Boolean) = JsonObject().apply {
        addProperty("loungeId", id)
        addProperty("loungeName", lounge.get("loungeName")?.asString)
        addProperty("join", join)
    }

    private fun ok(content: com.google.gson.JsonElement?) =
        MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
            .setBody(JsonObject().apply { add("content", content) }.toString())

    private fun error(status: Int, code: Int, message: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
            .setBody(JsonObject().apply { addProperty("errorCode", code); addProperty("errorMessage", message) }.toString())
}

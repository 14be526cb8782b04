/*
 * Stand-in for the community API (the lounge server), on loopback through okhttp's mockwebserver.
 * It answers from its data file (community-data.json: lounges with their banners, boards, feeds and
 * board authorities): banners, boards, a board's feeds page by page (cursor = index of the next
 * feed), board authority, lounge join, the signed-in user, and the web pages (lounge home, a feed's
 * page). Paths under "auth/" are the signed-in variants and need a token. Who is signed in is
 * told by the "Authorization: Bearer <token>" header; join state is kept per token and lounge.
 * Bodies are wrapped as {"content": ...}, as the SDK's response converter reads them.
 * Point the SDK at it with ApiConfig.hostOverride = "127.0.0.1:<port>" and protocol HTTP.
 */
package standin.community

import com.google.gson.JsonArray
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
    val posting = PostingApis(lounges)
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
        // Any non-blank Bearer value counts as signed in here, because the token is never checked
        // against the gateway, unlike the real service, which accepts only tokens it issued. A
        // made-up token therefore passes every sign-in check below and gets its own join state.
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() }
        if (path.firstOrNull() == "auth") {
            if (token == null) return error(401, 401, "sign-in required")
            return community(path.drop(1), url.queryParameter("cursor"), true) ?: error(404, 404, "no route ${url.encodedPath}")
        }
        community(path, url.queryParameter("cursor"), token != null)?.let { return it }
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
            else -> posting.dispatch(request, token) ?: error(404, 404, "no route ${request.method} ${url.encodedPath}")
        }
    }

    private fun lounge(id: String): JsonObject? = lounges.getAsJsonObject(id)

    /** Boards, feeds and the web pages; null when the path is none of them. */
    private fun community(path: List<String>, cursor: String?, signedIn: Boolean): MockResponse? {
        if (path.size >= 3 && path[0] == "lounges" && path[2] == "boards") {
            val lounge = lounge(path[1]) ?: return error(404, 404, "no lounge ${path[1]}")
            if (path.size == 3) return ok(lounge.get("boards"))
            if (path.size != 5 || path[4] != "feeds") return null
            val boardId = path[3].toIntOrNull() ?: return error(400, 400, "bad board id ${path[3]}")
            val board = boardInfos(lounge).firstOrNull { it.get("boardId").asInt == boardId }
            if (boardId != 0 && board == null) return error(404, 404, "no board $boardId")
            if (board?.get("loginRequired")?.asBoolean == true && !signedIn) return error(401, 401, "sign-in required")
            val feeds = lounge.getAsJsonArray("feeds").map { it.asJsonObject }
                .filter { boardId == 0 || it.get("boardId").asInt == boardId }
            val from = cursor?.toIntOrNull() ?: 0
            val to = minOf(feeds.size, from + lounge.get("pageSize").asInt)
            val content = JsonArray().apply { feeds.subList(minOf(from, to), to).forEach { add(feedJson(lounge, it)) } }
            val page = JsonObject().apply { addProperty("isLast", to >= feeds.size); addProperty("cursor", to.toString()) }
            return ok(JsonObject().apply { add("pageable", JsonObject().apply { add("content", content); add("page", page) }) })
        }
        if (path.size >= 2 && path[0] == "sdk_lounge") {
            val lounge = lounge(path[1]) ?: return error(404, 404, "no lounge ${path[1]}")
            val title = if (path.size == 5 && path[2] == "board" && path[3] == "detail") {
                lounge.getAsJsonArray("feeds").map { it.asJsonObject }
                    .firstOrNull { it.get("feedId").asString == path[4] }?.get("title")?.asString ?: return error(404, 404, "no feed ${path[4]}")
            } else lounge.get("loungeName").asString
            return MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>$title</title></head><body><h1>$title</h1></body></html>")
        }
        return null
    }

    private fun boardInfos(lounge: JsonObject) = lounge.getAsJsonObject("boards").getAsJsonArray("boardList")
        .mapNotNull { it.asJsonObject.getAsJsonObject("boardInfo") }

    /** A feed row as the list reads it: the feed, its writer and its board. */
    private fun feedJson(lounge: JsonObject, f: JsonObject) = JsonObject().apply {
        add("feed", JsonObject().apply {
            for (k in listOf("feedId", "title", "buff", "commentCount", "createdDate")) add(k, f.get(k))
            if (f.has("imageUrl") || f.has("video")) add("representContent", JsonObject().apply {
                addProperty("type", if (f.get("video")?.asBoolean == true) "VIDEO" else "IMAGE")
                addProperty("count", f.get("images")?.asInt ?: 1)
                add("imageUrl", f.get("imageUrl"))
            })
        })
        add("user", JsonObject().apply { add("nickname", f.get("nickname")) })
        val boardId = f.get("boardId").asInt
        add("board", JsonObject().apply {
            addProperty("boardId", boardId)
            addProperty("boardName", boardInfos(lounge).firstOrNull { it.get("boardId").asInt == boardId }?.get("name")?.asString)
        })
        addProperty("privateUserBlock", false)
    }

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

/*
 * Stand-in for the community's photo host, its feed writes and its usage-log (jackpot) collector,
 * served by the community API stand-in (CommunityApiStandIn hands it the requests it has no route
 * for). It keeps what it received: the uploaded files, the written feeds and the logged events.
 * Photos: POST /photos, multipart field "file"; a file that is not a PNG, JPEG or GIF is answered
 * with resultCode 20301, one over the size limit with 20304, else 0 with its address and size.
 * Feeds: POST /lounges/{id}/feeds (signed in), naming only photos uploaded here.
 * Usage logs: POST [/stage|/test]/log {params, logs|event} answered {code, message} (1 = kept);
 * POST /analytics/log keeps the copy of a direct event.
 */
package standin.community

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

class PostingApis(private val lounges: JsonObject, private val maxPhotoBytes: Long = 10L * 1024 * 1024) {

    class Photo(val fileName: String, val size: Int, val url: String)

    val photos = CopyOnWriteArrayList<Photo>()
    val feeds = CopyOnWriteArrayList<JsonObject>()
    val usageLogs = CopyOnWriteArrayList<JsonObject>()
    val analyticsLogs = CopyOnWriteArrayList<JsonObject>()

    fun dispatch(request: RecordedRequest, token: String?): MockResponse? {
        val url = request.requestUrl ?: return null
        val path = url.pathSegments
        if (request.method != "POST") return null
        return when {
            path == listOf("photos") -> if (token == null) error(401, 401, "sign-in required") else upload(request, "${url.scheme}://${url.host}:${url.port}")
            path.size == 3 && path[0] == "lounges" && path[2] == "feeds" -> if (token == null) error(401, 401, "sign-in required") else writeFeed(path[1], request)
            path == listOf("log") || path == listOf("stage", "log") || path == listOf("test", "log") -> collect(request)
            path == listOf("analytics", "log") -> {
                analyticsLogs.add(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                MockResponse().setResponseCode(204)
            }
            else -> null
        }
    }

    private fun upload(request: RecordedRequest, base: String): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return error(400, 400, "multipart body expected")
        val answers = JsonArray()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                if (!disposition.contains("name=\"file\"")) continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "photo"
                val bytes = part.body.readByteArray()
                answers.add(JsonObject().apply {
                    when {
                        imageType(bytes) == null -> addProperty("resultCode", 20301)
                        bytes.size > maxPhotoBytes -> addProperty("resultCode", 20304)
                        else -> {
                            val photo = Photo(fileName, bytes.size, "$base/files/${photos.size + 1}/$fileName")
                            photos.add(photo)
                            val (width, height) = pngSize(bytes)
                            addProperty("resultCode", 0)
                            addProperty("url", photo.url)
                            addProperty("width", width)
                            addProperty("height", height)
                            addProperty("fileSize", bytes.size)
                        }
                    }
                })
            }
        }
        if (answers.size() == 0) return error(400, 400, "no field \"file\"")
        return json(200, answers)
    }

    private fun writeFeed(loungeId: String, request: RecordedRequest): MockResponse {
        if (!lounges.has(loungeId)) return error(404, 404, "no lounge $loungeId")
        val feed = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        val title = feed.get("title")?.asString.orEmpty()
        val contents = feed.get("contents")?.asString.orEmpty()
        if (title.isBlank() && contents.isBlank()) return error(400, 400, "empty post")
        val named = feed.getAsJsonArray("photos")?.map { it.asJsonObject.get("url")?.asString } ?: emptyList()
        if (named.any { url -> photos.none { it.url == url } }) return error(400, 400, "photo not uploaded here")
        val feedId = 1000L + feeds.size + 1
        feed.addProperty("feedId", feedId)
        feed.addProperty("loungeId", loungeId)
        feeds.add(feed)
        return json(200, JsonObject().apply { add("content", JsonObject().apply { addProperty("feedId", feedId) }) })
    }

    private fun collect(request: RecordedRequest): MockResponse {
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        val events = body.getAsJsonArray("logs")?.map { it.asJsonObject }
            ?: body.getAsJsonObject("event")?.let { listOf(it) }
        val (code, message) = when {
            body.getAsJsonObject("params") == null -> 3 to "no params"
            events.isNullOrEmpty() -> 3 to "no events"
            else -> {
                usageLogs.addAll(events)
                1 to "${events.size} kept"
            }
        }
        return json(200, JsonObject().apply {
            add("content", JsonObject().apply { addProperty("code", code); addProperty("message", message) })
        })
    }

    private fun imageType(bytes: ByteArray): String? = when {
        bytes.size >= 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() -> "png"
        bytes.size >= 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpeg"
        bytes.size >= 6 && String(bytes, 0, 3, Charsets.US_ASCII) == "GIF" -> "gif"
        else -> null
    }

    /** A PNG's size from its IHDR chunk; other formats are reported as 0 x 0. */
    private fun pngSize(bytes: ByteArray): Pair<Int, Int> {
        if (imageType(bytes) != "png" || bytes.size < 24) return 0 to 0
        fun int(at: Int) = (bytes[at].toInt() and 0xFF shl 24) or (bytes[at + 1].toInt() and 0xFF shl 16) or
            (bytes[at + 2].toInt() and 0xFF shl 8) or (bytes[at + 3].toInt() and 0xFF)
        return int(16) to int(20)
    }

    private fun json(status: Int, body: JsonElement) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(status: Int, code: Int, message: String) =
        json(status, JsonObject().apply { addProperty("errorCode", code); addProperty("errorMessage", message) })
}

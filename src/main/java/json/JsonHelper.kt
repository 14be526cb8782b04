/*
 * Holds one shared Gson that leaves HTML characters unescaped and reads String-keyed maps through
 * JsonMapDeserializer.
 */
package json

import app.config.json.JsonMapDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object JsonHelper {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().registerTypeAdapter(object: TypeToken<Map<String, Any>>() {}.type, JsonMapDeserializer()).create()
}

/*
 * Decodes a JSON response into the requested type. A whole body that is not a JSON object goes
 * straight to Gson. An object must have a content key, and either that field alone or, for
 * Pageable types with paging data, the whole object is decoded. Failures are logged and rethrown,
 * and the finally block closes the body on every path.
 */
package app.network.converter

import app.log2.Logger2
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import okhttp3.ResponseBody
import retrofit2.Converter
import java.lang.reflect.Type

internal class GsonResponseBodyConverter<T> constructor(
    private val gson: Gson,
    private val type: Type
) : Converter<ResponseBody, Any?> {

    private val logger = Logger2.factory.create("NNGApiResponseBodyConverter")

    private val contentKey = "content"
    private val pagingKey = "paging"

    override fun convert(value: ResponseBody): Any? {
        try {
            val jsonParser = JsonParser()
            val response = jsonParser.parse(value.charStream())

            return if (!response.isJsonObject) {
                gson.fromJson(response, type)
            } else {
                parseBody<Any>(gson, response, type)
            }
        } catch (e: Exception) {
            val typeName = type.toString()
            logger.error("JSONConverter::Type:${typeName}response:${value}", e)
            throw e
        } finally {
            value.close()
        }
    }

    fun <T> parseBody(gson: Gson, value: JsonElement, type: Type): T {
        try {
            val element = value.asJsonObject
            // Example: {"content":[1,2],"paging":{...}} decoded as a Pageable type passes the
            // whole object, so the paging fields survive; decoded as a List, only [1,2] is used.
            if (element.has(contentKey)) {
                return gson.fromJson(
                    when (element.has(pagingKey) && Pageable::class.java.isAssignableFrom(TypeToken.get(type).rawType)) {
                        true -> element
                        else -> element.get(contentKey)
                    }, type
                )
            }
            // An object without content fails here; the catch below logs and rethrows it, and
            // convert then logs it again.
            throw Exception()
        } catch (e: Exception) {
            val typeName = type.toString()
            logger.error("JSONConverter::Type:${typeName}response:${value}", e)
            throw e
        }
    }
}

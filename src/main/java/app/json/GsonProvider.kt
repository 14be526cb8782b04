/*
 * Holds two preset Gson instances, one for feed JSON and one for banner JSON. Both disable HTML
 * escaping, so characters such as < and & are written as-is when serializing. Both send
 * Map<String?, Any?> through JsonMapDeserializer. feedGson also registers a deserializer for
 * FeedContent, and bannerGson one for BannerResponse.
 */
package app.json

import app.config.json.JsonMapDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.community.FeedContent
import com.navercorp.nng.android.sdk.api.entity.community.FeedContentDeserializer

internal object GsonProvider {
    val feedGson: Gson =
        GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(object : TypeToken<Map<String?, Any?>?>() {}.type, JsonMapDeserializer())
            .registerTypeAdapter(FeedContent::class.java, FeedContentDeserializer())
            .create()

    val bannerGson: Gson =
        GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(BannerResponse::class.java, BannerResponse.BannerResponseCafeDeserializer())
            .registerTypeAdapter(object : TypeToken<Map<String?, Any?>?>() {}.type, JsonMapDeserializer())
            .create()
}

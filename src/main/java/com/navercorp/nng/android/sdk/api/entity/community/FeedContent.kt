package com.navercorp.nng.android.sdk.api.entity.community

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/** One block of a feed's body: its type name and the block's own JSON. */
data class FeedContent(val type: String?, val value: JsonObject)

/** Reads a content block whatever its type, keeping the block's fields as they came. */
class FeedContentDeserializer : JsonDeserializer<FeedContent> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FeedContent {
        // A non-object element becomes an empty object, so it yields a block with a null type
        // instead of throwing.
        val obj = if (json.isJsonObject) json.asJsonObject else JsonObject()
        // The type is taken only from a primitive; an object, array or JSON null under "type"
        // gives null.
        val type = obj.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        return FeedContent(type, obj)
    }
}

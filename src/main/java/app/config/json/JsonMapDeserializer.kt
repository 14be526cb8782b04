package app.config.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.lang.reflect.Type

class JsonMapDeserializer : JsonDeserializer<Any?> {
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any? {
    // The cast fails with a ClassCastException when the top-level JSON is an array or a primitive;
    // null input becomes null.
    return toNative(json) as Map<*, *>?
  }

  fun toNative(jsonElement: JsonElement): Any? {
    if (jsonElement.isJsonArray) {
      // Converts the JSON array to a native Java list
      val list = ArrayList<Any?>()
      for (element in jsonElement.asJsonArray) {
        list.add(toNative(element))
      }
      return list
    } else if (jsonElement.isJsonObject) {
      // Converts JSON objects to native Java maps
      val map = LinkedTreeMap<String, Any?>()
      for ((key, value) in jsonElement.asJsonObject.entrySet()) {
        map.put(key, toNative(value))
      }
      return map
    } else if (jsonElement.isJsonPrimitive) {
      // Converts the JSON primitive to the Java primitive
      val primitive = jsonElement.asJsonPrimitive
      if (primitive.isBoolean)
        return primitive.asBoolean
      else if (primitive.isString)
        return primitive.asString
      else if (primitive.isNumber) {
        val number = primitive.asNumber
        // A value counts as whole only when its ceiling and floor both equal its truncation, so
        // 3.0 gives 3L and 3.5 gives 3.5.
        return if (Math.ceil(number.toDouble()).toLong() == number.toLong() &&
            Math.floor(number.toDouble()).toLong() == number.toLong()) {
          // Whole numbers become `Long`, all others `Double`.
          number.toLong()
        } else {
          number.toDouble()
        }
      }
    }
    // JSON null, and any primitive that is not a boolean, string or number, comes out as null.
    return null
  }
}

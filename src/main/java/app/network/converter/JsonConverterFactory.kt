/*
 * Retrofit converter factory that supplies Gson-based JSON converters for request and response
 * bodies, both built on GsonProvider.feedGson.
 */
package app.network.converter

import app.json.GsonProvider
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class JsonConverterFactory : Converter.Factory() {

    /**
     * Never returns null, so Retrofit accepts this factory's converter for any body type it asks
     * this factory about.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {

        val gson = GsonProvider.feedGson
        // The adapter is resolved once per declared type, here, and reused for every conversion.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {

        val gson = GsonProvider.feedGson
        return GsonResponseBodyConverter<Any>(gson, type)
    }

    companion object
}

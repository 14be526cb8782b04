/*
 * Retrofit call adapter that never executes the request; adapt copies the built request's URL and
 * headers into a WebViewCall.
 */
package webservice

import com.navercorp.nng.android.core.api.entity.WebViewCall
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class WebViewCallAdapter<T>(retrofit: Retrofit, private val responseType: Type) : CallAdapter<T, WebViewCall> {
    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<T>): WebViewCall {
        val requestUrl = call.request().url.toString()
        // LinkedHashMap keeps header order; a name repeated on the request keeps only its last
        // value.
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        val callHeaders = call.request().headers
        for (name in callHeaders.names()) {
            headerMap[name] = callHeaders[name] ?: ""
        }
        return WebViewCall(requestUrl, headerMap)
    }

}

/*
 * OkHttp interceptor that appends the configured client headers to every outgoing request before
 * passing it down the chain.
 */
package webservice

import config.ServiceConfig as ServiceDomain
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(val domain: ServiceDomain) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val headersBuilder = request.headers.newBuilder()
        val headers: Map<String, String>? = domain.clientSettings.getHeaders()
        if (headers != null) {
            for (key in headers.keys) {
                // add keeps existing values, so a name already on the request ends up with two
                // values; a missing value becomes an empty string.
                headersBuilder.add(key, headers[key] ?: "")
            }
        }
        builder.headers(headersBuilder.build())
        val response = chain.proceed(builder.build())
        return response
    }
}

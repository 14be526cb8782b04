/*
 * Replaces each outgoing request's URL with the form returned by MACManager.encryptUrl, then
 * passes the request down the chain.
 */
package network

import java.io.IOException

import mac.MACManager

import okhttp3.Interceptor
import okhttp3.Response

class MacSigningInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Only the URL changes; method, headers and body carry over from the original request, and
        // errors are logged through HmacLogger.
        val newRequest = request.newBuilder()
            .url(try {
                MACManager.encryptUrl(request.url.toString())
            } catch (e: Exception) {
                HmacLogger.logger.error(e)
                request.url.toString()// 오류 발생하면 그냥 보냄 필요하면 로직 추가 필요
                }
            )
            .build()
        return chain.proceed(newRequest)
    }
}

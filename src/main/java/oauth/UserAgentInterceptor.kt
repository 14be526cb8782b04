/*
 * Stamps every request with the value from UserAgent.get().
 */
package oauth

import java.io.IOException

import netutil.UserAgent

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .header("User-Agent", UserAgent.get())
            .build()

        return chain.proceed(request)
    }
}

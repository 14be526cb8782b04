/*
 * Fails a request with NoConnectivityException before it reaches the network whenever NetworkState
 * reports the device offline; otherwise the request passes on unchanged.
 */
package oauth

import com.navercorp.nid.exception.NoConnectivityException

import java.io.IOException

import netutil.NetworkState

import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor : Interceptor {
    @Throws(NoConnectivityException::class, IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (NetworkState.isOffline()) {
            throw NoConnectivityException()
        }

        return chain.proceed(chain.request().newBuilder().build())
    }
}

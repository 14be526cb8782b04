/*
 * Contract a service supplies to set up its HTTP stack: extra headers, OkHttp interceptors, and
 * Retrofit call adapter and converter factories.
 */
package webservice

import config.TimeoutConfig
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

interface ServiceConfig {
    fun getHeaders(): Map<String, String>?
    fun getInterceptors(): List<Interceptor>
    fun getCallAdapterFactory(timeoutConfig: TimeoutConfig): CallAdapter.Factory
    fun getConverterFactory(): Converter.Factory
}

/*
 * Supplies the plain service setup: a shared call adapter factory built from the caller's timeout
 * settings, a JSON converter, and no extra headers or interceptors.
 */
package network

import apicall.ApiCallAdapterFactory as NngCallAdapterFactory
import app.network.converter.JsonConverterFactory
import config.TimeoutConfig
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import webservice.ServiceConfig

object DefaultApiConfig : ServiceConfig {

    override fun getCallAdapterFactory(apiOptions: TimeoutConfig): CallAdapter.Factory {
        return NngCallAdapterFactory(apiOptions)
    }

    override fun getConverterFactory(): Converter.Factory {
        return JsonConverterFactory()
    }

    override fun getHeaders(): Map<String, String> {
        return mapOf()
    }

    /**
     * A fresh empty list is built on each call, so a caller that changes one result does not
     * affect later calls.
     */
    override fun getInterceptors(): List<Interceptor> {
        return mutableListOf()
    }
}

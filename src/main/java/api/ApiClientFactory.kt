/*
 * Builds Retrofit service proxies from a service definition and hands them out through one shared
 * factory instance. createService reads the definition's request value for the URL scheme and its
 * panel for the host and client settings. The settings supply the call adapter, the converter and
 * any extra interceptors. Each call builds a new OkHttpClient and Retrofit, with nothing kept
 * between calls.
 */
package api

import config.TimeoutConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.feature.ServiceDefinition
import webservice.HeaderInterceptor
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiClientFactory {

    /**
     * Creates an API service for the given service definition.
     * Handles per-service HeaderInterceptor, timeouts, and converter configuration.
     */
    fun <T> createService(
        serviceDefinition: ServiceDefinition<T>
    ): T {
        // The default timeouts reach only the call adapter factory; the OkHttp timeouts below are
        // set on their own, to the same 20000 ms.
        val timeoutConfig = TimeoutConfig.DEFAULT

        val zone = serviceDefinition.request
        val config = serviceDefinition.panel

        val retrofit = Retrofit.Builder()
            .baseUrl("${zone.toString().lowercase(Locale.getDefault())}://${config.host}")
            .addCallAdapterFactory(config.clientSettings.getCallAdapterFactory(timeoutConfig))
            .addConverterFactory(config.clientSettings.getConverterFactory())
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20000, TimeUnit.MILLISECONDS)
                    .addInterceptor(HeaderInterceptor(config))
                    .apply { for (interceptor in config.clientSettings.getInterceptors()) { addInterceptor(interceptor) } }
                    .build()
            )
            .build()

        return retrofit.create(serviceDefinition.targetType)
    }

    companion object {
        private var created: ApiClientFactory? = null

        @JvmStatic
        val instance: ApiClientFactory
            get() {
            // Returns the cached factory if one exists, otherwise creates one inside the
            // companion's lock and caches it.
            return created ?: synchronized(this) {
                ApiClientFactory().also {
                    created = it
                }
            }
        }
    }
}

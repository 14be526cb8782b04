package api

import config.TimeoutConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import service.ServiceDefinition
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
        // Only the call adapter receives this config; the OkHttp client below sets its own
        // 20-second timeouts.
        val timeoutConfig = TimeoutConfig.DEFAULT

        val zone = serviceDefinition.scheme
        val config = serviceDefinition.config

        val retrofit = Retrofit.Builder()
            .baseUrl("${zone.toString().lowercase(Locale.getDefault())}://${config.host}")
            .addCallAdapterFactory(config.clientSettings.getCallAdapterFactory(timeoutConfig))
            .addConverterFactory(config.clientSettings.converterFactory)
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20000, TimeUnit.MILLISECONDS)
                    .addInterceptor(HeaderInterceptor(config))
                    .apply { for (interceptor in config.clientSettings.interceptors) { addInterceptor(interceptor) } }
                    .build()
            )
            .build()

        return retrofit.create(serviceDefinition.serviceClass)
    }

    companion object {
        @JvmField
        var instance: ApiClientFactory? = null

        fun getInstance(): ApiClientFactory {
            // The instance is not rechecked inside the lock, so two threads racing here can each
            // build and store a separate factory.
            return instance ?: synchronized(this) {
                ApiClientFactory().also {
                    instance = it
                }
            }
        }
    }
}

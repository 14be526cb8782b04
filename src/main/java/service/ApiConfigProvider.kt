package service

import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.core.api.entity.WebViewCall
import config.ServiceConfig
import retrofit2.http.GET
import retrofit2.http.Path

/** Pages of the community web: the request is not sent, its URL and headers go to a web view. */
interface ApiConfigProvider {
    @GET("sdk_lounge/{loungeId}/board/detail/{feedId}")
    fun openWebView(@Path("loungeId") loungeId: String, @Path("feedId") feedId: Long): WebViewCall

    companion object {
        @JvmField
        val KEY = object : ServiceDefinition<ApiConfigProvider> {
            // ApiConfig here is the imported app.config.ApiConfig, not the service interface of
            // the same name.
            override val request: Protocol get() = ApiConfig.protocol
            override val panel: ServiceConfig get() = ServerHost.NNG_WEB
            override val targetType: Class<ApiConfigProvider> get() = ApiConfigProvider::class.java
        }
    }
}

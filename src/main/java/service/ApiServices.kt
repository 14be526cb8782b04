package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import config.ServiceConfig
import retrofit2.http.GET
import retrofit2.http.Path

/** Community API services that are reached by name (ApiServices.BANNER). */
object ApiServices {

    /**
     * encoded = true keeps slashes in endpoint as path separators instead of escaping them to %2F.
     */
    interface BannerApi {
        /** The lounge's home banners; endpoint is the service's path prefix from the settings. */
        @GET("{endpoint}/banners")
        fun requestBanner(@Path(value = "endpoint", encoded = true) endpoint: String): ApiCall<BannerResponse>
    }

    /**
     * A plain property of the object, so callers reach it by name as ApiServices.BANNER.
     */
    @JvmField
    val BANNER = object : ServiceDefinition<BannerApi> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.NNG_API
        override val targetType: Class<BannerApi> get() = BannerApi::class.java
    }
}

/*
 * Declares the board-authority lookup as a Retrofit GET. Through instance it exposes the
 * ServiceDefinition that names the NNG API host, the shared protocol and this interface as the
 * type to build.
 */
package remote

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import config.ServiceConfig
import retrofit2.http.GET
import retrofit2.http.Path

/** Board authority: whether reading a board or feed needs sign-in. */
interface ApiHostResolver {
    /**
     * serviceId and id fill the path. For example, service abc and id 7 give
     * lounges/abc/authority/7.
     */
    @GET("lounges/{serviceId}/authority/{id}")
    fun requestAuthority(@Path("serviceId") serviceId: String, @Path("id") id: Long): ApiCall<BoardAuthority>

    companion object {
        @JvmField
        val instance = object : ServiceDefinition<ApiHostResolver> {
            override val request: Protocol get() = ApiConfig.protocol
            override val panel: ServiceConfig get() = ServerHost.NNG_API
            override val targetType: Class<ApiHostResolver> get() = ApiHostResolver::class.java
        }
    }
}

/*
 * Declares the calls that read the signed-in user and set that user's game id, both keyed by a
 * clientId query parameter. The companion supplies the protocol, API host and interface type for
 * these calls.
 */
package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import config.ServiceConfig
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

/** The signed-in user of the community API. */
interface UserApi {
    @GET("user")
    fun fetchUser(@Query("clientId") clientId: String): ApiCall<SimpleUser>

    /**
     * The GameIdParam goes as a PUT body, and the answer has the same SimpleUser type that
     * fetchUser returns.
     */
    @PUT("user/gameId")
    fun updateGameId(@Query("clientId") clientId: String, @Body param: GameIdParam): ApiCall<SimpleUser>

    /**
     * As the companion is itself the ServiceDefinition, the name UserApi stands for it.
     */
    companion object : ServiceDefinition<UserApi> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.NNG_API
        override val targetType: Class<UserApi> get() = UserApi::class.java
    }
}

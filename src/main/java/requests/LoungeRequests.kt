/*
 * Declares the lounge join call as a Retrofit POST. Its companion is the ServiceDefinition that
 * points the call at the NNG API host with the shared protocol.
 */
package requests

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import config.ServiceConfig
import retrofit2.http.POST
import retrofit2.http.Path

/** Lounge membership: apply joins the signed-in user to the lounge. */
interface LoungeRequests {
    @POST("lounges/{loungeId}/join")
    fun apply(@Path("loungeId") loungeId: String): ApiCall<SimpleLounge>

    /**
     * These properties are getters, so ApiConfig.protocol is read at each access instead of being
     * captured once.
     */
    companion object : ServiceDefinition<LoungeRequests> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.NNG_API
        override val targetType: Class<LoungeRequests> get() = LoungeRequests::class.java
    }
}

/*
 * Declares the endpoint that writes a post to a lounge, along with the protocol, API host and
 * interface type used to reach it. The companion object is itself the ServiceDefinition, so the
 * name FeedApi can be passed wherever one is expected.
 */
package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse
import config.ServiceConfig
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Feeds of the community API. */
interface FeedApi {
    /** Writes a post on the lounge's board (needs sign-in). */
    @POST("lounges/{serviceId}/feeds")
    fun writeFeed(@Path("serviceId") serviceId: String, @Body param: FeedSimpleWriteParam?): ApiCall<FeedWriteResponse>

    companion object : ServiceDefinition<FeedApi> {
        // This is a getter, so the configured protocol is read on each access rather than fixed
        // when the object is created.
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.NNG_API
        override val targetType: Class<FeedApi> get() = FeedApi::class.java
    }
}

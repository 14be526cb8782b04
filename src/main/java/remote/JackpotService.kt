/*
 * Declares the usage-log upload as a Retrofit POST. Its companion serves as the ServiceDefinition
 * that points the call at the jackpot host with the shared protocol.
 */
package remote

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.core.api.entity.JackpotBody
import com.navercorp.nng.android.core.api.entity.JackpotResponse
import config.ServiceConfig
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The usage-log (jackpot) collector; the prefix is "", "/stage" or "/test" by the API mode. */
interface JackpotService {
    /**
     * encoded = true keeps the prefix's slash unescaped, so "/stage" yields /stage/log instead of
     * %2Fstage/log, and an empty prefix gives /log.
     */
    @POST("{prefix}/log")
    fun send(@Path(value = "prefix", encoded = true) prefix: String, @Body body: JackpotBody): ApiCall<JackpotResponse>

    companion object : ServiceDefinition<JackpotService> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.JACKPOT
        override val targetType: Class<JackpotService> get() = JackpotService::class.java
    }
}

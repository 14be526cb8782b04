package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.core.api.entity.JackpotBody
import config.ServiceConfig
import retrofit2.http.Body
import retrofit2.http.POST

/** The community analytics log: a copy of each event sent at once; its answer is not read. */
interface LogService {
    @POST("analytics/log")
    fun send(@Body body: JackpotBody): ApiCall<Void>

    /**
     * Sent to the analytics host, not to the NNG_API host that most of the other services use.
     */
    companion object : ServiceDefinition<LogService> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.NNG_ANALYTICS_API
        override val targetType: Class<LogService> get() = LogService::class.java
    }
}

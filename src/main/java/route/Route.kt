package route

import api.ApiClientFactory
import app.board.api.ServerHost
import app.config.ApiConfig
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import java.util.Locale

/** A page of the community web, by route. */
fun ApiClientFactory.forRoute(route: Route): Route.Request = Route.Request(route)

/** Pages of the community web, by route: LOUNGE is the lounge home of the initialized lounge. */
enum class Route(private val path: String) {
    LOUNGE("sdk_lounge/%s");

    /** Builds the page's URL on the community web host of the current settings. */
    class Request(private val route: Route) {
        /**
         * Stays empty until build() runs.
         */
        var url: String = ""
            private set

        fun build(): Request = apply {
            // Throws IllegalStateException when the NNG service was never registered.
            val loungeId = SdkState.store.getServiceInfo(ServiceType.NNG).loungeId
            url = "${ApiConfig.protocol.name.lowercase(Locale.ROOT)}://${ServerHost.NNG_WEB.host}/" + route.path.format(loungeId)
        }
    }
}

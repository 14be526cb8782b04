/*
 * Builds API calls for the NNG community: a board listing and a web-view call. Both are keyed by
 * the NNG service id from the shared config store.
 */
package community

import android.app.Activity
import android.content.Context
import app.board.api.ApiCall
import game.sdk.core.base.impl.session.type.ServiceType
import api.ApiClientFactory
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.core.api.entity.WebViewCall
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import service.ApiConfig
import service.ApiConfigProvider

class CommunityBoardRepository : BaseNngModule() {

    fun fetchBoards(context: Context): ApiCall<Boards> {
        val boardApi = ApiClientFactory.instance.createService(ApiConfig.KEY)
        // When the check on context returns true, the authorized board endpoint is used, otherwise
        // the plain one; both receive the same service id.
        return if (b_2.a.b(context)) {
            boardApi.getBoardsAuthorized(config.getServiceInfo(ServiceType.NNG).id)
        } else boardApi.getBoards(config.getServiceInfo(ServiceType.NNG).id)
    }

    /**
     * Creates the service with ApiConfigProvider.KEY, a different key from the ApiConfig.KEY used
     * by fetchBoards.
     */
    fun createWebViewCall(activity: Activity, gameId: Long): WebViewCall =
        ApiClientFactory.instance.createService(ApiConfigProvider.KEY).openWebView(config.getServiceInfo(ServiceType.NNG).id, gameId)

    companion object
}

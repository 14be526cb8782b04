/*
 * Fetches the boards for the NNG service id held in the shared SDK state. The response goes to a
 * handler that fills the writing screen for the given board type, and failures go to a separate
 * error listener.
 */
package app.feed.write

import api.ApiClientFactory
import app.ui.writing.WritingFragment
import app.write.WriteErrorListener
import app.write.WriteableBoardsHandler
import com.navercorp.navergamesdk.nidadapter.b_2
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import service.ApiConfig

class BoardListLoader(val fragment: WritingFragment, val boardType: Int) : Function0<Unit> {
    override fun invoke() {
        var store = SdkState.store
        val activity = fragment.getParentActivity()
        val getInstance = ApiClientFactory.instance
        val createService =
            getInstance.createService(ApiConfig.KEY)
        // The authorized request is used when b_2.a.b(activity) returns true, otherwise the plain
        // one; both take the same service id.
        val boardsCall =
            if (b_2.a.b(activity)) createService.getBoardsAuthorized(
                store.getServiceInfo(
                    ServiceType.NNG
                ).serviceId
            )
            else createService.getBoards(
                store.getServiceInfo(
                    ServiceType.NNG
                ).serviceId
            )

        boardsCall?.enqueueWithProcessor(
            WriteableBoardsHandler(fragment, boardType),
            WriteErrorListener()
        )
    }

}

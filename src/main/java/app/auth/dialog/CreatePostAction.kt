/*
 * Asks the API what authority the user has on one board, then routes the answer to
 * AuthorityCheckCallback and errors to PostErrorHandler. The request uses the NNG service id from
 * the repository config in boardRef, and boardRef.element is read only when invoke runs, so it
 * must be set by then.
 */
package app.auth.dialog

import android.app.Activity
import api.ApiClientFactory
import community.CommunityBoardRepository
import game.sdk.core.base.impl.session.type.ServiceType
import kotlin.jvm.internal.Ref
import remote.ApiHostResolver

class CreatePostAction(
    private val boardRef: Ref.ObjectRef<CommunityBoardRepository>,
    private val boardId: Long,
    private val activity: Activity,
    private val onComplete: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        ApiClientFactory.instance
            .createService(ApiHostResolver.instance)
            .requestAuthority(boardRef.element.config.getServiceInfo(ServiceType.NNG).id, boardId)
            .enqueueWithProcessor(AuthorityCheckCallback(activity, onComplete), PostErrorHandler())
    }
}

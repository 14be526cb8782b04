/*
 * Builds a web-view call for the board from the repository held in boardRef, reading it at invoke
 * time, and opens that call's URL in the lounge dialog with the shared flag passed along
 * unchanged.
 */
package app.auth.dialog

import android.app.Activity
import com.navercorp.nng.android.core.api.entity.WebViewCall
import community.CommunityBoardRepository
import kotlin.jvm.internal.Ref

class ShowShareAction(
    private val boardRef: Ref.ObjectRef<CommunityBoardRepository>,
    private val activity: Activity,
    private val boardId: Long,
    private val shared: Boolean
) : Function0<Unit> {
    override fun invoke() {
        val callback = boardRef.element.createWebViewCall(activity, boardId)
        AppState.RestrictionChecker.showLoungeDialog(activity, callback.url, shared)
    }
}

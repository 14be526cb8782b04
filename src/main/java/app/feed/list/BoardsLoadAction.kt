/*
 * Starts an asynchronous board fetch through the shared repository, routing responses to
 * BoardsCallback and errors to BoardsErrorCallback.
 */
package app.feed.list

import app.auth.dialog.AppState
import app.banner.BoardsCallback
import app.banner.BoardsErrorCallback
import community.CommunityBoardRepository
import kotlin.jvm.internal.Ref

class BoardsLoadAction(private val repositoryRef: Ref.ObjectRef<CommunityBoardRepository>, private val fragment: FeedListFragment, private val page: Int, private val refresh: Boolean): () -> Unit? {
    override fun invoke(): Unit? {
        // Returns null without requesting anything when no activity is current or the repository
        // yields no call. Returns Unit once the call is enqueued.
        val activity = AppState.currentActivity ?: return null
        val call = repositoryRef.element.fetchBoards(activity) ?: return null
        call.enqueueWithProcessor(BoardsCallback(fragment, page, refresh), BoardsErrorCallback(fragment))
        return Unit
    }
}

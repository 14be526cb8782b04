/*
 * Resets the fragment to the all-posts board only when resetToAll is set: it clears boardId,
 * reports the all board with a forced update and shows a toast. Otherwise it does nothing.
 */
package app.feed.list

import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.allBoard
import com.navercorp.nng.android.sdk.api.entity.community.allBoardInfo
import app.util2.ToastUtil

class BoardResetAction(private val resetToAll: Boolean, private val fragment: FeedListFragment, private val callback: (title: String, boardInfo: BoardInfo, forcedUpdate: Boolean) -> Unit): () -> Unit {
    override fun invoke() {
        if (resetToAll) {
            // fall back to the board listing all posts
            fragment.boardId = 0

            // boardId is cleared before the callback runs, so code it triggers already sees board
            // 0.
            callback(allBoard().name, allBoardInfo(), true)
            ToastUtil.showToast("전체게시판으로 이동합니다.")
        }
    }

}

/*
 * Decides what follows a membership check for a chosen board. When the flag is true and the
 * current user's joinStatus is JOIN, the board is reported directly. With any other status, a join
 * dialog is shown carrying a LoungeBoardsHandler and a BoardResetAction. When the flag is false,
 * resetToAll moves the fragment to the all-posts board; without it, nothing happens.
 */
package app.feed.list

import app.auth.dialog.AppState
import app.util2.ToastUtil
import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.allBoard
import com.navercorp.nng.android.sdk.api.entity.community.allBoardInfo
import java.util.concurrent.atomic.AtomicReference

class LoungeBoardsCallback(private val callback: (title: String, boardInfo: BoardInfo, forcedUpdate: Boolean) -> Unit, private val board: Board, private val selected: AtomicReference<Boolean?>, private val resetToAll: Boolean, private val fragment: FeedListFragment
) : Function1<Boolean, Unit> {
    override fun invoke(isJoined: Boolean) {
        if (isJoined) {
            val user = AppState.currentUser
            // A null current user fails this comparison and gets the join dialog.
            if (user?.joinStatus == "JOIN") {
                // forcedUpdate is true only when the shared flag holds true.
                callback(board.info.name, board.info, selected.get() == true)
            } else {
                // Both dialog actions share this callback and fragment, and the reset action keeps
                // the same resetToAll choice.
                AppState.RestrictionChecker.showJoinDialog("라운지에 가입해야 글을 볼 수 있는 게시판입니다.\n가입하시겠습니까?",
                    LoungeBoardsHandler(
                        fragment, callback, board, selected
                    ), BoardResetAction(resetToAll, fragment, callback)
                )
            }
        } else if (resetToAll) {
            // fall back to the board listing all posts
            fragment.boardId = 0

            callback(allBoard().name, allBoardInfo(), true)
            ToastUtil.showToast("전체게시판으로 이동합니다.")
        }
    }
}

/*
 * Handles the boards API result for the writing screen. It stores the boards list on the fragment,
 * then finds the board whose id equals boardId and shows it as the selected board in the adapter's
 * board item. When that board requires joining and the current user's join status is not "JOIN", a
 * join prompt is shown instead, and its confirm and cancel callbacks act on the fragment and that
 * board.
 */
package app.write

import api2.DefaultApiCallback
import app.auth.dialog.AppState
import app.feed.write.BoardContentReset as JoinCancelCallback
import app.feed.write.BoardContentUpdater as JoinConfirmCallback
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import app.ui.writing.WritingFragment as FeedWriteFragment

class WriteableBoardsHandler(
    private val writeFragment: FeedWriteFragment,
    private val boardId: Int
) : DefaultApiCallback<Boards>() {

    override fun onComplete(result: Boards) {
        val boards = result as Boards

        // Stored before matching, even when null, so the fragment holds the full list whatever the
        // match result.
        writeFragment.writeableBoards = boards.boardList

        // With a null list the loop does not run, and nothing is selected.
        for (board in boards.boardList.orEmpty()) {
            if (board.info.boardId == boardId) {
                // Checks that the adapter has more than TYPE_BOARD items, so the get below can
                // read index TYPE_BOARD.
                if ((writeFragment.adapter?.contents?.size ?: 0) > writeFragment.TYPE_BOARD) {

                    val boardContent =
                        writeFragment.adapter?.contents?.get(writeFragment.TYPE_BOARD) as? FeedWriteFragment.BoardContent
                    // If the item at TYPE_BOARD is some other type, the safe cast gives null and
                    // nothing is set.
                    if (boardContent != null) {

                        // Boards that require membership ask the user to join first
                        if (board.info.joinRequiredToWrite == true && AppState.currentUser?.joinStatus != "JOIN") {
                            AppState.RestrictionChecker.showJoinDialog(
                                "라운지에 가입해야 글을 쓸 수 있는 게시판입니다. 가입하시겠습니까?",
                                JoinConfirmCallback(writeFragment, board),
                                JoinCancelCallback(writeFragment)
                            )
                            // Skips the selection, so the name and number stay as they were until
                            // the join callbacks act.
                            continue
                        }

                        boardContent.selectedBoardName = board.info.name
                        boardContent.selectedBoardNo = board.info.boardId
                        // Redraws the list so the new board name appears.
                        writeFragment.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}

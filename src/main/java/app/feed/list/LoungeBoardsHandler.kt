/*
 * Receives a lounge and reloads the fragment's boards with a LoungeBoardsAction as the response
 * handler. That handler then shows the joined message and reports the board.
 */
package app.feed.list

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import java.util.concurrent.atomic.AtomicReference

class LoungeBoardsHandler(private val fragment: FeedListFragment, private val callback: (title: String, boardInfo: BoardInfo, forcedUpdate: Boolean) -> Unit, private val board: Board, private val selected: AtomicReference<Boolean?>): (SimpleLounge) -> Unit {
    override fun invoke(lounge: SimpleLounge) {
        fragment.loadBoards(
            onResponse = LoungeBoardsAction(fragment, lounge, callback, board, selected)
        )
    }
}

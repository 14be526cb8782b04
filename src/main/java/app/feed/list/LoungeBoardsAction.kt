/*
 * Once boards respond, shows the joined message for the lounge and passes it a
 * BoardSelectCallback, which reports the chosen board with the shared flag. A lounge without a
 * name is shown as an empty string.
 */
package app.feed.list

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import java.util.concurrent.atomic.AtomicReference

class LoungeBoardsAction(private val fragment: FeedListFragment, private val lounge: SimpleLounge, private val callback: (title: String, boardInfo: BoardInfo, forcedUpdate: Boolean) -> Unit, private val board: Board, private val selected: AtomicReference<Boolean?>): () -> Unit {
    override fun invoke() {
        fragment.showJoinedMessage(lounge.loungeName ?: "", BoardSelectCallback(callback, board, selected))
    }

}

/*
 * Reports the chosen board's name and info to the callback, forcing an update only when the shared
 * flag holds true.
 */
package app.feed.list

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import java.util.concurrent.atomic.AtomicReference

class BoardSelectCallback(private val callback: (title: String, boardInfo: BoardInfo, forcedUpdate: Boolean) -> Unit, private val board: Board, private val selected: AtomicReference<Boolean?>): () -> Unit {
    override fun invoke() {
        // A null flag and a false flag both give forcedUpdate false.
        callback(board.info.name, board.info, selected.get() == true)
    }

}

/*
 * When invoked with a lounge, copies the chosen board's name and id into the writing screen's
 * board entry and refreshes the adapter. The lounge argument itself is not read.
 */
package app.feed.write

import app.ui.writing.WritingFragment

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class BoardContentUpdater(val fragment: WritingFragment, val board: Board) :
    Function1<SimpleLounge, Unit> {
    override fun invoke(lounge: SimpleLounge) {
        val content =
            fragment.adapter?.contents?.get(fragment.TYPE_BOARD)
        val context = (content as WritingFragment.BoardContent)
        context.selectedBoardName = board.info.name
        context.selectedBoardNo = board.info.boardId
        this.fragment.adapter?.notifyDataSetChanged()
    }

}

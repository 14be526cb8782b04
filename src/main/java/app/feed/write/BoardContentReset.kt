/*
 * Clears the writing screen's board selection, resetting the stored name and number, then notifies
 * the adapter so the list redraws.
 */
package app.feed.write

import app.ui.writing.WritingFragment

class BoardContentReset(val fragment: WritingFragment) : Function0<Unit> {
    override fun invoke() {
        val content =
            fragment.adapter?.contents?.get(fragment.TYPE_BOARD)
        var context = (content as WritingFragment.BoardContent)
        context.selectedBoardName = ""
        context.selectedBoardNo = 0
        this.fragment.adapter?.notifyDataSetChanged()
    }

}

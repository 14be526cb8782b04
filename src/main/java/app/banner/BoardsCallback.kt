/*
 * On success, stores the fetched boards on the fragment and then selects the page given at
 * construction with the refresh flag. The assignment comes first, so selectBoard runs with the new
 * boards in place.
 */
package app.banner

import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import app.feed.list.FeedListFragment

internal class BoardsCallback(
    private val boardsController: FeedListFragment,
    private val page: Int,
    private val refresh: Boolean,
) : DefaultApiCallback<Boards>() {

    override fun onComplete(response: Boards) {
        boardsController.boards = response
        boardsController.selectBoard(page, refresh)
    }
}

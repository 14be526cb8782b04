/*
 * On a failed boards request, runs the base error handling, clears the fragment's board-loading
 * flag and shows the error message.
 */
package app.banner

import app.error.ErrorCallback
import app.feed.list.FeedListFragment

internal class BoardsErrorCallback(private val viewModel: FeedListFragment) : ErrorCallback() {

    override fun onError(errorCode: Int, subCode: Int, errorMessage: String) {
        super.onError(errorCode, subCode, errorMessage)
        viewModel.onBoardLoading.set(false)
        viewModel.showError(
            true,
            errorMessage
        )
    }
}

package app.feed.list

import app.core.AppState
import android.app.Activity

/**
 * Runs the restriction check for the fragment's current board.
 */
class BoardSelectAction(private val activity: Activity, private val fragment: FeedListFragment): () -> Unit {
    override fun invoke() {
        AppState.checkRestriction(activity, fragment.boardId)
    }

}

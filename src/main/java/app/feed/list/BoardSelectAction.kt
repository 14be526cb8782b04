/*
 * Opens the restriction checker's dialog for the fragment's current board id.
 */
package app.feed.list

import app.auth.dialog.AppState
import android.app.Activity

class BoardSelectAction(private val activity: Activity, private val fragment: FeedListFragment): () -> Unit {
    override fun invoke() {
        AppState.RestrictionChecker.showDialog(activity, fragment.boardId)
    }

}

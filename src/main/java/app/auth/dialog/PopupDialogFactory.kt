package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import app.feed.list.FeedListFragment

/**
 * Creates the [FeedListFragment] shown in a popup dialog.
 */
class PopupDialogFactory(
    private val activity: Activity
) : Function1<Dialog, FeedListFragment> {
    /**
     * The dialog argument is ignored, and every call builds a new fragment.
     */
    override fun invoke(dialog: Dialog): FeedListFragment {
        return FeedListFragment(activity)
    }
}

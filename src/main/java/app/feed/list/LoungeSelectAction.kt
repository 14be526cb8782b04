/*
 * Shows the joined message naming the lounge, or an empty string, and passes a BoardSelectAction
 * that reopens the board dialog.
 */
package app.feed.list

import android.app.Activity
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class LoungeSelectAction(private val fragment: FeedListFragment, private val lounge: SimpleLounge, private val activity: Activity): () -> Unit {
    override fun invoke() {
        fragment.showJoinedMessage(lounge.loungeName ?: "", BoardSelectAction(activity, fragment))
    }

}

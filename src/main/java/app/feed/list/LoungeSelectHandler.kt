/*
 * Receives a lounge, reloads the fragment's boards and, on response, runs a LoungeSelectAction for
 * that lounge and activity.
 */
package app.feed.list

import android.app.Activity
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class LoungeSelectHandler(private val fragment: FeedListFragment, private val activity: Activity): (SimpleLounge) -> Unit {

    override fun invoke(lounge: SimpleLounge) {
        fragment.loadBoards(
            onResponse = LoungeSelectAction(fragment, lounge, activity)
        )
    }

}

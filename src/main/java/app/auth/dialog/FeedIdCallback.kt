/*
 * Runs callback after a successful feed request, but only when the returned feedId is positive;
 * zero or negative ids do nothing.
 */
package app.auth.dialog

import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.FeedId

class FeedIdCallback(private val callback: () -> Unit) : DefaultApiCallback<FeedId>() {

     override fun onComplete(feedId: FeedId) {
        if (feedId.feedId > 0) {
            callback.invoke()
        }
    }
}

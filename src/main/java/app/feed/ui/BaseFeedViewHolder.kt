/*
 * Base row holder for the feed list; bind does nothing unless a subclass overrides it.
 */
package app.feed.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed

open class BaseFeedViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
    open fun bind(feed: SimpleFeed?, isLast: Boolean) {
    }
}

/*
 * Fills a RecyclerView from a list of SimpleFeed items. Feeds from blocked private users get a
 * notice row and all others get a regular feed row. An optional listener is told whenever the last
 * row is bound, so the caller can fetch more.
 */
package app.feed.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed
import res.LayoutIds

class FeedAdapter : RecyclerView.Adapter<BaseFeedViewHolder>() {
    companion object

    interface LoadMoreListener {
        fun onBottomReached()
    }
    var bottomListener : LoadMoreListener? = null
    var feeds: ArrayList<SimpleFeed> = arrayListOf()

    override fun onBindViewHolder(holder: BaseFeedViewHolder, position: Int) {
        // Positions past the end of the list are skipped. The last position also flags its row so
        // that row can hide its bottom divider.
        if (position < feeds.size) {
            holder.bind(feeds[position], position == feeds.size - 1)
            if (position == feeds.size - 1) {
                // 리스트가 끝에 도달하면 리스너에게 알림.
                bottomListener?.onBottomReached()
            }
        }
    }

    override fun getItemCount(): Int {
        return feeds.count()
    }

    override fun getItemViewType(position: Int): Int {
        // Type -1 makes onCreateViewHolder build a NoticeViewHolder; type 0 makes it build a
        // FeedItemViewHolder.
        return if (feeds[position].privateUserBlock) {
            -1
        } else {
            0
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return if (viewType == -1) {
            NoticeViewHolder(parent.context, LayoutInflater.from(parent.context).inflate(
                LayoutIds.notice_item, null, false) as ViewGroup)
        } else {
            FeedItemViewHolder(
                parent.context, LayoutInflater.from(parent.context).inflate(
                    LayoutIds.feed_item, null, false) as ViewGroup)
        }
    }

}

/*
 * Notice row for the feed list; it inherits the empty bind.
 */
package app.feed.ui

import android.content.Context
import android.view.ViewGroup

class NoticeViewHolder(context: Context, itemView: ViewGroup) : BaseFeedViewHolder(itemView) {
}

/*
 * View holder whose item view is itself a BannerImageView. Binding sets the click handler and
 * loads the item's image into that view.
 */
package app.banner

import android.view.View
import image.ImageLoader
import app.auth.dialog.AppState
import app.feed.list.BannerAdapter
import widget.BannerImageView
import java.util.Locale

internal class BannerItemViewHolder(private val adapter: BannerAdapter, itemView: BannerImageView) : BannerViewHolder(itemView) {

    override fun bind(entry: BannerEntry) {
        itemView.setOnClickListener { onItemClick(this, entry, it) }

        // The cast matches the constructor's parameter type. Unlike BannerImageViewHolder, the
        // load does not check whether the activity is finishing.
        ImageLoader.load(AppState.currentActivity, entry.item.imageUrl, itemView as BannerImageView, true)
    }

    private fun onItemClick(holder: BannerItemViewHolder, entry: BannerEntry, view: View?) {
        var position: Int
        val response = holder.adapter.response
        // Without a response on the adapter, tracking is skipped but the click is still handled.
        if (response != null) {
            position = BannerAdapter.indexOfItem(response, entry.item)
            BannerAdapter.trackClick(entry.item, position,
                response.templateType.jackpotStr.uppercase(Locale.getDefault())
            )
        }
        BannerAdapter.handleClick(entry.item)
    }

}

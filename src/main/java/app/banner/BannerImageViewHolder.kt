/*
 * View holder that shows a banner image in the given ImageView. A tap tracks the click with the
 * item's position and template type when the adapter has a response, then passes the item to
 * BannerAdapter.handleClick.
 */
package app.banner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import image.ImageLoader
import app.auth.dialog.AppState
import app.feed.list.BannerAdapter
import java.util.Locale

internal class BannerImageViewHolder(private val adapter: BannerAdapter, itemView: ViewGroup, private val imageView: ImageView)
    : BannerViewHolder(itemView) {

    override fun bind(entry: BannerEntry) {
        imageView.setOnClickListener { onItemClick(this, entry, it) }
        val activity = AppState.currentActivity
        // The image loads only when a current activity exists and is not finishing; otherwise the
        // image view is left untouched.
        if (activity != null) {
            if (!activity.isFinishing) {
                ImageLoader.load(AppState.currentActivity, entry.item.imageUrl, imageView, true)
            }
        }
    }

    private fun onItemClick(holder: BannerImageViewHolder, entry: BannerEntry, view: View?) {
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

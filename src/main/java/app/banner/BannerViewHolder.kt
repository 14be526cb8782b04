/*
 * Base holder for banner rows; each subclass binds one BannerEntry.
 */
package app.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(entry: BannerEntry)
}

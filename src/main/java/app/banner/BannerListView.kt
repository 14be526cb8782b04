/*
 * Frame layout that hosts a vertical RecyclerView backed by a BannerAdapter in BANNER layout mode,
 * with a fixed gap below each item. Callers fill listAdapter and set the response through
 * setFullResponseData. The RecyclerView itself is built on the first attach to a window.
 */
package app.banner

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import res.DimenIds
import app.feed.list.BannerAdapter

internal class BannerListView(context: Context) : FrameLayout(context) {

    /**
     * The adapter exists from construction, so callers can add items before the view is attached.
     */
    var listAdapter : BannerAdapter = BannerAdapter(BannerAdapter.LayoutType.BANNER)

    /**
     * Sets only the bottom offset; the other sides keep the values set by the base implementation.
     */
    class SpacingDecoration(private val spacing : Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = spacing
        }
    }

    fun setFullResponseData(response: BannerResponse) {
        // Item view holders read this response to work out click positions and template types.
        listAdapter.response = response
    }

    /**
     * The first attach adds the RecyclerView; later attaches keep the one already in this layout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount > 0) return

        // The spacing comes from a dimension resource, already converted to pixels.
        val spacing = context.resources.getDimensionPixelSize(DimenIds.BANNER_SPACING)

        // create recycler view
        val container = RecyclerView(context)
        container.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        container.adapter = listAdapter
        container.addItemDecoration(SpacingDecoration(spacing))

        // add to container
        addView(container, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))
    }
}

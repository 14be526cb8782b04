/*
 * Moves a header view up and down as its RecyclerView scrolls, keeping it between fully hidden and
 * fully shown.
 */
package draveren

import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.ui.custom.DraveRenView

class DraveRenScrollListener(private val header: DraveRenView) :
        RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Shifts by the scroll delta: translation -10 with dy 30 gives -40, clamped to -height, so
        // the header never moves past its own height.
        var translation: Float = header.translationY - dy
        if (translation < -header.height) {
            translation = -header.height.toFloat()
        }

        // A positive result, from scrolling back up past the top, is pinned to 0 so the header
        // never slides below its place.
        if (translation <= 0.0f) {
            header.translationY = translation
        } else {
            header.translationY = 0.0f
        }
    }
}

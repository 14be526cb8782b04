/*
 * Builds a BannerFragment from the stored PageSpec; the container passed in is not used.
 */
package app.ui.dialog

import android.widget.FrameLayout
import app.banner.BannerFragment
import app.ui.PageSpec

internal class BannerPageFactory(private val args: PageSpec) : (FrameLayout) -> BannerFragment {
    override fun invoke(container: FrameLayout): BannerFragment = BannerFragment(args)
}

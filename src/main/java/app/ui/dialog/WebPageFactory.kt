/*
 * Builds a WebViewFragment from the stored PageSpec; the container passed in is not used.
 */
package app.ui.dialog

import android.widget.FrameLayout
import app.ui.PageSpec
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class WebPageFactory(private val args: PageSpec) : (FrameLayout) -> WebViewFragment {
    override fun invoke(container: FrameLayout): WebViewFragment = WebViewFragment(args)
}

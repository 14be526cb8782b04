package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import app.banner.BannerFragment

/**
 * Creates the [BannerFragment] that replaces the content of a popup dialog.
 */
internal class ReplacePopupFactory(
    private val activity: Activity
) : Function1<Dialog, BannerFragment> {
    /**
     * The dialog is ignored, and this returns a new BannerFragment just as ShowPopupFactory does.
     */
    override fun invoke(dialog: Dialog): BannerFragment {
        return BannerFragment(activity)
    }
}

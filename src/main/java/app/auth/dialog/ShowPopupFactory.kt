package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import app.banner.BannerFragment

/**
 * Creates the [BannerFragment] shown in a popup dialog.
 */
internal class ShowPopupFactory(
    private val activity: Activity
) : Function1<Dialog, BannerFragment> {
    /**
     * The dialog argument is ignored, and a new BannerFragment is built each call.
     */
    override fun invoke(dialog: Dialog): BannerFragment {
        return BannerFragment(activity)
    }
}

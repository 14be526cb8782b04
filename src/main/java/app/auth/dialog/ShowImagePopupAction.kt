/*
 * Hands the activity, the request code and a new ImagePopupFactory to
 * FragmentDialogHelper.showFragment. The title, body and image URI are only passed through to the
 * factory, which puts them into the WritingFragment it builds.
 */
package app.auth.dialog

import android.app.Activity
import android.net.Uri

/**
 * Shows a popup dialog whose content is built by [ImagePopupFactory].
 */
class ShowImagePopupAction(
    private val activity: Activity,
    private val requestCode: Int,
    private val title: String,
    private val body: String,
    private val imageUri: Uri?
) : Function0<Unit> {
    override fun invoke() {
        AppState.FragmentDialogHost.FragmentDialogHelper.showFragment(
            activity,
            requestCode,
            ImagePopupFactory(activity, title, body, imageUri)
        )
    }
}

package app.auth.dialog

import android.app.Activity

/**
 * Shows a popup dialog whose content is built by [PopupDialogFactory].
 */
class ShowDialogAction2(
    private val activity: Activity,
    private val messageCode: Int
) : Function0<Unit> {
    override fun invoke() {
        // The host gets a factory rather than a fragment, so it decides when the content is built.
        AppState.FragmentDialogHost.FragmentDialogHelper.showFragment(activity, messageCode, PopupDialogFactory(activity))
    }
}

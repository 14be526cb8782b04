/*
 * Builds a new WebViewFragment for the activity; the dialog argument is not used.
 */
package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class WebViewFragmentFactory(private val activity: Activity) : (Dialog) -> WebViewFragment {
   override fun invoke(dialog: Dialog): WebViewFragment = WebViewFragment(activity)
}

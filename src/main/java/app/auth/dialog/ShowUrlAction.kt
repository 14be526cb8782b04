/*
 * Opens the lounge dialog for the given URL, passing false as the flag argument.
 */
package app.auth.dialog

import android.app.Activity

class ShowUrlAction(private val activity: Activity) : (String) -> Unit {
   override fun invoke(url: String) {
      AppState.RestrictionChecker.showLoungeDialog(activity, url, false)
   }
}

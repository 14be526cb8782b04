/*
 * Shows AppState.currentFragment and does nothing when it is null.
 */
package app.auth.dialog

object ShowDialogAction : () -> Unit {

   override fun invoke() {
      val dialog = AppState.currentFragment
      if (dialog != null) {
         dialog.show()
      }
   }

}

/*
 * Removes the PermissionFragment added under the shared tag, if one exists.
 */
package app.auth.dialog

import android.app.Activity
import app.ui.PermissionFragment
import app.auth.dialog.AppState.FragmentDialogHost

class RemovePermissionFragment(
   private val activity: Activity
) : () -> Unit {

   override fun invoke() {
      val fragmentManager = activity.fragmentManager
      // Refreshes the shared fragment manager from this activity before the lookup, as
      // AddPermissionFragment does.
      FragmentDialogHost.fragmentManager = fragmentManager
      val existing = FragmentDialogHost.fragmentManager.findFragmentByTag(
         PermissionFragment.LIFECYCLE_PERMISSION_FRAGMENT_TAG
      )
      // If no fragment has the tag, nothing happens.
      if (existing != null) {
         FragmentDialogHost.fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss()
      }
   }

}

/*
 * Chooses a fragment-dialog helper call by showDialog: showFragment with a ReplacePopupFactory, or
 * else commitFragment with a ShowPopupFactory.
 */
package app.auth.dialog

import android.app.Activity

   internal class ConditionalPermissionRequest(
       private val showDialog: Boolean,
       private val activity: Activity
   ) : () -> Unit {

      override fun invoke() {
         if (showDialog) {
            AppState.FragmentDialogHost.FragmentDialogHelper.showFragment(activity, null, ReplacePopupFactory(activity))
         } else {
            AppState.FragmentDialogHost.FragmentDialogHelper.commitFragment(activity, null, ShowPopupFactory(activity))
         }
      }
   }

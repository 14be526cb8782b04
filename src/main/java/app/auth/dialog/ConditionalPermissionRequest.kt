package app.auth.dialog

import android.app.Activity

   internal class ConditionalPermissionRequest(
       private val showDialog: Boolean,
       private val activity: Activity
   ) : () -> Unit {

      /**
       * Both branches use the same host and activity; only the host call and the popup factory
       * differ.
       */
      override fun invoke() {
         if (showDialog) {
            FragmentDialogHost.instance.showFragment(activity, null, ReplacePopupFactory(activity))
         } else {
            FragmentDialogHost.instance.commitFragment(activity, null, ShowPopupFactory(activity))
         }
      }
   }

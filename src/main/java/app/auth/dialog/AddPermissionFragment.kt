/*
 * Adds a hidden PermissionFragment under a shared tag through the activity's fragment manager.
 * Once that fragment's lifecycle listener reports creation, it runs the supplied body with the
 * fragment.
 */
package app.auth.dialog

import android.app.Activity
import android.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.ui.LifecycleAwareHost
import app.ui.PermissionFragment
import app.auth.dialog.AppState.FragmentDialogHost
import kotlin.jvm.internal.Ref

class AddPermissionFragment(
   private val activity: Activity,
   private val body: (Fragment) -> Unit
) : () -> Unit {

   override fun invoke() {
      val fragmentManager = activity.fragmentManager
      FragmentDialogHost.fragmentManager = fragmentManager
      // The holder lets the listener reach the fragment it is registered on. Body gets the
      // fragment only after onCreated fires, not during invoke.
      val holder = Ref.ObjectRef<PermissionFragment>()
      val f = PermissionFragment()
      holder.element = f
      f.listeners.add(object : LifecycleAwareHost {
         override fun onCreated(owner: LifecycleOwner) { body(holder.element) }
      })
      FragmentDialogHost.fragmentManager.beginTransaction()
         .add(holder.element, PermissionFragment.LIFECYCLE_PERMISSION_FRAGMENT_TAG)
         .hide(holder.element)
         .commitAllowingStateLoss()
   }

}

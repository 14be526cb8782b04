/*
 * Fragment that serves as its own LifecycleOwner: each lifecycle callback moves the
 * LifecycleRegistry and forwards the event to every LifecycleAwareHost in listeners. On create,
 * start and resume the registry advances before listeners are told. On pause, stop and destroy
 * listeners hear first, and destroy then empties the list. Permission results whose code matches a
 * registered request go to AppState, and activity results go to the file uploader when one is set.
 */
package app.ui

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.auth.dialog.AppState
import app.util2.Registrable
import app.permission.PermissionHelper
import java.util.ArrayList

class PermissionFragment : Fragment(),
  LifecycleOwner {
  /**
   * Null until setFileUploader is called; after that it receives every activity result.
   */
  internal var fileUploader: PermissionHelper.PermissionCallback? = null
  internal val listeners = ArrayList<LifecycleAwareHost>()
  internal val lifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle
    get() = lifecycleRegistry

  fun setFileUploader(fileUploader: PermissionHelper.PermissionCallback) {
    this.fileUploader = fileUploader
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    listeners.forEach {
      it.onCreated(this)
    }
  }

  override fun onStart() {
    super.onStart()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    listeners.forEach {
      it.onStarted(this)
    }
  }

  override fun onResume() {
    super.onResume()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    listeners.forEach {
      it.onResumed(this)
    }
  }

  override fun onPause() {
    super.onPause()
    listeners.forEach {
      it.onPaused(this)
    }
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  }

  override fun onStop() {
    super.onStop()
    listeners.forEach {
      it.onStopped(this)
    }
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
  }

  override fun onDestroy() {
    super.onDestroy()
    listeners.forEach {
      it.onDestroyed(this)
    }
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    // Cleared after all hosts have seen the destroy event, dropping the references to them.
    listeners.clear()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    val appState = AppState
    val all = Registrable.Registry.registry
    val size = all.size()
    val registered = ArrayList<Registrable>()
    // Copies the registry's values by index so they can be searched by request code.
    for (i in 0 until size) {
      registered.add(Registrable.Registry.registry.valueAt(i))
    }
    // Only request codes of registered permission requests are handled here
    if (registered.any { it.code == requestCode }) {
      // Throws if AppState has no current activity.
      appState.handlePermissionResult(AppState.currentActivity!!, requestCode, grantResults)
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

  }


  companion object Defaults {
    const val TAG = "LIFECYCLE_FRAGMENT_TAG"
    /**
     * Alias with the same value as TAG.
     */
    const val LIFECYCLE_FRAGMENT_TAG = TAG
    const val LIFECYCLE_PERMISSION_FRAGMENT_TAG = "LIFECYCLE_PERMISSION_FRAGMENT_TAG"
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwarded after the base handling; skipped when no uploader is set.
    fileUploader?.onResult(requestCode, resultCode, data)
  }
}

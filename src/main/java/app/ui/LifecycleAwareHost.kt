/*
 * Lifecycle callbacks with empty defaults, so implementers override only the events they need;
 * each receives the reporting owner.
 */
package app.ui

import androidx.lifecycle.LifecycleOwner

interface LifecycleAwareHost {
  fun onCreated(owner: LifecycleOwner) {}
  fun onStarted(owner: LifecycleOwner) {}
  fun onResumed(owner: LifecycleOwner) {}
  fun onPaused(owner: LifecycleOwner) {}
  fun onStopped(owner: LifecycleOwner) {}
  fun onDestroyed(owner: LifecycleOwner) {}
}

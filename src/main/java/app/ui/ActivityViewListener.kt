/*
 * Callback contract for a host told of an attached view, then of readiness.
 */
package app.ui

import android.app.Activity
import android.view.View

interface ActivityViewListener {
  fun onViewAttached(activity: Activity, view: View)
  fun onReady()
}

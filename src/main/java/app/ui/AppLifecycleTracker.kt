/*
 * Tracks how many activities are started to detect the app moving between foreground and
 * background. Each start and stop updates one shared counter. A start seen at zero, or a stop that
 * brings the count back to zero, counts as a transition. Only the activity whose class name
 * matches the one given at construction triggers onForeground or onBackground. Any activity
 * implementing ActivityVisibilityListener is told directly.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.log2.Logger2

abstract class AppLifecycleTracker(activity: Activity?): Application.ActivityLifecycleCallbacks {
  private val logger = Logger2.factory.create("AppLifeCycleTracker")
  private var numStarted = 0
  /**
   * Captured once at construction; null when no activity was given.
   */
  private var mainActivityName = activity?.localClassName

  // Counts the started activities; the count never drops below zero
  private fun calculateStackedActivityNumber(isStarted: Boolean) {
    if (isStarted) {
      numStarted + 1
    } else {
      numStarted--
      if (numStarted < 0) {
        // For example, a stop at 0 gives -1, which is reset here to 0; a null result keeps the
        // decremented value.
        0
      } else null
    }?.also {
      numStarted = it
    }
  }

  abstract fun onForeground(activity: Activity)

  abstract fun onBackground(activity: Activity)

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    logger.debug("AppLifeCycleTracker onActivityCreated $numStarted")
  }

  override fun onActivityDestroyed(activity: Activity) {
    logger.debug("AppLifeCycleTracker onActivityDestroyed $numStarted")
  }

  override fun onActivityPaused(activity: Activity) {
  }

  override fun onActivityResumed(activity: Activity) {
  }

  abstract override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)

  override fun onActivityStarted(activity: Activity) {
    logger.debug("AppLifeCycleTracker onActivityStarted $numStarted")
    // Checked before the increment, so this is the first start from zero.
    if (numStarted == 0) {
      if (activity.localClassName == mainActivityName) {
        onForeground(activity)
      }
      if (activity is ActivityVisibilityListener) {
        activity.onForegroundEntered()
      }
    }
    calculateStackedActivityNumber(true)
  }


  override fun onActivityStopped(activity: Activity) {
    logger.debug("AppLifeCycleTracker onActivityStopped $numStarted")
    // Decremented before the check, so the last stop sees zero.
    calculateStackedActivityNumber(false)
    if (numStarted == 0) {
      if (activity.localClassName == mainActivityName) {
        onBackground(activity)
      }
      if (activity is ActivityVisibilityListener) {
        activity.onBackgroundEntered()
      }
    }
  }
}

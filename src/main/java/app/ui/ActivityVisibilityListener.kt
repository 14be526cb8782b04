/*
 * Callbacks telling an activity that the app moved to the foreground or the background.
 */
package app.ui

interface ActivityVisibilityListener {
  fun onForegroundEntered()
  fun onBackgroundEntered()
}

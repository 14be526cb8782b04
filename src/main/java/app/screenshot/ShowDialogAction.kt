/*
 * Shows the detector's shared dialog again if one is stored; otherwise does nothing.
 */
package app.screenshot

object ShowDialogAction : Function0<Unit> {
    override fun invoke() {
        ScreenshotDetector.dialog
            ?.show()
        return Unit
    }
}

/*
 * Handles the write tap: logs an analytics event, then confirms through the dialog's presenter
 * with the dialog's model.
 */
package screenshot

import analytics.Analytics
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import android.view.View

internal class WriteClickListener(
    val dialog: ScreenshotWriteDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The event is logged before the cast and the non-null assertion, so it is recorded even
        // if either throws.
        Analytics.logEvent(AnalyticsEvent.SCREENSHOT_WRITE)
        (dialog.presenter as ScreenshotModel.ConfirmListener).onConfirm(dialog, dialog.viewModel!!)
    }
}

/*
 * Screenshot model whose nested listener receives a confirm with the dialog and model; the image
 * URL is only a constructor parameter.
 */
package screenshot

import android.content.DialogInterface
import app.dialog.DialogPresenter

class ScreenshotModel(imageUrl: String) {
    interface ConfirmListener : DialogPresenter {
        fun onConfirm(
            dialog: DialogInterface,
            model: ScreenshotModel
        )
    }
}

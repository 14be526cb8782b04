package dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window

/**
 * The SDK's plain dialog without a title bar; its content is the layout the caller sets.
 */
class AppDialog(context: Context) : Dialog(context) {
    /**
     * A window feature must be requested before content is set, hence in init.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}

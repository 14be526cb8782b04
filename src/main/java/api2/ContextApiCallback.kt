/*
 * Shows a delayed popup through BackHandlerRegistry before a call when the context is an Activity,
 * and dismisses it afterwards.
 */
package api2

import android.app.Activity
import android.content.Context
import ui.popup.BackHandlerRegistry

abstract class ContextApiCallback<T : Any>(val context: Context?) : DefaultApiCallback<T>() {

    override fun onPreExecute() {
        if (context is Activity) {
            BackHandlerRegistry.showDelayed(context, true)
        }
    }

    override fun onPostExecute(success: Boolean) {
        // Runs for every outcome, even when no popup was shown.
        BackHandlerRegistry.dismissPopup()
    }
}

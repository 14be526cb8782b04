/*
 * Builds a plain platform Dialog from a given context and theme resource, and declares itself a
 * dismiss listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class PlaceholderDialog(
        context: Context,
        themeResId: Int
) : Dialog(context, themeResId), DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        TODO("Not yet implemented")
    }
}

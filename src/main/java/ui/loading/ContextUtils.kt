/*
 * Reports finishing only for Activity contexts; any other context yields false.
 */
package ui.loading

import android.app.Activity
import android.content.Context

val Context.isFinishing: Boolean
    get() = (this as? Activity)?.isFinishing ?: false

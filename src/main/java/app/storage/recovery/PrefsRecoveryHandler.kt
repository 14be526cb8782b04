/*
 * A handler tries to repair the named preferences file after an error and returns whether it
 * acted.
 */
package app.storage.recovery

import android.content.Context

interface PrefsRecoveryHandler {
    fun recover(context: Context, fileName: String, throwable: Throwable): Boolean
}

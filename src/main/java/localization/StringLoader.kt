/*
 * Declares a loader contract: turn a target into text, or null on failure.
 */
package localization

import android.content.Context

internal interface StringLoader {

    fun load(context: Context, target: String, warningLoggingMode: Boolean): String?

}

/*
 * Recovers a preferences file after an AEADBadTagException by discarding it: on API 24 and later
 * the file is deleted, otherwise its entries are cleared. Each file name is handled at most once
 * per instance.
 */
package app.storage.recovery

import android.content.Context
import android.os.Build

class AeadBadTagRecovery : PrefsRecoveryHandler {

    private val needRecovered: MutableMap<String, Boolean> = mutableMapOf()

    private fun Throwable.isAeadBadTagError(): Boolean {
        // Throwable.toString() is the class name plus the message, so a match in either counts;
        // causes are not checked.
        return this.toString().contains("AEADBadTagException")
    }

    override fun recover(context: Context, fileName: String, throwable: Throwable): Boolean {

        if (needRecovered.get(fileName) == true) {
            return false
        }

        if (throwable.isAeadBadTagError().not()) {
            return false
        }

        needRecovered.put(fileName, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(fileName)
        } else {
            val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            prefs.edit().clear().apply()
        }

        return true
    }
}

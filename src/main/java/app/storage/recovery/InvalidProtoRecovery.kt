/*
 * Clears the named preferences file when the error text mentions InvalidProtocolBufferException,
 * at most once per file name per instance; a repeat or non-matching error returns false and leaves
 * the file untouched.
 */
package app.storage.recovery

import android.content.Context

class InvalidProtoRecovery : PrefsRecoveryHandler {

    private val needRecovered: MutableMap<String, Boolean> = mutableMapOf()

    private fun Throwable.isInvalidProtoError(): Boolean {
        return this.toString().contains("InvalidProtocolBufferException")
    }

    override fun recover(context: Context, fileName: String, throwable: Throwable): Boolean {

        if (needRecovered.get(fileName) == true) {
            return false
        }

        if (throwable.isInvalidProtoError().not()) {
            return false
        }

        needRecovered.put(fileName, true)

        val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
        return true
    }
}

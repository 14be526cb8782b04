package app.log

import android.util.Log

/**
 * The LogWriter Log2 starts with: writes to logcat, each message led by the prefix when one is
 * set.
 */
internal class DefaultLogWriter : LogWriter {

    @Volatile
    private var prefix: String? = null

    override fun error(tag: String?, message: String?) {
        Log.e(tag, withPrefix(message))
    }

    override fun debug(tag: String?, message: String?) {
        Log.d(tag, withPrefix(message))
    }

    override fun warn(tag: String?, message: String?) {
        Log.w(tag, withPrefix(message))
    }

    override fun setPrefix(prefix: String?) {
        this.prefix = prefix
    }

    private fun withPrefix(message: String?): String {
        // Read once, so a concurrent setPrefix cannot change it between check and use. E.g. prefix
        // "App" gives "[App] hello"; a null message gives "null".
        val current = prefix
        return if (current.isNullOrEmpty()) message.toString() else "[$current] $message"
    }
}

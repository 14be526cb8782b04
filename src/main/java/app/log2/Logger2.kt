/*
 * Wraps android.util.Log under a fixed tag. The error and warn methods always write, while debug
 * and log write only when the shared enabled flag is set, formatting their arguments with
 * String.format. Every factory path (instance, create, getLogger, LoggerFactory and the invoke
 * operator) ends in LoggerFactory2.create, which builds a new Logger2 on each call and caches
 * nothing by tag. Long debug messages are split into 3000-character pieces between dashed
 * separator lines.
 */
package app.log2

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class Logger2(private val tag: String) {

    companion object {
        val factory = LoggerFactory2()

        // The other forms under which callers ask for a logger.
        val instance get() = factory

        fun create(tag: String): Logger2 = factory.create(tag)

        fun getLogger(tag: String): Logger2 = factory.create(tag)

        /**
         * One flag for every logger. It starts false, so debug and log print nothing until some
         * caller sets it to true.
         */
        val enabled = AtomicBoolean(false)
    }

    class LoggerFactory2 {
        fun create(tag: String): Logger2 {
            return Logger2(tag)
        }

        fun getLogger(tag: String): Logger2 = create(tag)

        operator fun invoke(tag: String): Logger2 = create(tag)
    }

    object LoggerFactory {
        fun create(tag: String): Logger2 = factory.create(tag)

        fun getLogger(tag: String): Logger2 = factory.create(tag)
    }

    fun error(msg: String?, t: Throwable) {
        Log.e(tag, msg, t)
    }

    fun error(t: Throwable) {
        error(t.message, t)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }

    fun logThrowable(t: Throwable) {
        error(t)
    }

    fun logError(t: Throwable) {
        error(t)
    }

    /**
     * Forwards to debug, so it is silenced as well while enabled is false.
     */
    fun log(msg: String?, vararg params: Any?) {
        debug(msg, *params)
    }


    /**
     * Not gated by enabled. The message is formatted only when arguments are given, and a null msg
     * becomes "[WARN] null".
     */
    fun warn(msg: String?, vararg params: Any?) {
        val message = "[WARN] %s".format(
            if (msg != null && params.isNotEmpty())
                formatMessage(msg, *params)
            else
                msg
        )
        Log.w(tag, message)

    }

    fun debug(msg: String?, vararg params: Any?) {
        if (enabled.get()) {
            // A null msg becomes empty, so debug(null) with no arguments logs an empty line.
            var newMessage = msg ?: ""
            if (params.isNotEmpty()) {
                newMessage = formatMessage(newMessage, *params)
            }

            // Long messages are split into 3000-character chunks between separator lines
            if (newMessage.length > 3000) {
                tag?.also {
                    Log.d(it, "--------------------------------------------------------------")

                    var seg = newMessage
                    // Example: a 7000-character message logs two 3000-character pieces here, and
                    // the remaining 1000 characters are logged after the loop.
                    while (seg.length > 3000) {

                        val sub = seg.substring(0, 3000)
                        tag?.also {
                            Log.d(it, sub)
                        }
                        seg = seg.substring(3000)
                    }
                    Log.d(it, seg)
                    Log.d(it, "--------------------------------------------------------------")
                }
            } else {
                tag?.also { Log.d(it, newMessage) }
            }
        }
    }

    /**
     * A placeholder without a matching argument throws, and so does a literal % that isn't
     * escaped.
     */
    fun formatMessage(format: String, vararg arguments: Any?): String {
        return String.format(format, *arguments)
    }

}

/*
 * The sink behind Log2: three severity levels plus a settable prefix, with every argument
 * nullable.
 */
package app.log

/**
 * Internal logging surface.
 */
internal interface LogWriter {
    fun error(tag: String?, message: String?)

    fun debug(tag: String?, message: String?)

    fun warn(tag: String?, message: String?)

    fun setPrefix(prefix: String?)
}

/*
 * Forwards error, debug and warning messages to one private LogWriter, a DefaultLogWriter made
 * when the object initializes. The exception variants log only the text from
 * ExceptionMessages.describe. setPrefix passes the prefix to that same writer. @JvmStatic lets
 * Java call these as static methods.
 */
package app.log

/**
 * Central logging facade.
 */
internal object Log2 {
    @JvmStatic
    fun errorException(tag: String, exception: Exception) {
        LOG_WRITER.error(tag, ExceptionMessages.describe(exception))
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        LOG_WRITER.error(tag, message)
    }

    @JvmStatic
    fun debugException(tag: String, exception: Exception) {
        LOG_WRITER.debug(tag, ExceptionMessages.describe(exception))
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        LOG_WRITER.debug(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        LOG_WRITER.warn(tag, message)
    }

    @JvmStatic
    fun setPrefix(prefix: String) {
        LOG_WRITER.setPrefix(prefix)
    }

    private var LOG_WRITER: LogWriter = DefaultLogWriter()
}

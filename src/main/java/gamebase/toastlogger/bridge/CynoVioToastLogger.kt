/*
 * Forwards Gamebase logging calls to GlobalLogger and converts the logger library's results back
 * into Gamebase types. Setup runs through either initialize overload. One takes an explicit
 * LoggerConfiguration. The other reads its settings through LoggerConfigReader and reports the
 * outcome to a callback. Every other method checks GlobalLogger.isInitialized() first and only
 * logs a warning if it is false, so initialize must run before them. ListenerAdapter turns each
 * library listener event into a LogEntry, LogFilter or GamebaseError for the Gamebase listener.
 */
package gamebase.toastlogger.bridge

import android.content.Context
import com.cynovio.android.logger.api.LoggingException
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import launching.ToastLoggerBase
import app.validation.isError
import filter.LogFilter as NhnCloudLogFilter
import logger.LogEntry as LogEntry2
import logger.LogLevel
import logger.LoggerListener2
import logger.GlobalLogger
import logger.LoggerConfig
import app.core.SdkInfo
import app.core.ServiceZone
import java.util.HashMap

/**
 * Bridges the Gamebase toast logger to the NHN Cloud logger.
 */
object CynoVioToastLogger : ToastLoggerBase() {

    /**
     * Tag shared by every Logger call in this object.
     */
    private const val TAG = "GamebaseToastLogger"
    /**
     * Domain string passed to every GamebaseError.newError here, both in the callback initialize
     * and in ListenerAdapter.onError.
     */
    private const val TOAST_LOGGER = "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger"

    /**
     * @param context
     * @param loggerConfiguration logger configuration
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d(TAG, "initialize($loggerConfiguration)")

        // The zone type is uppercased before parsing, so "real", "Real" and "REAL" all give the
        // same input, and ServiceZone.DEFAULT is supplied as the fallback.
        val nhnServiceZone: ServiceZone = ServiceZone.parse(
            loggerConfiguration.zoneType.uppercase(), ServiceZone.DEFAULT)

        val loggerBuilder: LoggerConfig.Builder = LoggerConfig.builder()
            .setProjectKey(loggerConfiguration.appKey)
            .setCrashReporterEnabled(loggerConfiguration.enableCrashReporter)
            .setServiceZone(nhnServiceZone)

        // The logger library reaches the app through the SDK info's context.
        SdkInfo.initialize(context)
        // This overload has no try/catch, so anything thrown by build() or GlobalLogger.initialize
        // reaches the caller, unlike the callback overload.
        GlobalLogger.initialize(loggerBuilder.build())
    }

    /**
     * Every path calls the callback exactly once. It gets the key-read error, code 3 for a missing
     * key or IllegalArgumentException, 6048 for IllegalStateException, or null on success.
     */
    fun initialize(context: Context, callback: (GamebaseException?) -> Unit) {
        // The Pair comes from a manifest meta-data lookup that falls back to a string resource
        // when the meta-data read does not succeed.
        val (appKey, appKeyError) = LoggerConfigReader.getAppKey(context)
        // A missing app key stops initialization; the callback then gets the read error, or an
        // invalid argument error if the key was simply absent without an error.
        if (appKeyError.isError() || appKey == null) {
            callback(
                if (appKeyError.isError()) appKeyError
                else GamebaseError.newError(
                    TOAST_LOGGER,
                    3,
                    IllegalArgumentException("App key is not defined.")
                )
            )
            return
        }

        // Defaults to true when neither the manifest nor the resources define the flag.
        val enableCrashReporter: Boolean = LoggerConfigReader.getEnableCrashReporter(context)

        // Gives ServiceZone.DEFAULT when the zone is undefined or fails to parse, so this line
        // itself yields a zone rather than failing.
        val nhnServiceZone: ServiceZone = LoggerConfigReader.getServiceZone(context)

        val loggerBuilder: LoggerConfig.Builder = LoggerConfig.builder()
            .setProjectKey(appKey)
            .setCrashReporterEnabled(enableCrashReporter)
            .setServiceZone(nhnServiceZone)

        // SdkInfo is initialized before GlobalLogger, the same order as the other overload.
        try {
            SdkInfo.initialize(context)
            GlobalLogger.initialize(loggerBuilder.build())
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()

            Logger.w(TAG, e.message)
            callback(
                GamebaseError.newError(
                    TOAST_LOGGER,
                    3,
                    e
                )
            )
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()

            Logger.w(TAG, e.message)
            // IllegalStateException maps to 6048, the same code ListenerAdapter uses for send
            // errors.
            callback(
                GamebaseError.newError(
                    TOAST_LOGGER,
                    6048,
                    e
                )
            )
            return
        }

        // Success is reported only after both initialize calls return normally.
        callback(null)
    }

    /**
     * Sets the callback that supplies user fields to NHN Cloud crash reports.
     *
     * @param adapter listener providing the user fields
     */
    fun setCrashListener(adapter: CrashListener) {
        // Calls made before initialization are dropped. The caller learns of this only through the
        // warning log, and nothing is thrown.
        if (!GlobalLogger.isInitialized()) {
            Logger.w(
                TAG, "NHN Cloud logger is not initialized.")
            return;
        }

        Logger.d(TAG, "setCrashListener()")
        // The lambda defers getUserFields() until the library asks, so the fields are read when a
        // crash is reported, not now.
        GlobalLogger.setCrashListener { adapter.getUserFields() }
    }

    /**
     * Sets the LoggerListener of the NHN Cloud logger.
     *
     * @param listener listener called with the result of each log
     */
    fun setLoggerListener(listener: LoggerListener) {
        if (!GlobalLogger.isInitialized()) {
            Logger.w(
                TAG, "NHN Cloud logger is not initialized.")
            return;
        }

        Logger.d(TAG, "setLoggerListener()")
        // Wrapped so the Gamebase listener receives Gamebase entry, filter and error types instead
        // of library ones.
        GlobalLogger.setLoggerListener(ListenerAdapter(listener))
    }

    /**
     * Sends an exception to NHN Cloud.
     *
     * @param message message
     * @param throwable exception
     * @param userFields additional user fields
     */
    fun logException(
        message: String, throwable: Throwable, userFields: Map<String, String>
    ) {
        if (!GlobalLogger.isInitialized()) {
            Logger.w(
                TAG, "NHN Cloud logger is not initialized.")
            return;
        }

        GlobalLogger.logException(message, throwable, userFields)
    }

    /**
     * Sends a log to NHN Cloud.
     *
     * @param cynoVioLogLevel log level
     * @param message message
     * @param userFields additional user fields
     */
    fun log(cynoVioLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        if (!GlobalLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        // The log type is always "NORMAL". The level, message and user fields pass through
        // unchanged.
        GlobalLogger.log(
            LogEntry2.newBuilder()
                .setLogType("NORMAL")
                .setLogLevel(cynoVioLogLevel)
                .setMessage(message)
                .setUserFields(userFields)
                .build()
        )
    }

    /**
     * Sets a user field sent along with NHN Cloud logs.
     *
     * @param field field name
     * @param value field value
     */
    fun setUserField(field: String, value: Any) {
        if (!GlobalLogger.isInitialized()) {
            Logger.w(
                TAG, "NHN Cloud logger is not initialized.")
            return;
        }

        Logger.d(TAG, "setUserField($field, $value)")
        GlobalLogger.setUserField(field, value)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Each callback wraps the library entry in a new LogEntry before forwarding.
     */
    internal class ListenerAdapter(private val mLoggerListener: LoggerListener) : LoggerListener2 {
        override fun onSuccess(entry: LogEntry2) {
            mLoggerListener.onSuccess(LogEntry(entry))
        }

        override fun onFilter(entry: LogEntry2, filter: NhnCloudLogFilter) {
            val mapperLogEntry: LogEntry = LogEntry(entry)
            // Only the filter's name is carried into the Gamebase LogFilter.
            val mapperLogFilter: LogFilter = LogFilter(filter.getName())
            mLoggerListener.onFilter(mapperLogEntry, mapperLogFilter)
        }

        override fun onSave(entry: LogEntry2) {
            mLoggerListener.onSave(LogEntry(entry))
        }

        override fun onError(entry: LogEntry2, e: Exception) {
            // Reassigned locally so a non-LoggingException passes through unchanged, and only a
            // LoggingException is rewritten.
            var e: Exception = e
            if (e is LoggingException) {
                val ex: LoggingException = e

                // A null extras map is replaced with an empty one so the isEmpty check below is
                // always safe.
                var extras: MutableMap<Any?, Any?>? = ex.detail.extras as MutableMap<Any?, Any?>?
                if (extras == null) {
                    extras = HashMap()
                }

                // log extras info
                var message: String = e.message.toString()
                if (!extras.isEmpty()) {
                    // For example, message "timeout" with a HashMap extras {a=1} becomes "timeout
                    // (extras:{a=1})". With empty extras the message is unchanged.
                    message += " (extras:" + extras + ")"
                }

                // The rewrapped exception keeps the library's code and cause and uses
                // LoggingException's canonical class name as its domain.
                e = GamebaseException(
                    LoggingException::class.java.canonicalName,
                    ex.code,
                    message,
                    e.cause
                )
            }

            // Every error, rewrapped or not, is wrapped again under TOAST_LOGGER with code 6048,
            // so listeners always see the same outer code.
            mLoggerListener.onError(
                LogEntry(entry),
                GamebaseError.newError(
                    TOAST_LOGGER,
                    6048,
                    e
                )
            )
        }
    }
}

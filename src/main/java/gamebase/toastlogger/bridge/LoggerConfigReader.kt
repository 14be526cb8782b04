package gamebase.toastlogger.bridge

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ResourceValue
import com.pridalio.android.gamebase.base.util.getMetaDataBoolean
import com.pridalio.android.gamebase.base.util.getMetaDataString
import com.pridalio.android.gamebase.base.util.getResourceBoolean
import com.pridalio.android.gamebase.base.util.getResourceString
import com.pridalio.android.gamebase.base.util.resolveMetaData
import com.pridalio.android.gamebase.base.util.resolveResource
import app.validation.isSuccess
import app.core.ServiceZone

/**
 * Reads the logger configuration from the manifest or the resources.
 */
internal object LoggerConfigReader {

    private const val TAG = "GamebaseToastLogger"

    /**
     * Reads the app key.
     * @param context
     * @return (app key, error)
     */
    fun getAppKey(context: Context) = readAppKey(context)

    /**
     * Reads whether the crash reporter is enabled.
     * @param context
     * @return true if the crash reporter is enabled
     */
    fun getEnableCrashReporter(context: Context): Boolean = readEnableCrashReporter(context)

    /**
     * Reads the service zone, REAL by default.
     */
    fun getServiceZone(context: Context): ServiceZone = readServiceZone(context)

    /**
     * Reads the app key from the manifest, falling back to the resources.
     */
    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        // The manifest meta-data wins; the string resource of the same name is read only when the
        // meta-data read fails.
        val metaData = getMetaDataString(context, "gamebase_toast_logger_app_key", null, false)
        if (!metaData.second.isSuccess()) {
            // The resource result, including its error, is returned as it is, so the caller sees
            // the resource error when both reads fail.
            return getResourceString(context, "gamebase_toast_logger_app_key", null, false)
        }
        return metaData
    }

    /**
     * Reads the crash reporter flag from the manifest, falling back to the resources.
     */
    private fun readEnableCrashReporter(context: Context): Boolean {
        // The crash reporter defaults to enabled when neither source defines the flag.
        val (enableCrashReporter, error) = getMetaDataBoolean(
            context,
            "gamebase_toast_logger_enable_crash_reporter",
            true,
            false
        )
        if (!error.isSuccess()) {
            // Only the value is used from the resource read; its error is dropped, so the default
            // of true applies on failure.
            return getResourceBoolean(
                context, "gamebase_toast_logger_enable_crash_reporter",
                true,
                false
            ).first
        }
        return enableCrashReporter
    }

    /**
     * Reads the service zone from the manifest, falling back to the resources.
     */
    private fun readServiceZone(context: Context): ServiceZone {
        var valueZone =
            resolveMetaData(context, ResourceValue.StringValue("gamebase_toast_logger_service_zone"), false)
        // Any result that is not a string value counts as missing and triggers the resource
        // lookup.
        if (valueZone !is ResourceValue.StringValue) {
            valueZone = resolveResource(
                context,
                ResourceValue.StringValue("gamebase_toast_logger_service_zone"),
                false
            )
        }

        return if (valueZone is ResourceValue.StringValue) {
            try {
                // The zone name is passed unchanged here, unlike the upper-cased name in the
                // configuration-based initialize, and an unknown name gives REAL.
                ServiceZone.parse(valueZone.value, ServiceZone.DEFAULT)
            } catch (e: Exception) {
                Logger.v(TAG, "Fail to convert " + valueZone.value + " to ServiceZone : " + e.message)
                ServiceZone.DEFAULT
            }
        } else {
            // With no zone in the manifest or resources, REAL is used.
            Logger.v(TAG, "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default.")
            ServiceZone.DEFAULT
        }
    }
}

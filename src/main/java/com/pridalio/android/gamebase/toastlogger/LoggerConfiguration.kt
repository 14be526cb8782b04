package com.pridalio.android.gamebase.toastlogger

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A class represents configuration for the logger.
 *
 * @property appKey the application key
 * @property enableCrashReporter enables crash reporting
 * @property zoneType the zone type, "real" unless set on the builder
 */
class LoggerConfiguration private constructor(
    val appKey: String,
    val enableCrashReporter: Boolean,
    val zoneType: String
) : ValueObject() {

    @Keep
    data class Builder(
        private val appKey: String,
        private val enableCrashReporter: Boolean
    ) {
        /**
         * Defaults to "real"; only the three-argument constructor or setZoneType changes it.
         */
        private var zoneType: String = "real"

        constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        /**
         * Mutates and returns this same builder, so calls can be chained before build().
         */
        fun setZoneType(zoneType: String): Builder {
            this.zoneType = zoneType
            return this
        }

        fun build(): LoggerConfiguration {
            return LoggerConfiguration(appKey, enableCrashReporter, zoneType)
        }
    }

    companion object {

        /**
         * With JvmOverloads, Java callers also get a one-argument overload where crash reporting
         * is on.
         */
        @Keep
        @JvmStatic
        @JvmOverloads
        fun newBuilder(appKey: String, enableCrashReporter: Boolean = true): Builder {
            return Builder(appKey, enableCrashReporter)
        }
    }
}

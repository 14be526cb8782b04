/*
 * Holds one log record as a fixed map of core fields plus a separate, mutable map of user fields.
 * Entries come from two places. The Builder starts from defaults: type "NORMAL", the level
 * converted from LogLevel2.NONE, an empty message and a random UUID transaction id, and it checks
 * these in build(). The other path copies from a logger.LogEntry and converts its level. Typed
 * getters cast values out of allData by key, and toString merges both maps into indented JSON.
 */
package com.pridalio.android.gamebase.toastlogger.data

import app.validation.ArgumentChecks

import com.pridalio.android.gamebase.base.JsonUtil

import logger.LogEntry as LogEntry2
import logger.LogLevel as LogLevel2

import java.util.HashMap
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 *
 * A data class that contains various information about log. This class is generated with [LogEntry.Builder].
 *
 */
class LogEntry {
    /**
     * Keys are logType, logLevel, body, createTime and transactionID, set once per constructor;
     * each getter casts by key, so storing a different type under a key breaks that getter's cast.
     */
    internal val allData: Map<String, Any>

    class Builder {
        var mLogType: String = "NORMAL"
        var mLogLevel: LogLevel = LogLevel2.NONE.toGbLogLevel()
        var mLogMessage: String = ""
        // Each Builder draws a fresh random id, so entries built without setTransactionId get
        // distinct ids.
        var mTransactionId: String = UUID.randomUUID().toString()
        var mUserField: MutableMap<String, Any>? = null

        // A null or empty argument keeps the current value instead of clearing it; the other
        // single-value setters follow the same rule.
        fun setLogType(logType: String?): Builder {
            if (logType != null && logType.isNotEmpty()) {
                mLogType = logType
            }
            return this
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            if (logLevel != null) {
                mLogLevel = logLevel
            }
            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            if (logMessage != null) {
                mLogMessage = logMessage
            }
            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            if (transactionId != null && transactionId.isNotEmpty()) {
                mTransactionId = transactionId
            }
            return this
        }

        // A null key or value is ignored; the map is created on first insert, and a repeated key
        // overwrites the earlier value.
        fun setUserField(key: String?, value: Any?): Builder {
            if (key != null && value != null) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                mUserField!![key] = value
            }
            return this
        }

        fun setUserFields(fields: Map<String, Any>?): Builder {
            if (fields != null && fields.isNotEmpty()) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                mUserField!!.putAll(fields)
            }
            return this
        }

        /**
         * Creates a [LogEntry] object with the parameter specified from this builder.
         *
         * @return [LogEntry] object.
         */
        fun build(): LogEntry {
            // The setters never store null or empty values, so these checks mainly catch direct
            // writes to the public fields, such as mLogType = "".
            ArgumentChecks.checkNotEmpty(mLogType, "Log type cannot be null or empty.")
            ArgumentChecks.checkNotNull(mLogLevel, "Log level cannot be null.")
            ArgumentChecks.checkNotNull(mLogMessage, "Log message cannot be null.")
            ArgumentChecks.checkNotEmpty(mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }
    }

    private constructor(builder: Builder) {
        val map: MutableMap<String, Any> = HashMap()
        map["logType"] = builder.mLogType
        map["logLevel"] = builder.mLogLevel
        map["body"] = builder.mLogMessage
        // The time is read when build() constructs the entry, not when the builder was created.
        map["createTime"] = System.currentTimeMillis()
        map["transactionID"] = builder.mTransactionId
        allData = map
        // The builder's map is shared, not copied, so later user-field calls on the same builder
        // also change this entry.
        mUserField = builder.mUserField
    }

    constructor(log: LogEntry2) {
        val map: MutableMap<String, Any> = HashMap()
        map["logType"] = log.type
        map["logLevel"] = log.level.toGbLogLevel()
        map["body"] = log.message
        map["createTime"] = System.currentTimeMillis()
        map["transactionID"] = log.transactionId
        allData = map
        // toMutableMap copies the map, so edits here do not reach the source log's fields.
        mUserField = log.userFields?.toMutableMap()
    }

    private var mUserField: MutableMap<String, Any>?

    fun getUserField(key: String?): Any? {
        // Returns null for a null key, when no user fields exist, or when the key is absent.
        return if (key != null && mUserField != null) {
            mUserField!![key]
        } else null
    }

    @Suppress("unused")
    val userFields: Map<String, Any>?
        get() = mUserField

    fun setUserField(key: String?, value: Any?) {
        if (key != null && value != null) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!![key] = value
        }
    }

    fun setUserFields(fields: Map<String, Any>?) {
        if (fields != null && fields.isNotEmpty()) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!!.putAll(fields)
        }
    }

    // Map getter
    internal fun getData(key: String): Any? {
        return allData[key]
    }

    // Log getters
    fun getLogType(): String {
        return getData("logType") as String
    }

    @Suppress("unused")
    fun getLogLevel(): LogLevel {
        return getData("logLevel") as LogLevel
    }

    fun getLogMessage(): String {
        return getData("body") as String
    }

    fun getCreateTime(): Long {
        // The cast holds because the constructors store the boxed Long from currentTimeMillis.
        val createTime = getData("createTime") as Long
        return createTime
    }

    @Suppress("unused")
    fun getTransactionId(): String {
        return getData("transactionID") as String
    }

    @Suppress("SwallowedException")
    override fun toString(): String {
        return try {
            // 전체 Log 내용을 출력해야 하므로 allData
            val jsonAllData = JSONObject(allData)
            val userFieldData = if (null != mUserField) {
                JsonUtil.toJSONObject(mUserField!!) as JSONObject
            } else {
                null
            }
            // Replaces the LogLevel object with its name; putOpt with a null userFieldData adds
            // nothing.
            jsonAllData.putOpt("logLevel", getLogLevel().name)
                .putOpt("userFields", userFieldData)
                .toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Falls back to the default object string if building the JSON fails.
            super.toString()
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}

package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

private val errorLog: (String) -> String = { name -> "Failed to read '$name' from meta-data." }

/**
 * Throws PackageManager.NameNotFoundException if the package is not found; resolveMetaData catches
 * it.
 */
private fun readMetaData(context: Context): Bundle {
    // API 33 deprecates the Int-flag overload; ApplicationInfoFlags carries the same GET_META_DATA
    // bit as a Long.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )
    } else {
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
    }.metaData
}

/**
 * [ResourceValue]의 종류에 따라 적당한 값을 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param value  Type-specific resource instance.
 * @param verbose Whether to log failures.
 *
 * @return [ResourceValue] instance.
 */
fun resolveMetaData(context: Context, value: ResourceValue, verbose: Boolean = true): ResourceValue {
    val key = value.name
    try {
        val metaData = readMetaData(context)
        // An absent key is reported as EmptyValue, not as a typed default, so callers can tell
        // missing from false or blank.
        if (!metaData.containsKey(key)) {
            logWarning(key, verbose = verbose)
            return ResourceValue.EmptyValue
        }
        // The result is a new instance built from the input's subtype; only StringValue and
        // BooleanValue are read.
        return when (value) {
            is ResourceValue.StringValue -> ResourceValue.StringValue(key, metaData.getString(key) ?: "")
            is ResourceValue.BooleanValue -> ResourceValue.BooleanValue(key, metaData.getBoolean(key))
            else -> {
                // EmptyValue or any other subtype is returned unchanged, after a warning.
                logWarning(key, verbose = verbose)
                value
            }
        }
    } catch (e: Exception) {
        // Any failure, including null metaData or a missing package, ends here and falls through
        // to EmptyValue.
        if (verbose) {
            e.printStackTrace()
        }
    }
    // Reached only after an exception; the normal paths have already returned.
    logWarning(key, verbose = verbose)
    return ResourceValue.EmptyValue
}

/**
 * String resource를 meta-data에서 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param key    Meta-data name.
 * @param defaultValue  Fallback value.
 * @param verbose Whether to log failures.
 *
 * @return [Pair] of the resource value and [GamebaseException] instance when it's failed.
 */
fun getMetaDataString(
    context: Context,
    key: String,
    defaultValue: String?,
    verbose: Boolean = true
): Pair<String?, GamebaseException?> {
    val value = resolveMetaData(context, ResourceValue.StringValue(key), verbose = verbose)
    // A present but blank string counts as a failure, so "  " yields defaultValue plus an error.
    return if (value is ResourceValue.StringValue && value.value.isNotBlank()) {
        value.value to null
    } else {
        // This warning can be the second one for the same key, since resolveMetaData may already
        // have logged.
        logWarning(key, verbose = verbose)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ManifestUtility",
            3,
            errorLog.invoke(key)
        )
    }
}

/**
 * Boolean resource를 meta-data에서 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param key    Meta-data name.
 * @param defaultValue  Fallback value.
 * @param verbose Whether to log failures.
 *
 * @return [Pair] of the resource value and [GamebaseException] instance when it's failed.
 */
fun getMetaDataBoolean(
    context: Context,
    key: String,
    defaultValue: Boolean,
    verbose: Boolean = true
): Pair<Boolean, GamebaseException?> {
    val value = resolveMetaData(context, ResourceValue.BooleanValue(key), verbose = verbose)
    // A stored false is a success; only an absent or unreadable key falls back to defaultValue.
    return if (value is ResourceValue.BooleanValue) {
        value.value to null
    } else {
        logWarning(key, verbose = verbose)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ManifestUtility",
            3,
            errorLog.invoke(key)
        )
    }
}

/**
 * Every failure message for this file goes through here and is silenced together by verbose =
 * false.
 */
private fun logWarning(key: String, verbose: Boolean) {
    if (verbose) {
        Logger.w("ManifestUtility", errorLog.invoke(key))
    }
}

/**
 * Generic form of [getMetaDataString] and [getMetaDataBoolean]: reads a String or Boolean
 * meta-data value; a missing Boolean falls back to [defaultValue], or false when that is null.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> readMetaDataPair(
    context: Context,
    key: String,
    defaultValue: T?,
    verbose: Boolean = true
): Pair<T?, GamebaseException?> =
    when (T::class) {
        String::class -> getMetaDataString(context, key, defaultValue as String?, verbose) as Pair<T?, GamebaseException?>
        Boolean::class -> getMetaDataBoolean(context, key, (defaultValue as Boolean?) ?: false, verbose) as Pair<T?, GamebaseException?>
        else -> throw IllegalArgumentException("Meta-data of type ${T::class.java.simpleName} is not supported: $key")
    }

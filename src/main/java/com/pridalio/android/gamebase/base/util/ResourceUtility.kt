package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.res.Resources
import app.util.Utility
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

private val getResourceId: (Context, String, String) -> Int = { context, name, type ->
    Utility.getResourceId(context, name, type)
}

private val getStringFromResources: (Context, Int) -> String = { context, resourceId ->
    context.resources.getString(resourceId)
}

private val getBooleanFromResources: (Context, Int) -> Boolean = { context, resourceId ->
    context.resources.getBoolean(resourceId)
}

private val errorLog: (String) -> String = { name -> "Failed to read '$name' from resource." }

/**
 * [ResourceValue]의 종류에 따라 적당한 값을 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param value  Type-specific resource instance. (as a required value, [ResourceValue.name] and [ResourceValue.type] are used to find resource ID.)
 * @param verbose Whether to log failures.
 *
 * @return [ResourceValue] instance.
 */
fun resolveResource(context: Context, value: ResourceValue, verbose: Boolean = true): ResourceValue {
    val key: String = value.name
    // The lookup uses the subtype's type, "string" or "bool", so a name that exists only under
    // another type is treated as missing.
    val id = getResourceId.invoke(context, key, value.type)
    // Resource ID 0 is never valid on Android, so it marks a resource that was not found.
    if (id == 0) {
        logWarning(key, verbose = verbose)
        return ResourceValue.EmptyValue
    }

    // Only Resources.NotFoundException is caught; any other exception reaches the caller.
    try {
        // 현재 지원하는 타입은 String과 Boolean 두가지.
        return when (value) {
            is ResourceValue.StringValue -> ResourceValue.StringValue(key, getStringFromResources.invoke(context, id))
            is ResourceValue.BooleanValue -> ResourceValue.BooleanValue(key, getBooleanFromResources.invoke(context, id))
            else -> {
                // EmptyValue has type "", so it normally returns earlier at the id check; other
                // subtypes end here unchanged.
                logWarning(key, verbose = verbose)
                value
            }
        }

    } catch (e: Resources.NotFoundException) {
        if (verbose) {
            e.printStackTrace()
        }
    }
    // Reached only after NotFoundException; both typed branches return directly.
    logWarning(key, verbose = verbose)
    return ResourceValue.EmptyValue
}

/**
 * String resource를 리소스에서 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param key    Resource name.
 * @param defaultValue  Fallback value.
 * @param verbose Whether to log failures.
 *
 * @return [Pair] of the resource value and [GamebaseException] instance when it's failed.
 */
fun getResourceString(
    context: Context,
    key: String,
    defaultValue: String?,
    verbose: Boolean = true
): Pair<String?, GamebaseException?> {
    val value = resolveResource(context, ResourceValue.StringValue(key), verbose = verbose)
    // A blank string resource is treated as missing and falls back to defaultValue.
    return if (value is ResourceValue.StringValue && value.value.isNotBlank()) {
        value.value to null
    } else {
        // resolveResource may already have warned, so one failure can log twice.
        logWarning(key, verbose = verbose)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ResourceUtility",
            3,
            errorLog.invoke(key)
        )
    }
}

/**
 * Boolean resource를 리소스에서 읽어들여 반환한다.
 *
 * @param context Method invoker's application context.
 * @param key    Resource name.
 * @param defaultValue  Fallback value.
 * @param verbose Whether to log failures.
 *
 * @return [Pair] of the resource value and [GamebaseException] instance when it's failed.
 */
fun getResourceBoolean(
    context: Context,
    key: String,
    defaultValue: Boolean,
    verbose: Boolean = true
): Pair<Boolean, GamebaseException?> {
    val value = resolveResource(context, ResourceValue.BooleanValue(key), verbose = verbose)
    // Any BooleanValue, true or false, is a success; only EmptyValue falls back.
    return if (value is ResourceValue.BooleanValue) {
        value.value to null
    } else {
        logWarning(key, verbose = verbose)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ResourceUtility",
            3,
            errorLog.invoke(key)
        )
    }
}

/**
 * Shares errorLog's wording, so resource failures read differently from meta-data ones.
 */
private fun logWarning(key: String, verbose: Boolean) {
    if (verbose) {
        Logger.w("ResourceUtility", errorLog.invoke(key))
    }
}

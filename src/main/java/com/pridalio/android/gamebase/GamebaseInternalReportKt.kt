/*
 * Builds internal diagnostic reports. The auth and purchase helpers pick a log level and a
 * stability-code function and pass them to buildReport. buildReport merges device and app fields,
 * per-call common fields, caller data and exception details into one map, then hands it to
 * GamebaseInternalReport.report. Most field maps go through toStringMap, which turns their values
 * into strings. initialize must run before the first report is built, because fixedFields copies
 * appInfoFields only once, when it is first read. The public helpers reuse the core's
 * internalReport or build one from the core context, and do nothing when neither is available.
 */
@file:JvmName("GamebaseInternalReportKt")
package com.pridalio.android.gamebase

import android.content.Context
import gallator.DailyRetryRule
import app.validation.ErrorCheck
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import logger.LogLevel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Built lazily on first access and never rebuilt, so the device fields and any app info added
 * later by initialize are not picked up afterwards.
 */
private val fixedFields: HashMap<String, String> by lazy {
    HashMap<String, String>().apply {
        putAll(
            toStringMap(
                Pair(
                    "GBPlatform",
                    GamebaseSystemInfo.getInstance().osCode.uppercase(Locale.ROOT)
                ),
                Pair(
                    "GBDeviceModel",
                    GamebaseSystemInfo.getInstance().deviceModel.toString()
                ),
                Pair("GBNativeSDKVersion", GamebaseSystemInfo.getInstance().sdkVersion),
                Pair("GBCountryCodeUSIM", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
            )
        )
        // putAll copies the entries present at this moment, so if initialize has not yet run,
        // GBGameID and GBGameName are missing from every report.
        putAll(appInfoFields)
    }
}

/**
 * Filled by initialize and read only when fixedFields is first built.
 */
internal val appInfoFields: HashMap<String, String> = HashMap()

internal fun initialize(context: Context) {
    // The game ID is the application's package name.
    context.applicationInfo.packageName?.let { appInfoFields["GBGameID"] = it }
    try {
        // If the app's label is not a string resource (labelRes is 0), getString throws and the
        // exception is swallowed, leaving GBGameName out of every report.
        context.resources.getString(context.applicationInfo.labelRes).let { appInfoFields["GBGameName"] = it }
    } catch (e: Exception) {
    }
}

/**
 * Returns null when there is no context. The report it creates has a null appTypeCode, so
 * buildReport adds no GBProjectTypeCode for it.
 */
internal fun createReport(context: Context? = GamebaseCore.getInstance().context): GamebaseInternalReport? =
    context?.let {
        GamebaseInternalReport(
            context = context,
            launchingStability = null,
            zoneType = GamebaseSystemInfo.getInstance().zoneType,
            appTypeCode = null
        )
    }

/**
 * 에러 로그를 보냅니다.
 *
 * @param key     로그의 키 값
 * @param value   로그의 상세 값
 * @param throwable Throwable
 */
fun reportErrorWithException(key: String?, value: String? = null, throwable: GamebaseException? = null) {
    (GamebaseCore.getInstance().internalReport ?: createReport())
        ?.reportPreferencesEncryptionError(key, value, throwable)
}

/**
 * SharedPreferences 암호화 중 에러가 발생하여 로컬 저장소가 초기화되었을 때의 로그를 보냅니다.
 *
 * @param errorLog 로그 메시지
 */
fun reportErrorLog(errorLog: String) {
    (GamebaseCore.getInstance().internalReport ?: createReport())
        ?.reportPreferencesEncryptionForceDeleted(errorLog)
}

// 잘못된 사용이 감지됐을 때의 로그를 보냅니다.
fun logReport(category: String?, subCategory: String?, throwable: GamebaseException? = null, json: JSONObject? = null): Unit? =
    (GamebaseCore.getInstance().internalReport ?: createReport())?.reportWrongUsage(category, subCategory, throwable, json)

// 버전 관련 에러가 발생했을 때의 로그를 보냅니다.
fun reportVersionMismatched(funcName: String, errorLog: String) {
    // The command key includes funcName, so ignoreDuplicatedCommand tracks each function name
    // separately under DailyRetryRule.
    ignoreDuplicatedCommand("reportVersionMismatched.$funcName", DailyRetryRule()) { logReport(funcName, errorLog) }
}

/**
 * The exception-aware stability function ignores the exception, so the stability code is just the
 * action.
 */
internal fun reportAuthWithException(throwable: GamebaseException?, logLevel: LogLevel, report: GamebaseInternalReport, moreLog: Map<String, Any>, category: String, subCategory: String?, action: String) {
    buildReport(
        throwable, logLevel, getStabilityCodeFuncWithException(throwable), report, moreLog, category, subCategory, action
    )
}

internal fun reportAuthWithProvider(throwable: GamebaseException?, providerName: String, credentials: Map<String, Any?>?, strict: String, report: GamebaseInternalReport, subCategory: String?, action: String) {
    reportAuthWithProviderAndCredentials(
        throwable, HashMap<String, Any>().apply {
            // Goes through toStringMap, so an entry under "provider_name" is always present
            // because providerName is non-null.
            putAll(toStringMap(Pair("provider_name", providerName)))
            credentials?.entries?.forEach {
                // Structured values (ValueObject, JSONObject, GamebaseException, Map) are kept as
                // objects so the later JSON conversion can serialize them. Anything else,
                // including null and lists, is replaced by its toString, so a null credential
                // becomes the text "null".
                this[it.key] = if (it.value.isReportableValue) {
                    it.value!!
                } else {
                    it.value.toString()
                }
            }
        }, strict, report, subCategory, action
    )
}

internal fun reportAuthWithProviderAndCredentials(throwable: GamebaseException?, providerAndCredentialsMap: Map<String, Any>?, strict: String, report: GamebaseInternalReport, subCategory: String?, action: String) {
    // A null map gives an empty name. A map without "provider_name" gives the text "null" because
    // toString is called on the missing value.
    val providerName = if (providerAndCredentialsMap != null) providerAndCredentialsMap["provider_name"].toString() else ""

    // The key of the first entry is the caller's strict argument, and its value is the provider
    // name.
    val invalidData = HashMap<String, Any>().apply {
        putAll(
            toStringMap(Pair(strict, providerName))
        )

        providerAndCredentialsMap?.let {
            // Works on a copy so the caller's map is not modified by the removals below.
            val credentialsMap = it.toMutableMap()
            if (credentialsMap.containsKey("GBForcingMappingKey")) {
                // The forcing-mapping values are lifted to top-level fields and removed, so they
                // do not also appear inside the serialized credential.
                putAll(toStringMap(Pair("GBForcingMappingKey", credentialsMap["GBForcingMappingKey"])))
                credentialsMap.remove("GBForcingMappingKey")
            }
            if (credentialsMap.containsKey("GBForcingMappingTicket")) {
                putAll(toStringMap(Pair("GBForcingMappingTicket", credentialsMap["GBForcingMappingTicket"])))
                credentialsMap.remove("GBForcingMappingTicket")
            }

            // Stored as "txtGBCredential" holding JSON text, because toStringMap serializes Map
            // values with JsonUtil.
            putAll(toStringMap(Pair("GBCredential", credentialsMap)))

            // Read after serialization, so thirdIdPCode appears both inside the credential JSON
            // and as GBLoginThirdIDPCode.
            val thirdIdPCode = credentialsMap["thirdIdPCode"]
            if (thirdIdPCode != null) {
                putAll(toStringMap(Pair("GBLoginThirdIDPCode", thirdIdPCode.toString())))
            }
        }
    }

    buildAuthReport(throwable, report, invalidData, "Auth", subCategory, action)
}

internal fun reportTransferAccount(throwable: GamebaseException?, report: GamebaseInternalReport, moreLog: Map<String, Any>, action: String) {
    // Category and subcategory are fixed to "Auth" and "TransferAccount", and the log level comes
    // from the exception.
    buildAuthReport(throwable, report, moreLog, "Auth", "TransferAccount", action)
}

internal fun reportPurchase(logLevel: LogLevel, report: GamebaseInternalReport, moreLog: Map<String, Any>, action: String) {
    // No exception is passed, so no exception fields are added. With action "purchase", the
    // stability code becomes "GB_IAP_PURCHASE".
    buildReport(
        null, logLevel, getPurchaseStabilityCodeFunc, report, moreLog, "Purchase", null, action
    )
}

internal fun reportPurchaseError(throwable: GamebaseException?, report: GamebaseInternalReport, moreLog: Map<String, Any>, action: String) {
    buildReport(
        throwable, getLogLevel(throwable), getPurchaseStabilityCodeFuncWithException(throwable), report, moreLog, "Purchase", null, action
    )
}

/**
 * Returns an empty map for a success result. Otherwise throwable is dereferenced with !!, so the
 * code relies on a non-success result never being null.
 */
internal val getGBExceptionFields: (GamebaseException?) -> Map<String, Any> = { throwable: GamebaseException? ->
    when {
        ErrorCheck.isSuccess(throwable) -> HashMap()
        else -> HashMap<String, Any>().apply {
            // The exception itself lands under "txtGBException" as its toString, while the code
            // and domain go under their own keys as strings.
            putAll(
                toStringMap(
                    Pair("GBException", throwable!!),
                    Pair("GBErrorCode", throwable.code),
                    Pair("GBErrorDomain", throwable.domain),
                )
            )
            // A cause with a null message gives the text "null". A cause that is not a
            // GamebaseException gets the detail code "-1".
            throwable.cause?.also { cause ->
                putAll(
                    toStringMap(
                        Pair("GBDetailErrorMessage", cause.message.toString()),
                        if (cause is GamebaseException) {
                            Pair("GBDetailErrorCode", cause.code.toString())
                        } else {
                            Pair("GBDetailErrorCode", "-1")
                        }
                    )
                )
            }
            if (ErrorCheck.isUserCanceled(throwable)) {
                putAll(
                    toStringMap(Pair("GBIsUserCanceled", "Y"))
                )
            }
            if (ErrorCheck.isExternalLibraryError(throwable)) {
                putAll(
                    toStringMap(Pair("GBIsExternalLibraryError", "Y"))
                )
            }
        }
    }
}

/**
 * User cancellation is logged at INFO like success, so only other failures are logged at ERROR.
 */
private val getLogLevel: (GamebaseException?) -> LogLevel = { throwable ->
    if (ErrorCheck.isSuccess(throwable)) {
        LogLevel.INFO
    } else if (ErrorCheck.isUserCanceled(throwable)) {
        LogLevel.INFO
    } else {
        LogLevel.ERROR
    }
}

/**
 * Returns an empty string for every input.
 */
internal val getStabilityCodeSuffixWithException: (GamebaseException?) -> String = { "" }
/**
 * Curried as action, then category. The result is the action unchanged, and the category is
 * ignored.
 */
internal val getStandardStabilityCodeFunc: (String) -> ((String) -> String) = { action -> { action } }
private val getStabilityCodeFuncWithException: (GamebaseException?) -> ((String) -> ((String) -> String)) = { { action -> { action } } }
internal val getPurchaseStabilityCodeFunc: (String) -> ((String) -> String) = { stabilityBody ->
    GamebaseInternalReportGetPurchaseStabilityCodeFuncClosure1x1(stabilityBody)
}
/**
 * The exception is ignored, so a failed purchase gets the same stability code as a successful one.
 */
private val getPurchaseStabilityCodeFuncWithException: (GamebaseException?) -> ((String) -> ((String) -> String)) = { _ -> getPurchaseStabilityCodeFunc }

internal fun buildAuthReport(
    throwable: GamebaseException?, report: GamebaseInternalReport, moreLog: Map<String, Any>, category: String, subCategory: String?, action: String
): Map<String, Any> {
    return buildReport(
        throwable, getLogLevel(throwable), getStabilityCodeFuncWithException(throwable), report, moreLog, category, subCategory, action
    )
}

/**
 * No exception is passed, so the report has no exception fields and the caller chooses the log
 * level.
 */
internal fun buildSimpleAuthReport(
    logLevel: LogLevel, report: GamebaseInternalReport, moreLog: Map<String, Any>, category: String, subCategory: String?, action: String
): Map<String, Any> {
    return buildReport(
        null, logLevel, getStandardStabilityCodeFunc, report, moreLog, category, subCategory, action
    )
}

internal fun buildReport(
    throwable: GamebaseException?, logLevel: LogLevel, getStabilityCodeFunc: (String) -> ((String) -> String), report: GamebaseInternalReport, moreLog: Map<String, Any>, category: String, subCategory: String?, action: String
): Map<String, Any> {
    // Example: action "restore" with getPurchaseStabilityCodeFunc gives "GB_IAP_RESTORE". With
    // getStandardStabilityCodeFunc it gives "restore".
    val stabilityCode = getStabilityCodeFunc(action)(category)
    // Missing subcategories add nothing rather than an empty field.
    val subCategoryMap = subCategory?.let { toStringMap(Pair("GBSubCategory1", it)) } ?: HashMap()
    val versionMap = toStringMap(Pair("GBInternalReportVersion", report.appKeyVersion))
    val projectTypeCodeMap = report.appTypeCode?.let { toStringMap(Pair("GBProjectTypeCode", it)) } ?: HashMap()
    // Map plus builds a new map, and when keys repeat the right-hand map wins. So moreLog can
    // override fixed and common fields, and the exception, version and project-type fields
    // override moreLog.
    val data = fixedFields + getCommonFields(stabilityCode) + moreLog + subCategoryMap + getGBExceptionFields(throwable) + versionMap + projectTypeCodeMap

    return report.report(logLevel, category, stabilityCode, data)
}

private fun getCommonFields(stabilityCode: String): Map<String, Any> {
    return HashMap<String, Any>().apply {
        // A failure reading preferences gives null, which becomes the text "null" in the fields
        // below.
        val lastLoggedInUserId = try { PreferencesUtil.PreferencesHelper.getString("auth_last_logged_in_user_id", null) } catch (e: Exception) { null }
        val lastLoggedInIDP = try { PreferencesUtil.PreferencesHelper.getString("auth_last_logged_in_idp", null) } catch (e: Exception) { null }
        // Before the core is initialized, the zone is taken from the last saved value. It falls
        // back to "real" when nothing is saved or the read fails, and is uppercased below, giving
        // "REAL".
        val userZoneType = if (GamebaseCore.getInstance().isInitialized) {
            GamebaseSystemInfo.getInstance().zoneType
        } else {
            (try { PreferencesUtil.PreferencesHelper.getString("init_last_user_zone_type", "real") } catch (e: Exception) { null }) ?: "real"
        }

        // The stability code is placed here, so buildReport's later maps can replace it.
        putAll(
            toStringMap(
                Pair("GBStabilityCode", stabilityCode),
                Pair("GBProjectAppID", GamebaseSystemInfo.getInstance().appId),
                Pair("GBAppClientVersion", GamebaseSystemInfo.getInstance().appVersion.toString()),
                Pair("GBServerAPIVersion", GamebaseSystemInfo.getInstance().serverApiVersion),
                Pair("GBLaunchingZone", userZoneType.uppercase(Locale.ROOT)),
                Pair("GBGameEngine", GamebaseSystemInfo.getInstance().gameEngine.toString()),
                Pair("GBGuestUUID", GamebaseSystemInfo.getInstance().guestUUID),
                Pair("GBDeviceKey", GamebaseSystemInfo.getInstance().deviceKey),
                Pair("GBDeviceLanguageCode", GamebaseSystemInfo.getInstance().deviceLanguageCode.toString()),
                Pair("GBDisplayLanguageCode", GamebaseSystemInfo.getInstance().displayLanguageCode),
                Pair("GBCountryCodeDevice", GamebaseSystemInfo.getInstance().countryCodeOfDevice),
                Pair("GBStoreCode", GamebaseSystemInfo.getInstance().storeCode.toString()),
                Pair("GBNetworkType", GamebaseSystemInfo.getInstance().networkName.toString().uppercase(Locale.ROOT)),
                Pair("GBCarrier", GamebaseSystemInfo.getInstance().carrierName.toString()),
                Pair("GBLastLoggedInUserID", lastLoggedInUserId.toString()),
                Pair("GBLastLoggedInIDP", lastLoggedInIDP.toString()),
                Pair("GBNetworkCapabilities", JSONArray(GamebaseSystemInfo.getInstance().networkCapabilities))
            )
        )
    }
}

/**
 * JSONArray and Collection are not included, so reportAuthWithProvider stores them as plain
 * toString text.
 */
private val Any?.isReportableValue: Boolean
    get() {
        return this != null && (this is ValueObject ||
            this is JSONObject ||
            this is GamebaseException ||
            this is Map<*, *>)
    }

// Null values are dropped; structured values are stored as text under a "txt"-prefixed key.
internal fun toStringMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    return HashMap<String, String>().apply {
        // Pairs with a null value are dropped, so a caller can pass optional fields without
        // checking them first.
        val convertedPairs = pairs.filter {
            it.second != null
        }.map { (key, value) ->
            when (value) {
                is ValueObject,
                is JSONObject,
                is JSONArray,
                is GamebaseException,
                is Collection<*> -> "txt$key" to value.toString()
                is Map<*, *> -> "txt$key" to JsonUtil.toJSONString(value)
                else -> key to value.toString()
            }
        }
        // If two pairs produce the same key, the later one wins.
        putAll(convertedPairs)
    }
}

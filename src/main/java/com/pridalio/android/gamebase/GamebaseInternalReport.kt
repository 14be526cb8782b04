/*
 * Collects internal stability reports for the SDK's auth, transfer, web view, init, terms,
 * network, purchase, push and analytics flows, and sends them through a logger client once an
 * asynchronously loaded stability configuration is ready. The constructor marks the instance
 * ASYNC_INITIALIZING and starts a thread that picks a configuration (the one passed in, or
 * whichever of a file read through the string loader and a copy saved in preferences has the
 * higher appKeyVersion), saves it, builds the logger, then sets initStatus to INITIALIZED. Public
 * report methods and listener callbacks build field maps and hand them to helpers inherited from
 * ToastLoggerBase. Actual sending through report and reportWithLevel is gated on initStatus, the
 * chosen configuration and its log level. Repeated failures are damped with
 * ignoreDuplicatedCommand keys, which success paths reset with clearDuplicationCheck, and with
 * flags kept in preferences.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import sdk.callback.JsonCallback
import events.LaunchingInfoListener
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internalreport.clearDuplicationCheck
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringsLoader
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.util.decryptLaunchingSecureData
import app.util.CoroutineLauncher
import gallator.BackoffRule
import gallator.DailyRule
import gallator.ThrottleRule
import gallator.CountRule
import logger.LogEntry
import logger.LogLevel
import logger.LoggerClient
import logger.LoggerConfig
import app.core.ServiceZone
import app.callback.EventCallback
import listener.ForegroundListener
import listeners.LevelUpListener
import listeners.MessageListener
import listeners.PurchaseCompleteListener
import listeners.UserDataListener
import billing.PurchasableData
import app.validation.ErrorCheck
import kotlinx.coroutines.delay
import logger.LoggerFactory
import app.callback.ValueCallback2
import transport.RequestInfo
import app.callback.DataObserver
import gamebase.websocket.ResponseListener
import me.InitSettingsListener
import me.ProductsResultListener
import me.PurchaseResultListener
import com.pridalio.android.gamebase.toastpush.PushRegisterListener
import app.callback.ServerPushListener
import org.json.JSONObject
import launching.ToastLoggerBase
import localization.StringLoaderFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * One object serves as the listener for many unrelated SDK events, and each callback turns its
 * arguments into a field map and a stability code such as "PURCHASE" or "REGISTER". The
 * configuration and logger it needs arrive later, from the background thread started in init.
 */
internal class GamebaseInternalReport constructor(
        context: Context,
        launchingStability: LaunchingStability?,
        zoneType: String?,
        appTypeCode: String?
) : ToastLoggerBase(), ForegroundListener, EventCallback, DataObserver, ServerPushListener,
        ResponseListener, InitSettingsListener, ProductsResultListener, PurchaseResultListener, ValueCallback2,
        JsonCallback, LaunchingInfoListener, PushRegisterListener,
        LevelUpListener, UserDataListener, MessageListener, PurchaseCompleteListener {

    /**
     * Counts the milliseconds that report has already spent waiting for initialization, against
     * its 5000 ms limit. Because this is a field and not a local, waits done by earlier report
     * calls count toward the limit of later ones.
     */
    internal var startTime: Long = 0

    /**
     * Assigned from the init thread and again whenever gamebaseStringSourceInfoPair is reassigned;
     * reading it before either has happened throws, because it is lateinit.
     */
    internal lateinit var gamebaseStringLoader: LocalizedStringsLoader
    /**
     * Stays null if no configuration was found or logger creation failed; reportWithLevel then
     * drops every entry.
     */
    private var logger: LoggerClient? = null
    /**
     * Starts as the constructor argument and is overwritten by onLaunchingInfoUpdate.
     */
    var appTypeCode: String? = appTypeCode

    private var launchingStability: LaunchingStability? = null
    /**
     * Atomic because the init thread writes it while coroutines started by post and report poll
     * it.
     */
    internal var initStatus: AtomicReference<InitStatus> = AtomicReference(InitStatus.NOT_INITIALIZED)
    /**
     * The observable callback rebuilds gamebaseStringLoader only when a new pair is assigned, not
     * for this initial FILE / "defaultstability.txt" value, so the init thread builds the first
     * loader itself.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
            Pair(GamebaseStringSourceType.FILE, "defaultstability.txt")
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createFromPair(newValue)
    }

    init {
        // Set before the thread starts, so any post or report issued while the constructor is
        // still running waits instead of being dropped at once.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)

        initialize(context)

        // Resolves the zone name used both to pick the alpha/beta/real section of the
        // configuration and to build the ServiceZone. A null or empty argument falls back to the
        // last saved zone, and then to "real" if that is absent or the read throws.
        val realZoneType = zoneType.run {
            return@run if (isNullOrEmpty()) {
                try {
                    PreferencesUtil.PreferencesHelper.getString("init_last_user_zone_type", "real")
                            ?: "real"
                } catch (ex: Exception) {
                    "real"
                }
            } else {
                this
            }
        }

        // Loading, decrypting and parsing the configuration and creating the logger happen off the
        // caller's thread. Until this block ends, initStatus stays ASYNC_INITIALIZING.
        thread {
            // Inside init, the right-hand launchingStability is the constructor parameter, which
            // shadows the property. A non-null argument skips every load below.
            var launchingStability: LaunchingStability? = launchingStability ?: run {
                try {
                    // Built explicitly here because the delegate's callback never fired for the
                    // initial pair.
                    gamebaseStringLoader = StringLoaderFactory.createFromPair(gamebaseStringSourceInfoPair)

                    // A chain of null-safe steps: the loaded text is decrypted, parsed as
                    // InternalReportStability, and reduced to the section for realZoneType. Any
                    // null step leaves stabilityConfig null. For example, zone "beta" selects the
                    // beta section, and any name other than "alpha" or "beta" selects real.
                    val stabilityConfig = gamebaseStringLoader.load(
                            context, gamebaseStringSourceInfoPair.second, false
                    )?.decryptLaunchingSecureData()?.let { jsonString ->
                        JsonUtil.fromJson(jsonString, InternalReportStability::class.java)
                    }?.run {
                        return@run when (realZoneType) {
                            "alpha" -> alpha
                            "beta" -> beta
                            else -> real
                        }
                    }

                    val currentStoredStabilityConfig: LaunchingStability? = try {
                        val currentStored = PreferencesUtil.PreferencesHelper.getString("internal_report_configuration", null)
                        if (!currentStored.isNullOrEmpty()) {
                            JsonUtil.fromJson(currentStored, InternalReportStability::class.java)
                                    .run {
                                        return@run when (realZoneType) {
                                            "alpha" -> alpha
                                            "beta" -> beta
                                            else -> real
                                        }
                                    }
                        } else {
                            null
                        }
                    } catch (ex: Exception) {
                        Logger.v("GamebaseInternalReport", "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        null
                    }

                    // 저장된 설정의 appKeyVersion이 더 낮지 않으면 저장된 설정을 사용한다.
                    return@run if (currentStoredStabilityConfig != null
                            && (stabilityConfig == null || currentStoredStabilityConfig.appKeyVersion >= stabilityConfig.appKeyVersion))
                        // Worked cases: if the stored copy has version 3 and the file has version
                        // 2, the stored copy wins; if the stored copy has version 2 and the file
                        // has version 3, the file wins; if the file failed to load, the stored
                        // copy wins whatever its version; if both are null, the result is null.
                        currentStoredStabilityConfig
                    else
                        stabilityConfig
                } catch (ex: Exception) {
                    // Any failure in loading or comparing leaves the configuration null.
                    // Initialization still finishes, but shouldReport will then refuse every
                    // entry.
                    ex.printStackTrace()

                    Logger.w("GamebaseInternalReport", "Failed to load defaultstability.txt : ${ex.message}")
                    null
                }
            }

            // Publishes the chosen configuration to the property before initStatus changes, so
            // readers that see INITIALIZED also see it.
            this.launchingStability = launchingStability

            var loggerInstance: LoggerClient? = null
            // The preferences failure is only remembered here and is reported at the end, once the
            // logger exists and the status is INITIALIZED.
            var preferencesException: Exception? = null
            this.launchingStability?.let { stability ->
                try {
                    val logLevelJson = JSONObject().put(realZoneType, JSONObject(stability.toJsonString()))

                    try {
                        PreferencesUtil.PreferencesHelper.putString("internal_report_configuration", logLevelJson.toString())
                    } catch (ex: Exception) {
                        // A failed save does not stop logger creation; the configuration is still
                        // used for this run.
                        preferencesException = ex
                        ex.printStackTrace()
                        Logger.w("GamebaseInternalReport", "Exception occurred : ${ex.message}")
                    }

                    // Locale.ROOT keeps the upper-casing independent of the device language, for
                    // example "beta" becomes "BETA" in every locale.
                    val serviceZone = ServiceZone.fromName(realZoneType.uppercase(Locale.ROOT))
                    val loggerConfig = LoggerConfig.Builder()
                            .setProjectKey(stability.appKey)
                            .setZone(serviceZone)
                            .build()
                    // If create throws IllegalStateException, the code looks up an existing
                    // instance by the same app key. NameNotFoundException leaves the logger null,
                    // and any other exception is caught by the outer handler with the same result.
                    loggerInstance = try {
                        LoggerFactory.getInstance().create(context, loggerConfig)
                    } catch (e: IllegalStateException) {
                        LoggerFactory.getInstance().get(stability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Failed to initialize GamebaseInternalReport logger : ${ex.message}")
                }
            }
            // Assigned even when null, so a failed setup leaves no half-built logger in place.
            logger = loggerInstance

            // Reached on every path, including failures, so waiting callers stop polling. Whether
            // anything is sent is decided afterwards by logger and launchingStability.
            initStatus.set(InitStatus.INITIALIZED)

            preferencesException?.let { cause ->
                try {
                    // The wrong-usage report carries error code 6049 with the saved exception as
                    // its cause.
                    reportWrongUsage(
                            "GamebaseInternalReport.init", "PreferencesUtil.sInstance == null",
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseInternalReport", 6049, cause))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Exception occurred : ${ex.message}")
                }
            }
        }
    }

    /**
     * Lifecycle of the asynchronous setup. NOT_INITIALIZED is only the field's initial value,
     * since init replaces it at once; only INITIALIZED lets post run its block and lets
     * shouldReport pass.
     */
    internal enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }


    /**
     * Returns 0 until a configuration has been loaded, or when none was found.
     */
    val appKeyVersion: Long
        get() = launchingStability?.appKeyVersion?.toLong()
                ?: 0L

    val isUseFlagSpecificUser: Boolean
        get() = launchingStability?.isUseFlagSpecificUser ?: false

    /**
     * Identity comparison is enough because enum constants are singletons.
     */
    private val isInitializedStatus: Boolean
        get() = initStatus.get() === InitStatus.INITIALIZED


    fun reportLogin(idpCode: String?, credentials: Map<String, Any>, e: GamebaseException?) {
        // Calling toString on a null idpCode yields the text "null", so a provider field is always
        // present.
        reportAuthWithProvider(e, idpCode.toString(), credentials, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportChangeLogin(credentials: Map<String, Any>?, ticket: ForcingMappingTicket?, e: GamebaseException?) {
        // With no ticket, the provider code becomes the text "null".
        val idPCode = ticket?.idPCode.toString()
        // Credentials are copied first so the ticket entries overwrite any credential entry with
        // the same key.
        val fields = hashMapOf<String, Any>().also {
            if (credentials != null) {
                it.putAll(credentials)
            }
            if (ticket != null) {
                it["GBForcingMappingTicket"] = ticket
                it["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
            }
        }
        reportAuthWithProvider(e, idPCode, fields, "GBLoginIDP", this, "Login", "CHANGE_LOGIN")
    }

    fun reportLoginCredential(credentials: Map<String, Any>?, e: GamebaseException?) {
        reportAuthWithProviderAndCredentials(e, credentials, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportLastProviderLogin(idpCode: String?, credentials: Map<String, Any>, e: GamebaseException?) {
        reportAuthWithProvider(e, idpCode.toString(), credentials, "GBLoginIDP", this, "Login", "LAST_PROVIDER_LOGIN")
    }

    fun reportLogout(e: GamebaseException?, credentials: Map<String, Any>?): Map<String, Any> {
        // Only a Boolean true under "is_internal_call" selects INTERNAL_LOGOUT; a missing key, a
        // null map or a value such as the string "true" give LOGOUT.
        val stabilityCode = if (isInternalCall(credentials)) "INTERNAL_LOGOUT" else "LOGOUT"
        val fields = HashMap<String, Any>()
        if (credentials != null) {
            fields.putAll(toStringMap("GBCredential" to credentials))
        }
        // Unlike the other auth reports, this one returns the helper's result map to the caller.
        return buildAuthReport(e, this, fields, "Auth", "Logout", stabilityCode)
    }

    private fun isInternalCall(credentials: Map<String, Any>?): Boolean {
        return when {
            credentials == null -> false
            credentials.containsKey("is_internal_call") -> {
                credentials["is_internal_call"] == true
            }
            else -> false
        }
    }

    /**
     * Saves the user id and the last provider in two places: as logger user fields, skipped while
     * the logger is null, and in preferences. Each half runs only when its value is non-null.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, credentials: String?) {
        authToken.userId?.let { userId ->
            logger?.setUserField("GBLastLoggedInUserID", userId)
            PreferencesUtil.PreferencesHelper.putString("auth_last_logged_in_user_id", userId)
        }

        Gamebase.getLastLoggedInProvider()?.let { lastLoggedInProvider ->
            logger?.setUserField("GBLastLoggedInIDP", lastLoggedInProvider)
            PreferencesUtil.PreferencesHelper.putString("auth_last_logged_in_idp", lastLoggedInProvider)
        }
    }

    override fun onMessage(level: String?) {
        reportResetUserLevel(level)
    }

    /**
     * Events of any other type are ignored.
     */
    override fun <T> onEvent(value: T) {
        if (value is GamebaseSystemInfoWrongChangedStoreCode) {
            reportWrongStoreCode(value.currStoreCode, value.newStoreCode)
        }
    }

    private fun reportWrongStoreCode(currStoreCode: String?, newStoreCode: String?) {
        val fields = toStringMap(
                "GBCurrentStoreCode" to currStoreCode.toString(),
                "GBNewStoreCode" to newStoreCode.toString()
        )
        // Always logged at ERROR, since a store-code change is only reported here when the event
        // type says it was wrong.
        reportPurchase(LogLevel.ERROR, this, fields, "WRONG_CHANGED_STORECODE")
    }

    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, e: GamebaseException?) {
        // The account id becomes the text "null" when absent, and the token entries are added only
        // when a token exists.
        val fields = toStringMap("GBAccountId" to accountId.toString())
        if (authToken != null) {
            fields.putAll(toStringMap("GBAuthToken" to authToken))
        }
        reportTransferAccount(e, this, fields, "TRANSFER_ACCOUNT")
    }

    fun reportIssueTransfer(transferInfo: TransferAccountInfo?, e: GamebaseException?) {
        reportTransferAccount(e, this, toStringMap("GBTransferAccountInfo" to transferInfo), "ISSUE_TRANSFER")
    }

    fun reportQueryTransfer(transferInfo: TransferAccountInfo?, e: GamebaseException?) {
        reportTransferAccount(e, this, toStringMap("GBTransferAccountInfo" to transferInfo), "QUERY_TRANSFER")
    }

    fun reportRenewTransfer(configuration: TransferAccountRenewConfiguration?, transferInfo: TransferAccountInfo?, e: GamebaseException?) {
        // The renew configuration is logged only after its password has been stripped by
        // toJsonWithoutPassword.
        val fields = toStringMap(
                "GBTransferAccountRenewConfiguration" to toJsonWithoutPassword(configuration),
                "GBTransferAccountInfo" to transferInfo
        )
        reportTransferAccount(e, this, fields, "RENEW_TRANSFER")
    }

    /**
     * Serializes the configuration and drops the "accountPassword" key. A null configuration makes
     * !! throw, and that exception, like any parse failure, is caught and turns into an empty JSON
     * object.
     */
    private fun toJsonWithoutPassword(configuration: TransferAccountRenewConfiguration?): JSONObject {
        return try {
            val json = JSONObject(configuration!!.toJsonString())
            json.remove("accountPassword")
            json
        } catch (e: Exception) {
            JSONObject()
        }
    }

    fun reportRequestTemporaryWithdrawal(e: GamebaseException?) {
        buildAuthReport(e, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    fun reportCancelTemporaryWithdrawal(e: GamebaseException?) {
        buildAuthReport(e, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    fun reportWithdraw(e: GamebaseException?) {
        buildAuthReport(e, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    fun reportPreferencesEncryptionError(key: String?, value: String? = null, ex: GamebaseException? = null) {
        // The throttle key includes the preference key, so each key is throttled on its own: a
        // failure for key "a" does not hold back one for key "b".
        ignoreDuplicatedCommand("reportPreferencesEncryptionError.$key", ThrottleRule()) {
            reportWrongUsage(key, value, ex)
        }
    }

    fun reportPreferencesEncryptionForceDeleted(errorLog: String) {
        // One shared key for all calls, so every forced deletion shares a single throttle.
        ignoreDuplicatedCommand("reportPreferencesEncryptionForceDeleted", ThrottleRule()) {
            reportWrongUsage("reportPreferencesEncryptionForceDeleted", errorLog)
        }
    }

    fun reportWebViewOpen(url: String?, configuration: GamebaseWebViewConfiguration?, e: GamebaseException?) {
        // The web view configuration is added only when present; the helper receives e, so success
        // and failure go through the same stability code.
        val fields = toStringMap("GBURL" to url.toString())
        if (configuration != null) {
            fields.putAll(toStringMap("GBWebViewConfiguration" to configuration))
        }
        buildAuthReport(e, this, fields, "WebView", null, "OPEN")
    }

    fun reportWebViewOpenedNewBrowser(prevURL: String?, url: String?, configuration: GamebaseWebViewConfiguration?) {
        val fields = toStringMap(
                "GBPrevURL" to prevURL.toString(),
                "GBURL" to url.toString()
        )
        if (configuration != null) {
            fields.putAll(toStringMap("GBWebViewConfiguration" to configuration))
        }
        // Logged at a fixed WARN level, with no exception argument.
        buildSimpleAuthReport(LogLevel.WARN, this, fields, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    fun reportNativeForceClose(url: String?, webViewInfo: Map<String, Any>?) {
        val fields = toStringMap("GBURL" to url.toString())
        if (webViewInfo != null) {
            fields.putAll(toStringMap("GBWebViewInfo" to webViewInfo))
        }
        buildSimpleAuthReport(LogLevel.WARN, this, fields, "WebView", null, "NATIVE_FORCE_CLOSE")
    }

    fun reportEventLoggedOut(loggedOutData: GamebaseEventLoggedOutData?) {
        val fields = HashMap<String, Any>()
        if (loggedOutData != null) {
            fields.putAll(toStringMap("GBEventLoggedOutData" to loggedOutData))
        }
        // A null payload still produces a LOGGED_OUT report, with empty fields.
        buildSimpleAuthReport(LogLevel.WARN, this, fields, "Event", null, "LOGGED_OUT")
    }

    fun reportMappingCredential(credentials: Map<String, Any>, e: GamebaseException?) {
        reportAuthWithProviderAndCredentials(e, credentials, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    fun reportMappingForcibly(ticket: ForcingMappingTicket?, e: GamebaseException?) {
        val fields = HashMap<String, Any>()
        if (ticket != null) {
            fields["GBForcingMappingTicket"] = ticket
            fields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }
        // A null ticket gives an empty field map and the provider code "null".
        reportAuthWithProvider(e, ticket?.idPCode.toString(), fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportMappingForciblyWithCredential(forcingMappingKey: String?, credential: Map<String, Any>, e: GamebaseException?) {
        val fields = HashMap<String, Any>()
        // The forcing mapping key is written after the credential entries, so it replaces any
        // credential entry of the same name.
        fields.putAll(credential)
        fields["GBForcingMappingKey"] = forcingMappingKey.toString()
        reportAuthWithProviderAndCredentials(e, fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportMappingForciblyWithFields(forcingMappingKey: String?, idPCode: String?, extraParameters: Map<String, Any>?, e: GamebaseException?) {
        // As in reportMappingForciblyWithCredential, the forcing mapping key overrides any extra
        // parameter with the same key.
        val fields = HashMap<String, Any>().also {
            if (extraParameters != null) {
                it.putAll(extraParameters)
            }
            it["GBForcingMappingKey"] = forcingMappingKey.toString()
        }
        reportAuthWithProvider(e, idPCode.toString(), fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    override fun <T> onValue(value: T) {
        if (value is GamebaseCoreDataInitializeResult) {
            // Runs before the success check so that shouldSkipInitFailure can also clear the
            // terminated-service flag on success. It returns true only for a repeated failure of
            // the kind it tracks.
            if (shouldSkipInitFailure(value.gbException)) return
            val gbException = value.gbException
            if (ErrorCheck.isSuccess(gbException)) {
                // Resets the count so that a later run of failures is counted from zero again.
                clearDuplicationCheck("reportInitFailedMultipleTimes")
                return
            }

            // CountRule decides after how many repeated calls the block actually runs; the block
            // itself sends one FAILED_MULTIPLE_TIMES report.
            ignoreDuplicatedCommand("reportInitFailedMultipleTimes", CountRule()) {
                reportFailedMultipleTimes(value.configuration, value.gbException)
            }
        }
    }

    fun reportFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, e: GamebaseException?) {
        // The + operator builds a new map; entries from the exception fields replace configuration
        // entries with the same key.
        val fields = toStringMap("GBConfiguration" to gbConfiguration) + getGBExceptionFields(e)
        buildSimpleAuthReport(
                LogLevel.WARN, this, fields,
                "Init", null, "FAILED_MULTIPLE_TIMES"
        )
    }

    override fun onJsonResult(termsSeq: Int, termsVersion: String?, updateTermsPayload: JSONObject?, gbException: GamebaseException?) {
        reportUpdateTermsRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    private fun reportUpdateTermsRetry(termsSeq: Int, termsVersion: String?, updateTermsPayload: JSONObject?, e: GamebaseException?) {
        val fields = toStringMap(
                "GBTermsSeq" to termsSeq,
                "GBTermsVersion" to termsVersion,
                "GBUpdateTermsPayload" to updateTermsPayload
        )
        // The terms sequence, version and payload are reported even when the payload is null.
        buildAuthReport(e, this, fields, "Terms", null, "UPDATE_RETRY")
    }

    /**
     * 런칭 네트워크 오류로 초기화에 실패했을 때, 이미 표시된 적이 있으면 보고를 건너뛰고
     * 처음이면 표시만 남긴다. 그 외의 경우에는 표시를 제거한다.
     *
     * @param e 초기화 도중 발생한 에러
     * @return 보고 건너뛸지 여부
     */
    private fun shouldSkipInitFailure(e: GamebaseException?): Boolean {
        return when {
            // A success clears the flag and never skips.
            ErrorCheck.isSuccess(e) -> removeTerminatedServiceFlag().let { false }
            // For an error, e is assumed non-null here. Only code 3 is examined further; every
            // other code falls to the last branch, which clears the flag and reports.
            e!!.code == 3 -> {
                // A cause that is not a GamebaseException clears the flag and lets the report go
                // ahead. A null cause also yields null from takeIf, so it falls through to the
                // branch below.
                e.cause?.takeIf { it !is GamebaseException }?.run {
                    removeTerminatedServiceFlag()
                    false
                } ?: run {
                    // A missing or non-Gamebase cause gives a null code, which clears the flag and
                    // reports.
                    val cause = e.cause as? GamebaseException
                    when (cause?.code) {
                        null -> removeTerminatedServiceFlag().let { false }
                        -4010001, -4010202 -> {
                            // The returned value is the flag as read before writing. First failure
                            // with -4010001 or -4010202: the flag is absent, getBoolean gives
                            // false, the flag is set, and false lets the report run. Second such
                            // failure: the flag reads true, so true skips the report. Any other
                            // outcome in between removes the flag and restarts the cycle.
                            PreferencesUtil.PreferencesHelper.getBoolean("init_failed_maybe_terminated_service", false).also { isTrue ->
                                if (!isTrue) PreferencesUtil.PreferencesHelper.putBoolean("init_failed_maybe_terminated_service", true)
                            }
                        }
                        else -> removeTerminatedServiceFlag().let { false }
                    }
                }
            }
            else -> {
                removeTerminatedServiceFlag()
                false
            }
        }
    }

    private fun removeTerminatedServiceFlag() {
        PreferencesUtil.PreferencesHelper.remove("init_failed_maybe_terminated_service")
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Keeps the reported app type in step with the latest launching info.
        appTypeCode = launchingInfo.appTypeCode
    }

    private fun reportDomainChange(domain: String) {
        buildAuthReport(null, this, toStringMap("GBDomain" to domain), "Network", null, "CHANGE_DOMAIN")
    }

    fun reportPurchaseInitFailed(appKey: String?, options: JSONObject?, e: String?) {
        // A null or empty error means the purchase init succeeded, so both saved values are
        // cleared. The next failure is then always reported, even if it matches the one saved
        // before.
        if (e.isNullOrEmpty()) {
            if (PreferencesUtil.PreferencesHelper.contains("purchase_init_settings"))
                PreferencesUtil.PreferencesHelper.remove("purchase_init_settings")
            if (PreferencesUtil.PreferencesHelper.contains("purchase_init_error_log"))
                PreferencesUtil.PreferencesHelper.remove("purchase_init_error_log")
            return
        }

        val lastFailed = PreferencesUtil.PreferencesHelper.getString("purchase_init_settings", null)
        val lastErrorLog = PreferencesUtil.PreferencesHelper.getString("purchase_init_error_log", null)

        // Skips a report whose settings text and error text both match the last saved failure.
        // Because the values live in preferences, this holds across app restarts. A null options
        // value compares as the text "null".
        if (options.toString() == lastFailed && e.toString() == lastErrorLog) return

        // Saved before reporting, so the same failure coming in again, even from a concurrent
        // caller, is skipped.
        PreferencesUtil.PreferencesHelper.putString("purchase_init_settings", options.toString())
        PreferencesUtil.PreferencesHelper.putString("purchase_init_error_log", e.toString())

        val fields = toStringMap(
                "GBTCIapAppKey" to appKey.toString(),
                "GBErrorLog" to e
        )
        if (options != null) {
            fields.putAll(toStringMap("GBPurchaseInitSettings" to options))
        }
        reportPurchase(LogLevel.ERROR, this, fields, "INIT_FAILED")
    }

    fun reportPurchaseInvalidReceipt(purchasable: PurchasableReceipt?) {
        val fields = HashMap<String, Any>()
        if (purchasable != null) {
            fields.putAll(toStringMap("GBPurchasableReceipt" to purchasable))
            // The price is added as a separate field next to the full receipt.
            fields.putAll(toStringMap("GBPrice" to purchasable.price))
        }
        reportPurchase(LogLevel.ERROR, this, fields, "PURCHASE_INVALID_RECEIPT")
    }

    private fun reportResetUserLevel(level: String?) {
        val fields = toStringMap("GBAdditionalMessage" to level.toString())
        // The level string is logged under GBAdditionalMessage, at DEBUG level.
        buildSimpleAuthReport(LogLevel.DEBUG, this, fields, "TAA", null, "RESET_USER_LEVEL")
    }

    /**
     * Runs func on a coroutine once initialization ends. The block is dropped, not queued, if the
     * status is still ASYNC_INITIALIZING after the wait or is anything other than INITIALIZED.
     */
    fun post(func: GamebaseInternalReport.() -> Unit) {
        CoroutineLauncher.launch("GamebaseInternalReport.post") {
            // 초기화가 완료될 때까지 대기, 최대 validInitializingTime 시간 동안 대기
            val validInitializingTime = 2000L
            var initializingTime = 0L
            val intervalTime = 150L

            // Polls with a local counter. The checks at 0, 150, …, 1950 pass, so there are at most
            // 14 sleeps, about 2100 ms, before the loop gives up.
            while (this@GamebaseInternalReport.isAsyncInitializing(initializingTime, validInitializingTime)) {
                delay(intervalTime)
                initializingTime += intervalTime
            }
            // 초기화가 완료된 경우에만 실행
            if (this@GamebaseInternalReport.isInitializedStatus) {
                this@GamebaseInternalReport.func()
            }
        }
    }

    private fun isAsyncInitializing(timeTaken: Long, timeout: Long): Boolean {
        return when (this@GamebaseInternalReport.initStatus.get()) {
            InitStatus.ASYNC_INITIALIZING -> {
                timeTaken < timeout
            }
            else -> false
        }
    }

    override fun onFallbackDomainConnected(requestInfo: RequestInfo?) {
        Logger.v("GamebaseInternalReport", "onFallbackDomainConnectSuccess")
        // A null request or URL is reported as an empty domain string.
        reportDomainChange(requestInfo?.url ?: "")
    }

    override fun onAllDomainConnectFail(exception: GamebaseException, retryCount: Int) {
        Logger.v("GamebaseInternalReport", "onAllDomainConnectFail")
        reportDomainConnectionFailure(exception)
    }

    /**
     * 네트워크 체크 실패
     *
     * @param gbException 네트워크 체크 시도시 발생한 오류
     */
    private fun reportDomainConnectionFailure(gbException: GamebaseException) {
        // No custom fields are sent; the failure is carried only by the exception.
        buildAuthReport(gbException, this, emptyMap(), "Network", null, "DOMAIN_CONNECTION")
    }

    override fun onData(observerData: ObserverData) {
        // Only heartbeat data with codes 6 or 7 is reported; other codes and types are ignored.
        if (observerData.type == "heartbeat") {
            when (observerData.code) {
                6 -> reportObserverInvalidMember(observerData)
                7 -> reportObserverBanned(observerData)
            }
        }
    }

    private fun reportObserverBanned(observerData: ObserverData) {
        val fields = toStringMap("GBObserverData" to observerData)
        buildSimpleAuthReport(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    private fun reportObserverInvalidMember(observerData: ObserverData) {
        val fields = toStringMap("GBObserverData" to observerData)
        buildSimpleAuthReport(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    override fun onServerPush(serverPushData: ServerPushData) {
        // Other push types are ignored.
        when (serverPushData.type) {
            "appKickout" -> reportServerPushAppKickout(serverPushData)
            "transferKickout" -> reportServerPushTransferKickout(serverPushData)
        }
    }

    private fun reportServerPushAppKickout(serverPushData: ServerPushData) {
        val fields = toStringMap("GBServerPushData" to serverPushData)
        buildSimpleAuthReport(LogLevel.INFO, this, fields, "Event", null, "SERVERPUSH_APP_KICKOUT")
    }

    private fun reportServerPushTransferKickout(serverPushData: ServerPushData) {
        val fields = toStringMap("GBServerPushData" to serverPushData)
        buildSimpleAuthReport(LogLevel.INFO, this, fields, "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    override fun onUserData(userLevel: Int?, gameUserData: GameUserData?, gbException: GamebaseException?) {
        reportGameUserData(userLevel, gameUserData, gbException)
    }

    private fun reportGameUserData(userLevel: Int?, gameUserData: GameUserData?, e: GamebaseException?) {
        val fields = toStringMap("GBTAAUserLevel" to userLevel.toString())
        if (gameUserData != null) {
            fields.putAll(toStringMap("GBGameUserData" to gameUserData))
        }
        // Passes the shared getStandardStabilityCodeFunc and a DEBUG level, unlike the auth
        // helpers, which take no explicit level.
        buildReport(e, LogLevel.DEBUG, getStandardStabilityCodeFunc, this, fields, "TAA", null, "SET_GAME_USER_DATA")
    }

    override fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, gbException: GamebaseException?) {
        reportLevelUp(userLevel, levelUpData, gbException)
    }

    private fun reportLevelUp(userLevel: Int?, levelUpData: LevelUpData?, e: GamebaseException?) {
        val fields = toStringMap("GBTAAUserLevel" to userLevel.toString())
        if (levelUpData != null) {
            fields.putAll(toStringMap("GBLevelUpData" to levelUpData))
        }
        // Same pattern as reportGameUserData, but with the TRACE_LEVEL_UP code and the level-up
        // payload.
        buildReport(e, LogLevel.DEBUG, getStandardStabilityCodeFunc, this, fields, "TAA", null, "TRACE_LEVEL_UP")
    }


    override fun onInitSettings(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        // A success resets the backoff, so the next failure is handled as the first one again.
        if (ErrorCheck.isSuccess(gbException)) {
            clearDuplicationCheck("reportItemListPurchasableFailed")
            return
        }

        // BackoffRule decides whether each repeated failure actually sends ITEM_LIST.
        ignoreDuplicatedCommand("reportItemListPurchasableFailed", BackoffRule()) {
            reportItemList(iapAppKey, purchaseInitSettings, gbException)
        }
    }

    private fun reportItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, e: GamebaseException?) {
        val fields = toStringMap("GBTCIapAppKey" to iapAppKey)
        if (purchaseInitSettings != null) {
            fields.putAll(toStringMap("GBPurchaseInitSettings" to purchaseInitSettings))
        }

        reportPurchaseError(e, this, fields, "ITEM_LIST")
    }

    override fun onProductsResult(iapAppKey: String, purchasable: PurchasableData?, list: List<PurchasableReceipt>?, e: GamebaseException?) {
        // The fields are built before the error check so both branches report the same data.
        val fields = toStringMap("GBTCIapAppKey" to iapAppKey)
        if (purchasable != null) {
            fields.putAll(toStringMap("GBPurchasableReceipt" to purchasable))
        }
        if (!list.isNullOrEmpty()) {
            fields.putAll(toStringMap("GBPurchasableReceipts" to list))
        }

        if (ErrorCheck.isError(e)) {
            // Failures are damped by backoff under their own key, and the method then stops, so an
            // error never also sends the not-empty report.
            ignoreDuplicatedCommand("onItemListOfNotConsumed", BackoffRule()) {
                reportPurchaseError(e, this, fields, "CONSUMABLE_LIST")
            }
            return
        }
        // On success the backoff is reset. An INFO report goes out only when some unconsumed
        // purchase exists, either the single purchasable or a non-empty list.
        clearDuplicationCheck("onItemListOfNotConsumed")
        if (purchasable != null || !list.isNullOrEmpty()) {
            reportPurchase(LogLevel.INFO, this, fields, "CONSUMABLE_LIST_NOT_EMPTY")
        }
    }

    /**
     * Only non-null arguments become fields; a purchasable adds its payment sequence, purchase
     * type, the full receipt and the price. This overload is separate from the inherited
     * reportPurchase that takes a log level.
     */
    private fun reportPurchase(iapAppKey: String, itemId: Long?, productId: String?, developerPayload: String?, purchasable: PurchasableReceipt?, userLevel: Int?, e: GamebaseException?) {
        val fields = toStringMap("GBTCIapAppKey" to iapAppKey)
        if (itemId != null) {
            fields.putAll(toStringMap("GBItemSeq" to itemId.toString()))
        }
        if (productId != null) {
            fields.putAll(toStringMap("GBGamebaseProductId" to productId))
        }
        if (developerPayload != null) {
            fields.putAll(toStringMap("GBPurchasePayload" to developerPayload))
        }
        if (purchasable != null) {
            fields.putAll(toStringMap("GBPaymentSeq" to purchasable.paymentSeq))
            fields.putAll(toStringMap("GBPurchaseType" to purchasable.purchaseType))
            fields.putAll(toStringMap("GBPurchasableReceipt" to purchasable))
            fields.putAll(toStringMap("GBPrice" to purchasable.price))
        }
        if (userLevel != null) {
            fields.putAll(toStringMap("GBTAAUserLevel" to userLevel.toString()))
        }

        reportPurchaseError(e, this, fields, "PURCHASE")
    }

    override fun onPurchaseResult(iapAppKey: String, storeCode: String, itemId: Long?, productId: String?, developerPayload: String?, purchasable: PurchasableReceipt?, e: GamebaseException?) {
        // The store code is not used, and no user level is available on this path, so null is
        // passed.
        reportPurchase(iapAppKey, itemId, productId, developerPayload, purchasable, null, e)
    }

    override fun onPurchaseComplete(userLevel: Int?, paymentSeq: String, e: GamebaseException?) {
        reportPurchaseComplete(userLevel, paymentSeq, e)
    }

    private fun reportPurchaseComplete(userLevel: Int?, paymentSeq: String, e: GamebaseException?) {
        val fields = toStringMap(
                "GBTAAUserLevel" to userLevel.toString(),
                "GBPaymentSeq" to paymentSeq
        )
        buildReport(e, LogLevel.DEBUG, getStandardStabilityCodeFunc, this, fields, "TAA", null, "PURCHASE_COMPLETE")
    }

    override fun onPushRegister(initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, exception: GamebaseException?) {
        reportRegisterToken(initSettings, pushConfiguration, notificationOptions, exception)
    }

    private fun reportRegisterToken(pushSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, e: GamebaseException?) {
        // The exception fields are merged into the map here, and it is then passed along with e
        // itself.
        val fields = toStringMap(
                "GBTCPushAppKey" to pushSettings.appKey,
                "GBPushType" to pushSettings.pushType,
                "GBPushConfiguration" to pushConfiguration
        ).toMutableMap<String, Any>()
        if (notificationOptions != null) {
            fields.putAll(toStringMap("GBNotificationOptions" to notificationOptions))
        }
        fields.putAll(getGBExceptionFields(e))

        if (ErrorCheck.isError(e)) {
            // Error code 5 takes a separate path: it is sent at most as DailyRule allows, under
            // its own stability code, and REGISTER is not sent for it.
            if (e!!.code == 5) {
                ignoreDuplicatedCommand("reportRegisterTokenFailedPermission", DailyRule()) {
                    buildSimpleAuthReport(LogLevel.ERROR, this, fields, "Push", null, "REGISTER_FAILED_PERMISSION")
                }
                return
            }
        }

        // Any other outcome, success or another error, clears the daily limit and sends REGISTER.
        clearDuplicationCheck("reportRegisterTokenFailedPermission")
        buildAuthReport(e, this, fields, "Push", null, "REGISTER")
    }

    fun reportMappingIdp(idpCode: String?, credentials: Map<String, Any>?, e: GamebaseException?) {
        reportAuthWithProvider(
                e, idpCode.toString(), credentials,
                "GBMappingIDP", this, "AddMapping", "MAPPING"
        )
    }

    /**
     * The function name and message are stringified, so null arguments show up as "null". The
     * optional JSON payload is added only when given.
     */
    fun reportWrongUsage(apiName: String?, logMessage: String?, e: GamebaseException? = null, wrongUsageLogJson: JSONObject? = null) {
        val fields = toStringMap(
                "GBFunctionName" to apiName.toString(),
                "GBErrorLog" to logMessage.toString()
        )
        if (wrongUsageLogJson != null) {
            fields.putAll(toStringMap("GBWrongUsagePayload" to wrongUsageLogJson))
        }
        buildReport(e, LogLevel.ERROR, getStandardStabilityCodeFunc, this, fields, "Common", null, "WRONG_USAGE")
    }

    /**
     * Returns a description of the entry at once, while the send may still be waiting on a
     * coroutine. The send runs either immediately, when initialization is not pending, or after
     * the wait.
     */
    fun report(logLevel: LogLevel, category: String, stabilityCode: String, customFields: Map<String, Any>): Map<String, Any> {
        val reportFunc = {
            reportWithLevel(logLevel, category, stabilityCode, customFields)
        }

        // The wait applies only while the status is ASYNC_INITIALIZING and startTime is under
        // 5000. Once startTime has reached 5000, later calls send at once.
        if (isAsyncInitializing(initStatus.get(), startTime, 5000L)) {
            CoroutineLauncher.launch("GamebaseInternalReport.report") {
                // 초기화가 끝나거나 5000ms가 지날 때까지 200ms 간격으로 대기
                val intervalTime = 200L
                // From startTime 0, the checks at 0, 200, …, 4800 pass, giving at most 25 sleeps.
                // The count is kept in the shared startTime field.
                while (isAsyncInitializing(initStatus.get(), startTime, 5000L)) {
                    delay(intervalTime)
                    startTime += intervalTime
                }
                // Called even if initialization is still pending after the wait; shouldReport then
                // drops the entry.
                reportFunc.invoke()
            }
        } else {
            reportFunc.invoke()
        }

        return mapOf(
                "logLevel" to logLevel,
                "category" to category,
                "stabilityCode" to stabilityCode,
                "customFields" to customFields
        )
    }

    private fun reportWithLevel(logLevel: LogLevel, category: String, stabilityCode: String, customFields: Map<String, Any>) {
        // Without a logger nothing is sent, regardless of configuration.
        val logger = this.logger ?: return
        // The status and configuration are read at send time, not at the time of the report call.
        val isNeedSendLog = shouldReport(initStatus.get(), launchingStability, logLevel)
        if (isNeedSendLog) {
            when (logLevel) {
                // Any level other than these five is dropped.
                LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL ->
                    logger.sendLog(LogEntry.builder().category(category).level(logLevel).name(stabilityCode).userFields(customFields).build())
                else -> {}
            }
        }
    }

    /**
     * Used by report with the status passed in. A status other than ASYNC_INITIALIZING ends the
     * wait at once, whatever the time.
     */
    internal fun isAsyncInitializing(checkStatus: InitStatus, timeTaken: Long, timeout: Long): Boolean {
        return when (checkStatus) {
            InitStatus.ASYNC_INITIALIZING -> {
                timeTaken < timeout
            }
            else -> false
        }
    }

    /**
     * Three gates come before the level check: the status must be INITIALIZED, a configuration
     * must exist, and at least one of its two use flags must be set.
     */
    private fun shouldReport(checkStatus: InitStatus, stability: LaunchingStability?, logLevel: LogLevel): Boolean {
        return when {
            checkStatus != InitStatus.INITIALIZED -> false
            stability == null -> false
            // An entry passes when its level priority is at least that of the configured level. A
            // configured level that LogLevel.parse cannot read makes INFO the threshold.
            !stability.isUseFlag && !stability.isUseFlagSpecificUser -> false
            else -> logLevel.priority >= (LogLevel.parse(stability.logLevel) ?: LogLevel.INFO).priority
        }
    }
}

/*
 * Bridges Gamebase push calls to the PushManager SDK for one push type, which is fixed at
 * construction. initialize() only builds a PushConfig.Builder for the app key and zone, then
 * checks versions. Every later query, register or unregister call rebuilds the config from that
 * builder and calls PushManager.initialize, so initialize() must run first; otherwise each call
 * reports a "configuration is null" error. SDK results arrive in callbacks, and failures are
 * wrapped as GamebaseExceptions with code 5101 that carry the SDK's own code and message.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.logReport
import com.pridalio.android.gamebase.reportVersionMismatched
import java.util.Locale
import notification.PushNotificationManager
import notification.NotificationOptions
import push.NotificationAgreement
import push.PushConfig
import push.PushManager
import push.PushResult
import app.util.StringUtil
import core.ServiceZone
import app.validation.ZoneUtil
import push2.toCynoVioOptions
import push2.toGamebaseNotificationOptions
import push2.toGamebasePushTokenInfo

@Keep
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {
    /**
     * Set only by initialize(), and registerToken adds the language to it. It stays null until
     * initialize() runs, so every initializeToastPush call fails before then.
     */
    private var toastConfigBuilder: PushConfig.Builder? = null

    /**
     * This is the first step shared by each query, register and unregister call, and it runs again
     * on every such call. It returns a 5999 error instead of initializing when the push type or
     * the built config is null.
     */
    private fun initializeToastPush(pushType: String?, config: PushConfig?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $config)")
        pushType ?: return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, "pushType is null")
        config ?: return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, "configuration is null")
        PushManager.initialize(pushType, config)
        return null
    }

    /** Convert [PushResult] to [GamebaseException] */
    private fun toGamebaseException(pushResult: PushResult): GamebaseException? {
        val cause = pushResult.cause

        // Gives the SDK result code a name for the message, and an unknown code gives an empty
        // name. For example, code 200 with message "x" yields "(200) : x".
        val causeCode = when (pushResult.code) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }

        val message = "$causeCode(${pushResult.code}) : ${pushResult.message}"

        // The inner exception carries the SDK code and message, with the cause attached when there
        // is one, and the outer error always uses 5101. The second check covers a null cause, and
        // also a null result from the first newError call.
        var de: GamebaseException? = null
        if (cause != null) {
            de = GamebaseError.newError(DOMAIN, 5101,
                    GamebaseException("TOAST Push SDK", pushResult.code, message, cause))
        }

        if (de == null) {
            de = GamebaseError.newError(DOMAIN, 5101,
                    GamebaseException("TOAST Push SDK", pushResult.code, message))
        }

        return de
    }

    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings): GamebaseException? {
        Logger.d(TAG, "initialize(" + gamebasePushInitSettings.appKey + ")")

        // The zone is tested as real first, then alpha; any other zoneType value falls through to
        // BETA.
        val zone = when {
            ZoneUtil.isReal(gamebasePushInitSettings.zoneType) -> ServiceZone.REAL
            ZoneUtil.isAlpha(gamebasePushInitSettings.zoneType) -> ServiceZone.ALPHA
            else -> ServiceZone.BETA
        }
        // Only the builder is stored here and nothing is sent to PushManager. The config is built
        // afresh in each later operation.
        toastConfigBuilder = PushConfig.builder(activity, gamebasePushInitSettings.appKey)
                .setServiceZone(zone)

        val sdkVersion = Gamebase.getSDKVersion()
        // This value must equal Gamebase.getSDKVersion(), ignoring case, or initialize returns a
        // code-1 error.
        val adapterVersion = "2.65.0"


        // Reflectively loads com.pridalio.android.gamebase.push.<type>.Push<Type>. For type "FCM"
        // this is push.fcm.PushFcm. A missing module, a missing INSTANCE field or a bad cast is
        // swallowed here, so only this adapter's own version check below still runs.
        try {
            // Locale.ROOT keeps the lowercase mapping independent of the device locale, so the
            // derived package name does not change with the user's language.
            val pushTypeLower = gamebasePushInitSettings.pushType.lowercase(Locale.ROOT)
            val moduleName = "Push${StringUtil.capitalize(pushTypeLower)}"

            val adapterClass = Class.forName("com.pridalio.android.gamebase.push.${pushTypeLower}.${moduleName}")
            // A Kotlin object exposes its singleton through a static INSTANCE field, which is why
            // the field is read with a null receiver.
            val f = adapterClass.getDeclaredField("INSTANCE")
            f.isAccessible = true
            val pushable = f.get(null) as Pushable

            // A validation failure is only reported through logReport, and initialization carries
            // on.
            val validErr = pushable.validate(activity.applicationContext)
            if (validErr != null) {
                logReport(
                    "Check Push Adapter Validate", validErr.message, validErr)
            }
            val moduleAdapterVersion = pushable.getAdapterVersion()

            // A module version mismatch returns at once, so the adapter's own version check below
            // is skipped.
            if (!sdkVersion.equals(moduleAdapterVersion, ignoreCase = true)) {
                val errorMessage = "Gamebase.getSDKVersion($sdkVersion) != $moduleName.getAdapterVersion($moduleAdapterVersion)"
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, 1,
                    errorMessage).apply {
                    Logger.w("PushAdapter", errorMessage)
                    reportVersionMismatched(
                        "Check Push Adapter Version($moduleName)", errorMessage
                    )
                }
            }
        } catch (e: Exception) {
            // Do nothing.
        }

        // This check runs when the module check passed or threw. A mismatch returns code 1, and
        // apply logs and reports it while still returning the same error.
        if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
            val errorMessage = "Gamebase.getSDKVersion($sdkVersion) != PushAdapter($adapterVersion)"
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 1,
                errorMessage).apply {
                Logger.w("PushAdapter", errorMessage)
                reportVersionMismatched(
                    "Check Push Adapter Version(PushAdapter)", errorMessage
                )
            }
        }

        // Null means the adapter version matched, and the module either matched or could not be
        // loaded.
        return null
    }

    override fun createNotificationChannel(context: Context) {
        // A channel is created only on API 33 (TIRAMISU) and later, and only when
        // getNotificationChannel reports none. On older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PushNotificationManager.getNotificationChannel(context) == null) {
                PushNotificationManager.createNotificationChannel(context)
            }
        }
    }

    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        val originalOptions = PushNotificationManager.getOptions(context)
        // Falls back to the SDK's default options when none are stored.
        val options = (originalOptions ?: NotificationOptions.newDefaultOptions()).buildUpon().build()
        return options.toGamebaseNotificationOptions(context)
    }

    /**
     * Query push settings from current activity.
     * @param activity current activity for initialize.
     * @param callback callback gets [GamebaseException] from server if exists.
     */
    override fun queryPush(
            activity: Activity,
            callback: (PushConfiguration?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryPush()")
        // Reinitializes the SDK with the current builder each time. A null builder, when
        // initialize() has not run, yields a 5999 error through the callback.
        val error = initializeToastPush(mPushType, toastConfigBuilder?.build())

        if (error != null) {
            Logger.w(TAG, "queryPush failed : $error")
            callback(null, error)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        // There are three outcomes. Success with token info maps its agreement flags and language
        // into a PushConfiguration. Success without token info is reported as error 5101. A
        // failure is converted by toGamebaseException.
        PushManager.requestDeviceToken(activity) { result, tokenInfo ->
            if (result.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")

                callback(PushConfiguration(
                        tokenInfo.agreement.isNotificationAllowed,
                        tokenInfo.agreement.isAdvertisementAllowed,
                        tokenInfo.agreement.isNightAdvertisementAllowed,
                        tokenInfo.language
                ), null)
            } else if (result.isSuccess) {
                val e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 5101,
                        "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, e)
            } else {
                val e = toGamebaseException(result)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $e")
                callback(null, e)
            }
        }
    }

    /**
     * Query token information from current activity.
     * @param activity current activity for initialize.
     * @param callback callback gets [GamebaseException] from server if exists.
     */
    override fun queryTokenInfo(
            activity: Activity,
            callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")
        // Follows the same initialize-then-requestDeviceToken flow as queryPush, but the token
        // info is converted whole by toGamebasePushTokenInfo.
        val error = initializeToastPush(mPushType, toastConfigBuilder?.build())

        if (error != null) {
            Logger.w(TAG, "queryTokenInfo failed : $error")
            callback(null, error)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        PushManager.requestDeviceToken(activity) { result, tokenInfo ->
            if (result.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                callback(tokenInfo.toGamebasePushTokenInfo(), null)
            } else if (result.isSuccess) {
                val e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 5101,
                        "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, e)
            } else {
                val e = toGamebaseException(result)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $e")
                callback(null, e)
            }

        }
    }

    /**
     * Send push agreement settings to the server
     * @param activity current activity for initialize.
     * @param pushConfiguration push configuration to send to the server.
     * @param options push notification options
     * @param callback callback gets [GamebaseException] from server if exists.
     */
    override fun registerToken(
            activity: Activity,
            pushConfiguration: PushConfiguration,
            options: GamebaseNotificationOptions?,
            callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // A null or empty language in the configuration falls back to Gamebase's display language
        // code.
        val languageCode = if (pushConfiguration.displayLanguageCode.isNullOrEmpty()) {
            Gamebase.getDisplayLanguageCode()
        } else {
            pushConfiguration.displayLanguageCode
        }

        // The language code is set on the builder. It is a no-op if initialize()
        // has not run, and then the next step fails.
        toastConfigBuilder?.setLanguage(languageCode)

        val error = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (error != null) {
            Logger.w(TAG, "registerToken failed : $error")
            callback.invoke(error)
            return
        }

        // The options are saved to preferences in their string form and also applied to the SDK.
        // Null options leave both the stored and the applied options unchanged.
        options?.let { temp ->
            PreferencesUtil.PreferencesHelper.putString("gamebase.push.notification.options", temp.toString())
            PushNotificationManager.setNotificationOptions(
                activity.applicationContext,
                temp.toCynoVioOptions(activity.applicationContext)
            )
        }

        val pushEnabled = pushConfiguration.pushEnabled
        val adPushConfigured = pushConfiguration.adAgreement
        val adNightPushConfigured = pushConfiguration.adAgreementNight
        Logger.v(TAG, "CynoVioPush.registerToken($pushEnabled, $adPushConfigured, $adNightPushConfigured)")

        // pushEnabled is passed to the builder up front, and the ad and night-ad flags are set on
        // top of it.
        val agreement = NotificationAgreement.builder(pushEnabled)
                .setAdvertisementAllowed(adPushConfigured)
                .setNightAdvertisementAllowed(adNightPushConfigured)
                .build()

        // Only exceptions thrown synchronously by registerAgreement are caught here and turned
        // into a 5101 "Unexpected Exception". Failures delivered to the callback go through
        // toGamebaseException instead.
        try {
            PushManager.registerAgreement(activity, agreement) { result, tokenInfo ->
                if (result.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $tokenInfo")
                    callback(null)
                } else {
                    val e = toGamebaseException(result)
                    Logger.w(TAG, "registerToken.onRegister() is failed : $e")
                    callback(e)
                }
            }
        } catch (e: Exception) {
            val ge = GamebaseError.newErrorWithAppendMessage(DOMAIN, 5101,
                    "Unexpected Exception", e)
            Logger.w(TAG, "registerToken.onRegister() is failed : $ge")
            callback(ge)
        }
    }

    /**
     * Send token expire request to the server
     * @param activity current activity for initialize.
     * @param callback callback gets [GamebaseException] from server if exists.
     */
    override fun unregisterToken(
            activity: Activity,
            callback: (String?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "unregisterToken()")

        // Uses the same initialization guard as the other operations, so unregistering before
        // initialize() reports an error without reaching the SDK.
        val error = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (error != null) {
            Logger.w(TAG, "unregisterToken failed : $error")
            callback(null, error)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        // On success the callback receives the token type reported by the SDK; on failure it
        // receives null and the converted error.
        PushManager.unregister(activity) { result, tokenType ->
            if (result.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $tokenType")
                callback(tokenType, null)
            } else {
                val e = toGamebaseException(result)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $e")
                callback(null, e)
            }
        }
    }

    companion object {
        private const val TAG = "PushAdapter"
        /**
         * DOMAIN is the error domain for every error this adapter creates, while TAG is used only
         * for logging.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.PushAdapter"
    }
}

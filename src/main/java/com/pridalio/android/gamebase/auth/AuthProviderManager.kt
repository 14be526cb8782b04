/*
 * Registers one authentication adapter and one configuration per identity provider, keyed by the
 * provider name from the launching data, and routes login, logout and withdraw calls to them.
 * initialize() builds every configuration from a single SDK info map and creates each adapter:
 * "guest" is built in and the others are loaded by reflection. Every public operation first checks
 * that the name has a configuration or adapter and that the adapter's initializeError is clear.
 * Only then does it call the adapter, with a handler that turns the adapter's outcome into the
 * caller's Gamebase callback. Launching updates later write IdP info and remote settings into
 * every stored configuration, so initialize() must run before any of this has effect.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import guest.GuestAuthProvider
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import events.LaunchingInfoListener
import org.json.JSONException
import app.util.ClassLoaderUtil
import app.util.CoroutineLauncher
import app.util.StringUtil
import app.validation.ArgumentChecks
import app.validation.ErrorCheck
import app.validation.ParamValidator

/**
 * As a LaunchingInfoListener it receives onLaunchingInfoUpdate, which changes the configurations
 * stored by initialize().
 */
internal class AuthProviderManager : LaunchingInfoListener {
    /**
     * Holds only adapters whose creation and initialize() call did not throw. Keys keep the case
     * given in the launching data, and lookups are case-sensitive.
     */
    private val authProviders = HashMap<String, AuthProvider>()
    /**
     * Filled for every non-null provider entry before its adapter is created, so a name can have
     * settings but no adapter; login then fails with 3002 instead of 3202.
     */
    private val providerSettings = HashMap<String, AuthProviderConfiguration>()

    fun initialize(
        context: Context?,
        activityProviders: Map<String, Any>?,
        gamebaseConfig: Map<String, Any>?,
        isDebugMode: Boolean
    ): GamebaseException? {
        // A missing IdP map is not an error: the method returns null and registers nothing, so
        // later logins fail with 3202.
        if (activityProviders == null) {
            Logger.d(TAG, "Launching data does not have IDP information.")
            return null
        }

        // Fetched once here and shared by all configurations; login() later replaces it with a
        // fresh container.
        val localizedStringContainer = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer()
        val sdkInfoMap = run {
            val launchingInformation = Gamebase.Launching.getLaunchingInformations()
            // Reads the "clientId" of the "gbid" entry. If that entry is not a map, the cast
            // throws, the exception is caught and "gbidClientId" is left out of the SDK info.
            val appID = try {
                (activityProviders["gbid"] as Map<*, *>?)?.get("clientId") as String?
            } catch (e: Exception) {
                null
            }

            // One SDK info map is built and passed to every provider's configuration.
            createSdkInfo(isDebugMode, launchingInformation, appID)
        }

        var providerName: String
        for (key in activityProviders.keys) {
            providerName = key

            @Suppress("UNCHECKED_CAST")
            val currentProviderMap = activityProviders[providerName] as Map<String, Any>?

            if (currentProviderMap == null) {
                continue
            }

            val currentProviderConfig = AuthProviderConfiguration(
                providerName,
                sdkInfoMap,
                currentProviderMap,
                gamebaseConfig
            )

            // Set localized strings to IdP configuration
            currentProviderConfig.setLocalizedStringContainer(localizedStringContainer)

            // Stored before the adapter is created, so the settings survive a missing adapter
            // module.
            providerSettings[providerName] = currentProviderConfig

            try {
                // AuthProviderFactory 를 동적으로 생성합니다.
                val newInstance = createProvider(providerName)

                // Initializing each adapters.
                Logger.v(TAG, "authProvider.initialize($providerName)")
                // The adapter is initialized before it is stored, so one that throws here is never
                // added to authProviders.
                newInstance.initialize(context, currentProviderConfig)

                // Registered before the version check, so an adapter with a mismatched version
                // stays usable even though initialize() reports an error.
                authProviders[providerName] = newInstance

                // Check Gamebase SDK version and AUTH adapter version.
                if (!Gamebase.getSDKVersion().equals(newInstance.adapterVersion, ignoreCase = true)) {
                    // Returns at the first mismatch, so providers later in the key iteration are
                    // neither configured nor loaded.
                    return createVersionMismatchError(providerName, newInstance)
                }
            } catch (e: ReflectionException) {
                // createProvider wraps every creation failure in ReflectionException, so an absent
                // adapter module only logs a message and the loop goes on.
                Logger.d(TAG, "[$providerName]: Not found the idp adapter module.")
            } catch (e: AbstractMethodError) {
                // The JVM throws AbstractMethodError when a called abstract method has no
                // implementation in the loaded class; it is logged and the loop goes on.
                e.printStackTrace()
                Logger.w(TAG, "[$providerName]: AbstractMethodError : ${e.message}")
            }
        }

        return null
    }

    private fun createProvider(providerName: String): AuthProvider {
        // Any exception is rethrown as ReflectionException: a missing class, a missing public
        // "create" method, a non-static "create" (invoke(null) needs a static method) or a result
        // that is not an AuthProvider.
        return try {
            // "guest" is built in. Any other name is loaded by reflection from the package
            // com.pridalio.android.gamebase.auth.<lowercased name>, for example "Google" resolves to
            // ...auth.google.AuthProviderFactory.
            if ("guest".equals(providerName, ignoreCase = true)) {
                GuestAuthProvider()
            } else {
                val providerProjectName = providerName.lowercase()
                val clazz = ClassLoaderUtil.loadClass(
                    "com.pridalio.android.gamebase.auth.$providerProjectName.AuthProviderFactory"
                )
                val create = clazz.getMethod("create")
                create.invoke(null) as AuthProvider
            }
        } catch (e: Exception) {
            throw ReflectionException("Not supported provider($providerName)", e)
        }
    }

    fun getAccessToken(providerName: String): String? {
        // Returns null when no adapter is registered under this exact name.
        ArgumentChecks.checkNotEmpty(providerName, "providerName")

        return getProvider(providerName)?.accessToken
    }

    fun getProviderNames(): Set<String> {
        // Returns the map's live key view rather than a copy, so it reflects adapters registered
        // later.
        return authProviders.keys
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each activity result goes to all registered adapters. No request code is filtered here.
        for (authProvider in authProviders.values) {
            authProvider?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun login(
        activity: Activity?,
        providerName: String,
        remoteSettings: Map<String, Any>?,
        callback: GamebaseDataCallback<AuthProviderCredential>?
    ) {
        Logger.d(TAG, "login()")

        // Checks run in this order: activity, name, settings (3202), adapter (3002), then the
        // adapter's init status (3006). Each failure calls back once and returns.
        if (activity == null) {
            reportMissingParam(providerName, ParamValidator.nullArgumentError("activity"), callback)
            return
        }
        if (providerName.isEmpty()) {
            reportMissingParam(providerName, ParamValidator.nullArgumentError("providerName"), callback)
            return
        }

        // login() 에 전달받은 provider 에 존재하는 config
        val config = getSettings(providerName) ?: run {
            Logger.d(TAG, "Invalid provider initSettings")

            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.AuthProviderManager",
                    3202,
                    providerName
                )
            )
            return
        }

        Logger.d(TAG, "All AuthProviders : $authProviders")

        val authProvider = getProvider(providerName) ?: run {
            Logger.d(TAG, "Not supported provider.")

            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.AuthProviderManager",
                    3002,
                    providerName
                )
            )
            return
        }

        // check current AuthProvider's internal status(initialized or not)
        val status = authProvider.initializeError
        // An adapter that registered but reported an initialization error is refused here, and its
        // status is appended to the 3006 error.
        if (!GamebaseError.isSuccess(status)) {
            Logger.d(TAG, "[$providerName] initialize failed", status)

            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.AuthProviderManager",
                    3006,
                    providerName,
                    status
                )
            )
            return
        }

        // 항상 해당 값을 가지도록 추가합니다.
        config.putValue(
            "EXTRA_KEY_LOCALIZED_STRING_CONTAINER",
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer()
        )
        // The stored configuration object is changed in place, so these values and the extras
        // below carry over to later calls using the same configuration.
        config.setRemoteSettings(remoteSettings)

        /*
            로그인을 위한 idp 가 변경되었는지 확인합니다.
            로그인하고자 하는 idp가 있고, 기본적으로 로그인하고자 하는 idp == 서버에서 응답받은 idp 가 다른 경우
                1. idp 설정
                    1-1. 서버에서 응답받은 idp provider 가 AuthProvider Map 에 있는 경우
                        1-1-1. 해당 `thirdAuthProvider` 에 대한 설정 추가
                            `thirdAuthProvider`
                            `thirdIdPCode`
                            `thirdAuthProviderConfiguration`
                        1-1-2. 해당 값들을 `config` extra 필드에 추가
                    1-2. 서버에서 응답받은 idp provider 가 AuthProvider Map 에 없는 경우
                        1-2-1. thirdIdPCode 만 설정 추가
                2. `RemoteSettings` 설정
            로그인하고자 하는 idp가 없거나, 기본 idp == 서버에서 응답받은 idp 인 경우
                1. 위 추가한 정보 삭제
         */
        var isUpdatedIdP = false
        // Example: logging in with "alpha" when remoteSettings has thirdIdPCode "beta" stores
        // "beta" and, if "beta" has an adapter, that adapter and its settings. A code "ALPHA"
        // equals the name ignoring case, so nothing is added and the cleanup below runs.
        if (remoteSettings != null && remoteSettings.containsKey("thirdIdPCode")) {
            val remoteIdpCode = remoteSettings["thirdIdPCode"] as String?
            if (!StringUtil.isNullOrEmpty(remoteIdpCode) && !providerName.equals(remoteIdpCode, ignoreCase = true)) {
                // The case-insensitive comparison above differs from this case-sensitive map
                // lookup, so a code that differs only in case from a registered name finds no
                // adapter.
                val remoteIdpProvider = getProvider(remoteIdpCode)
                config.putValue("thirdIdPCode", remoteIdpCode)
                if (remoteIdpProvider != null) {
                    config.putValue("thirdAuthProvider", remoteIdpProvider)
                    config.putValue("thirdAuthProviderConfiguration", getSettings(remoteIdpCode))
                } else {
                    // Values left by an earlier login are removed, so an unregistered remote IdP
                    // leaves only its code in the configuration.
                    config.removeValue("thirdAuthProvider")
                    config.removeValue("thirdAuthProviderConfiguration")
                }
                isUpdatedIdP = true
            }
        }

        // remove extra if not updated idp
        if (!isUpdatedIdP) {
            // Needed because the configuration is shared across logins; without this, extras from
            // a previous redirected login would reach this one.
            config.removeValue("thirdIdPCode")
            config.removeValue("thirdAuthProvider")
            config.removeValue("thirdAuthProviderConfiguration")
        }

        authProvider.login(
            activity,
            config,
            LoginCallbackHandler(callback)
        )
    }

    /**
     * Maps adapter outcomes to the caller's data callback. Success passes only the credential and
     * drops the profile, cancel becomes error 3001 carrying the Intent, and failure passes the
     * adapter's exception through unchanged.
     */
    class LoginCallbackHandler(private val callback: GamebaseDataCallback<AuthProviderCredential>?) : AuthProvider.LoginCallback {
        override fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile?) {
            Logger.d(TAG, "Login successful")

            callback?.apply {
                onCallback(credential, null)
            }
        }

        override fun onCancel(error: Intent?) {
            Logger.d(TAG, "Login Cancel")

            callback?.apply {
                onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", 3001, error))
            }
        }

        override fun onFailure(error: GamebaseException) {
            Logger.d(TAG, "Login Error")

            callback?.apply {
                onCallback(null, error)
            }
        }
    }

    fun getUserId(providerName: String): String? {
        ArgumentChecks.checkNotEmpty(providerName, "providerName")

        return getProvider(providerName)?.userId
    }

    fun getProfile(providerName: String): AuthProviderProfile? {
        ArgumentChecks.checkNotEmpty(providerName, "providerName")

        return getProvider(providerName)?.profile
    }

    /**
     * Unlike login, a failed initialization is returned as the adapter's own status without
     * wrapping. A null activity is passed on to the adapter unchecked.
     */
    fun logout(
        activity: Activity?,
        providerName: String?,
        callback: GamebaseCallback?
    ) {
        // Both an empty name and an unregistered name give code 3002; only the unregistered case
        // appends a message.
        if (StringUtil.isNullOrEmpty(providerName)) {
            callback?.apply {
                onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", 3002))
            }
            return
        }

        Logger.d(TAG, "logout($providerName)")
        val provider = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Logout Error($providerName) : $message")

            callback?.apply {
                onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.AuthProviderManager",
                        3002,
                        message
                    )
                )
            }
            return
        }

        val status = provider.initializeError
        // This uses ErrorCheck.hasError, while login uses GamebaseError.isSuccess; both gate the
        // call on the adapter's stored initializeError.
        if (ErrorCheck.hasError(status)) {
            Logger.d(TAG, "Logout Error($providerName, $status)")

            callback?.onCallback(status)
            return
        }

        provider.logout(activity, LogoutCallbackHandler(providerName, callback))
    }

    /**
     * Success reports a null error, cancel becomes 3001, and adapter errors pass through
     * unchanged. providerName is kept only for logging.
     */
    class LogoutCallbackHandler(private val providerName: String?, private val callback: GamebaseCallback?) : AuthProvider.LogoutCallback {
        override fun onSuccess() {
            Logger.d(TAG, "Logout Success($providerName)")

            callback?.onCallback(null)
        }

        override fun onCancel() {
            Logger.d(TAG, "Logout Failed by cancel($providerName)")

            callback?.apply {
                onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", 3001))
            }
        }

        override fun onError(error: GamebaseException) {
            Logger.d(TAG, "Logout Error($providerName, $error)")

            callback?.onCallback(error)
        }
    }

    /**
     * Follows the same checks and error codes as logout(), but requires a non-null activity.
     */
    fun withdraw(
        activity: Activity,
        providerName: String?,
        callback: GamebaseCallback?
    ) {
        if (StringUtil.isNullOrEmpty(providerName)) {
            callback?.apply {
                onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", 3002))
            }
            return
        }

        Logger.d(TAG, "withdraw($providerName)")
        val provider = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Withdraw Error($providerName) : $message")

            callback?.apply {
                onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.AuthProviderManager",
                        3002,
                        message
                    )
                )
            }
            return
        }

        val status = provider.initializeError
        if (ErrorCheck.hasError(status)) {
            Logger.d(TAG, "Withdraw Error($providerName, $status)")

            callback?.onCallback(status)
            return
        }

        provider.withdraw(activity, WithdrawCallbackHandler(providerName, callback))
    }

    /**
     * Same mapping as LogoutCallbackHandler: null on success, 3001 on cancel, and the adapter's
     * error as it is.
     */
    class WithdrawCallbackHandler(private val providerName: String?, private val callback: GamebaseCallback?) : AuthProvider.WithdrawCallback {
        override fun onSuccess() {
            Logger.d(TAG, "Withdraw Success($providerName)")

            callback?.onCallback(null)
        }

        override fun onCancel() {
            Logger.d(TAG, "Withdraw Failed by cancel($providerName)")

            callback?.apply {
                onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", 3001))
            }
        }

        override fun onError(error: GamebaseException) {
            Logger.d(TAG, "Withdraw Error($providerName, $error)")

            callback?.onCallback(error)
        }
    }

    /**
     * An empty name or a name with no registered adapter counts as logged out, because a missing
     * adapter makes isLoggedIn default to false.
     */
    fun isLoggedOut(providerName: String?): Boolean {
        if (StringUtil.isNullOrEmpty(providerName)) {
            return true
        }

        // Reads the map directly, so unlike getProvider() it does not run the argument check.
        return !(authProviders[providerName]?.isLoggedIn ?: false)
    }

    fun logoutAllIdPs(activity: Activity?, providerNames: Set<String>, callback: GamebaseCallback?) {
        // Returns at once; the closure receives this manager and the activity and runs inside the
        // launched coroutine.
        CoroutineLauncher.launch(
            name = "AuthProviderManager.idPLogout",
            block = AuthProviderManagerLogoutAllIdPsClosure(providerNames, callback, this, activity)
        )
    }

    fun withdrawAllIdPs(activity: Activity, providerNames: Set<String>, callback: GamebaseCallback?) {
        // The withdraw counterpart of logoutAllIdPs, launched as a coroutine with its own name and
        // closure.
        CoroutineLauncher.launch(
            name = "AuthProviderManager.idPWithdraw",
            block = AuthProviderManagerWithdrawAllIdPsClosure(providerNames, callback, this, activity)
        )
    }

    private fun getProvider(providerName: String?): AuthProvider? {
        // Every public lookup goes through here after its own emptiness check.
        ArgumentChecks.checkNotEmpty(providerName, "providerName")
        return authProviders[providerName]
    }

    fun getSettings(providerName: String?): AuthProviderConfiguration? {
        ArgumentChecks.checkNotEmpty(providerName, "providerName")
        return providerSettings[providerName]
    }

    private fun applyIdpInfo(idpInfo: Map<String, Any>) {
        // Iterates over the names with settings, not over adapters, so providers whose module
        // failed to load also receive IdP info.
        val defaultIdPNames = providerSettings.keys

        var providerName: String
        var providerInfo: Map<String, Any>?
        for (defaultIdPName in defaultIdPNames) {
            try {
                providerName = defaultIdPName
                @Suppress("UNCHECKED_CAST")
                providerInfo = idpInfo[providerName] as Map<String, Any>?
                val setting = providerSettings[providerName]
                if (setting != null) {
                    setting.putValue("launching.app.idP", providerInfo)
                }
            } catch (e: Exception) {
                Logger.e(TAG, e.toString())
            }
        }
    }

    private fun applyRemoteSettings(remoteSettings: Map<String, Any>) {
        updateAllSettings("launching.tcgbClient.remoteSettings", remoteSettings)
    }

    /**
     * Puts the same value instance into every stored configuration under the same key.
     */
    private fun updateAllSettings(key: String, value: Any?) {
        val providerNames = providerSettings.keys

        for (providerName in providerNames) {
            val `val` = providerSettings[providerName]
            `val`?.putValue(key, value)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        val idpInfo = launchingInfo.idpInfo
        // IdP info is applied before the remote settings are parsed, so a JSONException below
        // still leaves the IdP info updated and only skips the remote settings.
        applyIdpInfo(idpInfo)

        val setting = launchingInfo.tcgbForceRemoteSettings
        try {
            val settingMap = JsonUtil.toMap(setting?.toJsonString())
            applyRemoteSettings(settingMap)
        } catch (e: JSONException) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.")
        }
    }

    /**
     * The "isSandbox" entry gets the isDebugMode flag that initialize() received, while the
     * "isDebugMode" entry comes from GamebaseSystemInfo.
     */
    private fun createSdkInfo(
        isSandboxMode: Boolean,
        launchingInformation: LaunchingInfo,
        gbUserAppID: String?
    ): MutableMap<String, Any> {
        // An anonymous HashMap subclass fills itself in its init block, so the caller gets a
        // mutable map already populated.
        return object : HashMap<String, Any>() {
            init {
                put("appName", GamebaseSystemInfo.getInstance().appName)
                put("deviceLanguageCode", GamebaseSystemInfo.getInstance().deviceLanguageCode)
                put("displayLanguageCode", GamebaseSystemInfo.getInstance().displayLanguageCode)
                put("zoneType", GamebaseSystemInfo.getInstance().zoneType)
                put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode)
                put("isSandbox", isSandboxMode)
                put("gamebaseLoginUrl", launchingInformation.gamebaseUrl)
                // The guest token is computed when the map is built, so a later change to
                // guestUUID is not reflected in this map.
                put("guestAccessToken", guestToken)

                // The key is added only when a client id was found, so adapters can tell that it
                // is absent.
                gbUserAppID?.let { put("gbidClientId", it) }
            }
        }
    }

    private fun createVersionMismatchError(providerName: String, provider: AuthProvider): GamebaseException {
        // With SDK version X and adapter version Y this reads "Gamebase.getSDKVersion(X) != <name>
        // Provider.getAdapterVersion(Y)".
        val errorMessage = "Gamebase.getSDKVersion(${Gamebase.getSDKVersion()}) != ${StringUtil.safeString(providerName)} Provider.getAdapterVersion(${provider.adapterVersion})"
        val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.AuthProviderManager", 1, errorMessage)

        Logger.w(TAG, errorMessage)
        // Besides logging, the mismatch is reported through reportVersionMismatched before the
        // code-1 error is returned to initialize().
        reportVersionMismatched("Check Auth Adapter Version($providerName)", errorMessage)

        return error
    }

    private fun reportMissingParam(
        providerName: String,
        error: GamebaseException,
        callback: GamebaseDataCallback<AuthProviderCredential>?
    ) {
        // The validator's error becomes the cause of a code-3 error, so callers see one code for
        // every missing login parameter.
        Logger.d(TAG, "[$providerName] required parameter invalid", error)

        callback?.onCallback(
            null,
            GamebaseError.newError(
                "com.pridalio.android.gamebase.auth.AuthProviderManager",
                3,
                error
            )
        )
    }

    companion object {
        private const val TAG = "AuthProviderManager"

        @JvmStatic
        val guestToken: String
            get() = "GAMEBASE${GamebaseSystemInfo.getInstance().guestUUID}"
    }
}

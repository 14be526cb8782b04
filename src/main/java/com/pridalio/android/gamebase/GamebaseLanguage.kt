/*
 * Loads localized string containers from several sources on a coroutine, merges them, and looks up
 * strings for the current display language through a chain of fallback codes. Launching callbacks
 * update the device and default language codes. When the display language was set to a code the
 * merged container lacks, those callbacks switch it to the first code the container has.
 * isFinishedLoadResource tells lookups whether loading is done, and waitForInitialization polls
 * it. initialize builds the source list and calls loadResource, and the display language is set
 * only after loading completes.
 */
package com.pridalio.android.gamebase

import android.content.Context

import localization.LocalizedStrings
import localization.LocalizedStringItem

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

import app.util.CoroutineLauncher
import util.LocaleUtils

import localization.LocalizedStringContainer
import localization.StringLoaderFactory

import launching.ToastLoggerBase
import events.LaunchingFailListener

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * @suppress
 */
class GamebaseLanguage : ToastLoggerBase(), LaunchingFailListener {

    /**
     * Only sources that load successfully are appended, in resourceList order, and the merged
     * container is built from this list.
     */
    private val containers = mutableListOf<LocalizedStringContainer>()
    /**
     * Merged from the shared containers list; loadResource rebuilds it once every source is loaded,
     * so the container's contents depend on load order.
     */
    private var gamebaseLocalizedStringContainer: LocalizedStringContainer = LocalizedStringContainer(containers)

    /**
     * Launching API로 부터 받은 기본 디바이스 언어 코드 정보.
     */
    var deviceLanguageCodeFromLaunching = LocaleUtils.getLanguageCode()

    /**
     * Launching API로 부터 받은 기본 언어 코드 정보.
     *
     * 기본 값은 'en'(영어) 입니다.
     */
    var defaultLanguageCodeFromLaunching = DEFAULT_LANGUAGE_CODE

    /**
     * Set by the displayLanguageCode setter when the assigned code is missing from the merged
     * container, and read by updateLanguageSettingsByLaunching to pick a replacement.
     */
    private var needUpdateDisplayLanguageByLaunching = false
    /**
     * 현재 사용할 디스플레이 언어 코드.
     */
    var displayLanguageCode = deviceLanguageCodeFromLaunching
        set(value) {
            // The property initializer writes the backing field directly, so this check runs only
            // on later assignments, such as the one in initialize's load callback. The flag is
            // cleared first so that assigning an available code drops any earlier pending update.
            needUpdateDisplayLanguageByLaunching = false
            if (gamebaseLocalizedStringContainer.hasLanguage(value).not()) {
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    /**
     * Returns the key itself, so a missing string shows up as its raw key.
     */
    private fun <T> getDefaultValue(key: T): T {
        return key
    }

    /**
     * Reports the missing key, then falls back to the key as the displayed value.
     */
    private fun <T> warnAndReport(key: T): T {
        logReport(
            "GamebaseLanguage.getLocalizedStringValue",
            "The key '${key}' is not exist in localizedstring.json"
        )
        return getDefaultValue(key)
    }

    /**
     * LocalizedStringContainer 반환.
     *
     * @return LocalizedStringContainer
     */
    fun getLocalizedStringContainer(): LocalizedStrings = gamebaseLocalizedStringContainer

    /**
     * 인자로 전달 받은 키에 해당하는 문자열을 반환.
     *
     * @param localizedStringKey 로컬라이징 키
     * @return 현재 설정된 Language Code에 해당하는 로컬라이징 값
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        // Before loading has finished, the container may be empty, so the raw key is returned
        // without a lookup.
        if (isFinishedLoadResource.not()) {
            logReport(
                "GamebaseLanguage.getLocalizedStringValue",
                "GamebaseLanguage.getLocalizedStringValue(${localizedStringKey}) is called before finishing GamebaseLanguage.loadResource!"
            )
            return getDefaultValue(localizedStringKey)
        }

        // Lookup order is display, then device, then launching default, then "en", each lowercased
        // with Locale.ROOT. For example, with display "ko", device "ja" and default "fr", the keys
        // tried are ko, ja, fr and en. A value found at any step is returned at the end.
        val valuesMap = gamebaseLocalizedStringContainer.getValuesForKey(localizedStringKey)
        val defaultLoadValue: String
        var loadedValue = valuesMap[displayLanguageCode.lowercase(Locale.ROOT)]
        if (loadedValue == null) {
            loadedValue = valuesMap[deviceLanguageCodeFromLaunching.lowercase(Locale.ROOT)]
            if (loadedValue == null) {
                loadedValue = valuesMap[defaultLanguageCodeFromLaunching.lowercase(Locale.ROOT)]
                if (loadedValue == null) {
                    loadedValue = valuesMap[DEFAULT_LANGUAGE_CODE.lowercase(Locale.ROOT)]
                    // The missing key is reported only when every code in the chain misses.
                    defaultLoadValue = loadedValue ?: warnAndReport(localizedStringKey)
                    return defaultLoadValue
                }
            }
        }
        return loadedValue
    }

    /**
     * LocalizedString 값 로드.
     *
     * @param languageCode 로딩할 Language Code(ex. en, ko)
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStringItem {
        // The default argument is evaluated on each call, so it uses the display code current at
        // that moment.
        return gamebaseLocalizedStringContainer.getLanguage(languageCode)
    }

    /**
     * Becomes true at the end of loadResource's coroutine, and nothing shown sets it back to
     * false.
     */
    var isFinishedLoadResource = false
    /**
     * LocalizedString 리소스 로드.
     *
     * LocalizedString 관련 리소스를 로딩한다.
     *
     * @param context 컨텍스트
     * @param resourceList 리소스 파일/경로 리스트
     * @param callback 로드 완료 후 호출될 콜백 함수
     */
    fun loadResource(
        context: Context,
        resourceList: List<Pair<GamebaseStringSourceType, String>>,
        callback: () -> Unit
    ) {
        // 로그레벨을 일시적으로 변경하고, 다시 복원시킨다.
        CoroutineLauncher.launch("GamebaseLanguage.loadResource(resourceList)") {
            // The log level is saved and forced to 2 for the load. It is restored afterwards only
            // if nothing else changed the level in the meantime.
            val beforeLogLevel = Logger.getLogLevel()
            Logger.setLogLevel(2)
            val tempLogLevel = Logger.getLogLevel()
            var count = 0
            resourceList.forEach { info ->
                val startTime = System.currentTimeMillis()
                // Sources load one at a time in list order. A failed load is skipped without any
                // log beyond the timing line.
                StringLoaderFactory.getLoader(info.first).loadWithResultBlocking(context, info.second, false)
                    .let { result ->
                        if (result.isSuccess) {
                            containers.add(result.container)
                        }
                    }
                // count++ is a post-increment, so the first file is logged as #0.
                Logger.v(
                    "GamebaseLanguage",
                    "Checked/Loaded localized string container file #${count++} : ${System.currentTimeMillis() - startTime}ms"
                )
            }
            if (Logger.getLogLevel() == tempLogLevel) {
                Logger.setLogLevel(beforeLogLevel)
            }
            // The merged container is rebuilt from every container collected so far.
            gamebaseLocalizedStringContainer = LocalizedStringContainer(containers)
            // Set after the rebuild, so readers that see true also see the finished container.
            // The callback runs after both.
            isFinishedLoadResource = true
            callback()
        }
    }

    /**
     * LocalizedString 리소스 로드.
     */
    fun initialize(context: Context) {
        // Uses the device language code as the display language and passes no callback.
        initialize(context, null)
    }

    /**
     * See [initialize].
     */
    fun initialize(context: Context, callback: (() -> Unit)?) {
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }

    /**
     * See [initialize].
     */
    fun initialize(context: Context, displayLanguageCode: String = deviceLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        // There are three sources in fixed order: the default file, the Unity asset, and the user
        // file. The merged result depends on this order.
        val resourceList = mutableListOf<Pair<GamebaseStringSourceType, String>>()
        resourceList.add(GamebaseStringSourceType.FILE to DEFAULT_LOCALIZED_JSON_FILE_NAME)
        resourceList.add(GamebaseStringSourceType.ASSET to UNITY_LOCALIZED_JSON_ASSET_PATH)
        resourceList.add(GamebaseStringSourceType.FILE to USER_LOCALIZED_JSON_FILE_NAME)
        loadResource(
            context,
            resourceList
        ) {
            // Assigning after the load lets the setter check the code against the newly merged
            // container.
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    /**
     * 최초 초기화가 되어 있는지 check하여 완료 되면 콜백.
     *
     * 일정 시간 대기 후 타임아웃 시킨다.
     *
     * @param callback 최초 초기화 완료 후 호출될 콜백 함수
     */
    fun waitForInitialization(callback: () -> Unit) {
        // The callback always runs, either once loading finishes or after the timeout.
        CoroutineLauncher.launch("GamebaseLanguage.waitForInitialization()") {
            // GamebaseLanguage.isFinishedLoadResource를 참조하여 initialize 완료 여부를 판단한다.
            // 타임아웃은 2초로 기시도 시간 100ms 입니다.
            try {
                // withTimeout throws TimeoutCancellationException after 2000 ms, and the finally
                // block still invokes the callback.
                withTimeout(2000) {
                    // There is an initial 100 ms wait before the first check.
                    delay(100)

                    // delayTime never changes, so the flag is checked about every 100 ms until it
                    // is true or the timeout expires.
                    var delayTime: Long = 100
                    while (true) {
                        Logger.v("GamebaseLanguage", "Wait for ${delayTime}ms for finishing GamebaseLanguage.initialize().")
                        if (isFinishedLoadResource) {
                            break
                        }
                        delay(delayTime)
                    }
                }
            } finally {
                callback.invoke()
            }
        }
    }

    companion object {
        /**
         * This is the last fallback in getLocalizedStringValue and the last candidate when the
         * display language is replaced.
         */
        const val DEFAULT_LANGUAGE_CODE = "en"
        /**
         * The first source loaded by initialize.
         */
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        /**
         * The asset source, loaded second.
         */
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
        /**
         * The user file, loaded last.
         */
        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
    }

    /* Override from LaunchingListener Begin */
    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        // If fromException returns null, no language settings change.
        LanguageByLaunching.fromException(gbException)?.apply {
            updateLanguageSettingsByLaunching(defaultLanguage, deviceLanguage)
        }
    }

    /**
     * Passes both launching codes, which may be null, to the shared update method.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching)
    }
    /* Override from LaunchingListener End */

    private fun updateLanguageSettingsByLaunching(defaultLanguageCodeFromLaunching: String?, deviceLanguageCodeFromLaunching: String?) {

        // A null or empty value leaves the previous default code in place, and the problem is
        // logged and reported.
        if (defaultLanguageCodeFromLaunching.isNullOrEmpty()) {
            Logger.w("GamebaseLanguage", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
            logReport("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Default language code is updated to '${defaultLanguageCodeFromLaunching}' from '${this.defaultLanguageCodeFromLaunching}'.")
            this.defaultLanguageCodeFromLaunching = defaultLanguageCodeFromLaunching
        }

        // A null or blank value leaves the previous device code in place, and the problem is
        // logged and reported.
        if (deviceLanguageCodeFromLaunching.isNullOrBlank()) {
            Logger.w("GamebaseLanguage", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
            logReport("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Device language code is updated to '${deviceLanguageCodeFromLaunching}' from '${this.deviceLanguageCodeFromLaunching}'.")
            this.deviceLanguageCodeFromLaunching = deviceLanguageCodeFromLaunching
        }

        // Runs only when the last display code assigned was missing from the container.
        if (needUpdateDisplayLanguageByLaunching) {
            // Candidates are tried in order: device, then default, then "en". For example, if
            // display is "ko", "ko" is missing and device "ja" exists, the display becomes "ja".
            // The setter then clears the flag. If no candidate exists, the display code and the
            // flag stay unchanged.
            val candidates = listOf(this.deviceLanguageCodeFromLaunching, this.defaultLanguageCodeFromLaunching, DEFAULT_LANGUAGE_CODE)
            for (candidate in candidates) {
                if (gamebaseLocalizedStringContainer.hasLanguage(candidate)) {
                    Logger.v("GamebaseLanguage", "Display language code is updated to '${candidate}' from '${displayLanguageCode}'.")
                    displayLanguageCode = candidate
                    break
                }
            }
        }
    }
}

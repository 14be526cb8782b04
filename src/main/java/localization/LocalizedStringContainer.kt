/*
 * Builds a fixed map from lowercase language code to LocalizedString out of a JSON string, a
 * nested map, or a list of other containers. Every non-empty constructor passes each language
 * through mergeLanguage, so codes differing only in case become one entry and later values
 * overwrite earlier ones for the same key. Lookups lowercase their argument with Locale.ROOT so
 * they match the stored keys.
 */
package localization


import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import app.util.AppUtils

import java.util.Locale

class LocalizedStringContainer : LocalizedStrings {

    companion object

    private val languageStrings: Map<String, LocalizedString>

    constructor() {
        languageStrings = mapOf()
    }

    constructor(rawString: String) {
        val resourceFileMap = try {
            // Any exception while parsing or casting is caught below and leaves the container with
            // no languages.
            JsonUtil.fromJson(rawString, MutableMap::class.java) as MutableMap<String, MutableMap<String, String>>
        } catch (e: Exception) {
            Logger.e(
                    "GamebaseLocalizedStringContainer",
                    "Could not load resource file. This file does not exist or has invalid format."
            )
            mapOf()
        }
        languageStrings = normalizeLanguages(resourceFileMap)
    }

    constructor(localizedKeyValueMap: Map<String, MutableMap<String, String>>) {
        languageStrings = normalizeLanguages(localizedKeyValueMap)
    }

    /**
     * Containers merge in list order, so later ones win: [{en:{a:"1"}}, {en:{a:"2",b:"3"}}] gives
     * en = {a:"2", b:"3"}.
     */
    constructor(containers: List<LocalizedStringContainer>) {
        val languageMap = mutableMapOf<String, LocalizedString>()

        containers.forEach { localizedStrings ->
            localizedStrings.getLanguages().forEach { item ->
                val (languageCode, localizedString) = item
                mergeLanguage(languageMap, languageCode, localizedString.getKeyValueMap())
            }
        }

        languageStrings = languageMap
    }

    /**
     * Keys "EN" and "en" both land in "en"; which one's values win depends on the input map's
     * iteration order.
     */
    private fun normalizeLanguages(languages: Map<String, Map<String, String>>): Map<String, LocalizedString> {
        val languageMap = mutableMapOf<String, LocalizedString>()

        languages.forEach { item ->
            mergeLanguage(languageMap, item.key.lowercase(Locale.ROOT), item.value)
        }

        return languageMap
    }

    private fun mergeLanguage(
            languageMap: MutableMap<String, LocalizedString>,
            languageCode: String,
            keyValueMap: Map<String, String>
    ) {
        val languageCodeLowerCase = languageCode.lowercase(Locale.ROOT)
        // Finds any entry already merged under this code by an earlier call.
        val existingLanguageMap = AppUtils.getOrDefault(languageMap, languageCodeLowerCase, null)
        // Copies the earlier map so the existing LocalizedString is not changed; with no earlier
        // entry, merging starts empty.
        val mergedLanguageMap = existingLanguageMap?.getKeyValueMap()?.toMutableMap() ?: mutableMapOf()
        mergedLanguageMap.putAll(keyValueMap)
        // The rebuilt LocalizedString gets the constructor's default value, so any custom default
        // on a merged-in entry is dropped.
        languageMap[languageCodeLowerCase] = LocalizedString(languageCodeLowerCase, mergedLanguageMap)
    }

    override fun getLanguageCodes(): List<String> {
        return getLanguages().keys.toList()
    }

    /**
     * Neither this nor getOrCreateLanguage adds to the map; an unknown code gives a detached empty
     * LocalizedString whose lookups all return the default.
     */
    override fun getLanguage(languageCode: String): LocalizedString {
        return getOrCreateLanguage(languageCode.lowercase(Locale.ROOT))
    }

    override fun getOrCreateLanguage(languageCode: String): LocalizedString {
        return getLanguages()[languageCode.lowercase(Locale.ROOT)]
            ?: LocalizedString(languageCode.lowercase(Locale.ROOT), mutableMapOf())
    }

    /**
     * Use this to tell a real language from the empty one getLanguage returns for unknown codes.
     */
    fun hasLanguage(languageCode: String): Boolean {
        return getLanguages()[languageCode.lowercase(Locale.ROOT)] != null
    }

    override fun getLanguages(): Map<String, LocalizedString> {
        return languageStrings
    }

    /**
     * Example: en = {hi:"Hello"}, ko = {} gives {en:"Hello"}; a language whose text equals the
     * default is omitted too.
     */
    override fun getValuesForKey(localizedStringKey: String): Map<String, String> {
        val localizedStrings = mutableMapOf<String, String>()

        getLanguages().forEach { (languageCode, languageData) ->
            if (languageData.getLocalizedValue(localizedStringKey) != languageData.getDefaultValue()) {
                localizedStrings[languageCode] = languageData.getLocalizedValue(localizedStringKey)
            }
        }

        return localizedStrings
    }
}

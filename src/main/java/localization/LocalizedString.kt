/*
 * Wraps one language's key-to-text map and answers lookups, falling back to a default text for
 * absent keys.
 */
package localization



class LocalizedString(
        private val languageCode: String,
        private val keyValueMap: Map<String, String>,
        private val defaultLocalizedStringValue: String = LocalizedConstants.DEFAULT_VALUE
) : LocalizedStringItem {

    override fun getKeys(): List<String> {
        return keyValueMap.keys.toList()
    }

    fun getDefaultValue(): String {
        return defaultLocalizedStringValue
    }

    fun getKeyValueMap(): Map<String, String> {
        return keyValueMap
    }

    fun getLanguageCode(): String {
        return languageCode
    }

    /**
     * A key whose stored text equals the default cannot be told apart from a missing key;
     * getValuesForKey in LocalizedStringContainer relies on this comparison.
     */
    override fun getLocalizedValue(localizedStringKey: String): String {
        return keyValueMap[localizedStringKey] ?: defaultLocalizedStringValue
    }
}

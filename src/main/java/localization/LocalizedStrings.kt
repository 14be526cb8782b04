package localization

/**
 * Localized strings of every language, keyed by lower-case language code.
 */
interface LocalizedStrings {
    /**
     * Lower-case codes, the same as the keys of getLanguages.
     */
    fun getLanguageCodes(): List<String>

    fun getLanguage(languageCode: String): LocalizedStringItem

    fun getOrCreateLanguage(languageCode: String): LocalizedStringItem

    fun getLanguages(): Map<String, LocalizedStringItem>

    fun getValuesForKey(localizedStringKey: String): Map<String, String>
}

/**
 * The strings of one language.
 */
interface LocalizedStringItem {
    fun getKeys(): List<String>

    fun getLocalizedValue(localizedStringKey: String): String
}

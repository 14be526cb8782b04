package app.display

import java.net.URI

/**
 * Appends [params] to this URL, starting the query with '?' when the URL has none yet.
 */
fun String.appendQuery(params: String?): String {
    val p = when {
        params.isNullOrEmpty() -> ""
        // Drops one leading '&' so toQueryString output can be appended directly.
        params.startsWith("&") -> params.substring(1)
        else -> params
    }
    val noQuery = try {
        URI(this).query.isNullOrEmpty()
    } catch (e: Exception) {
        // An unparsable URI falls back to checking for a literal '?'.
        !contains("?")
    }
    return if (p.isEmpty()) this else if (noQuery) "$this?$p" else "$this&$p"
}

fun toQueryString(paramsMap: Map<String, String>?): String {
    if (paramsMap.isNullOrEmpty()) return ""
    // Keys and values are not encoded, and the result starts with '&', e.g. "&a=1&b=2".
    return paramsMap.map { "&${it.key}=${it.value}" }.reduce { acc, s -> "$acc$s" }
}

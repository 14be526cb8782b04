package com.pridalio.android.gamebase.webview

import android.net.Uri

/**
 * A URL as the notice views compare it: scheme, host and the map of query parameters (order and
 * encoding aside), so "gamebase://solvalix?id=1&action=click" less its "id" equals
 * "gamebase://solvalix?action=click".
 */
class CustomUri(url: String) {
    val scheme: String?
    val host: String?
    val queryParameters: MutableMap<String, String?> = LinkedHashMap()

    init {
        val uri = Uri.parse(url)
        scheme = uri.scheme?.lowercase()
        host = uri.host?.lowercase()
        // Opaque URIs such as "mailto:a" have no query map, so only scheme and host count.
        if (uri.isHierarchical) {
            // Values are decoded, and a repeated key keeps its first value.
            uri.queryParameterNames.forEach { queryParameters[it] = uri.getQueryParameter(it) }
        }
    }

    override fun equals(other: Any?): Boolean =
        other is CustomUri && scheme == other.scheme && host == other.host && queryParameters == other.queryParameters

    /**
     * Built from the same three parts as equals, so equal URIs hash alike.
     */
    override fun hashCode(): Int = listOf(scheme, host, queryParameters).hashCode()

    override fun toString(): String = "$scheme://$host?$queryParameters"
}

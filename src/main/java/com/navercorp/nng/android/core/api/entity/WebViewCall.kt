/*
 * Holds a URL and its optional request headers for a web view call.
 */
package com.navercorp.nng.android.core.api.entity

import androidx.annotation.Keep

@Keep
data class WebViewCall(
    val url: String,
    var headerMap: Map<String, String>?,
)

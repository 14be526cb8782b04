package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.util.runOnUiThread
import analytics.ContactUrlParams
import app.display.appendQuery
import app.display.toQueryString
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Builds the contact page URL and hands it to the callback.
 *
 * @param configuration contact configuration
 * @param additionalParams additional query parameters
 * @param csUrl base URL of the contact page
 * @param callback receives the built URL
 */
internal class GamebaseContactRequestContactURLInternalClosure(
    private val csType: String?,
    private val configuration: ContactConfiguration,
    private val additionalParams: Map<String, String>,
    private val csUrl: String,
    private val callback: GamebaseDataCallback<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Default parameters go in first, so the caller's additionalParams and the configuration's
        // parameters can overwrite entries with the same key.
        val params = ContactUrlParams.buildQueryParams(csType, GamebaseSystemInfo.getInstance(), configuration)
        params.putAll(additionalParams)

        // Entries with a null or empty key are dropped, and a null value becomes an empty string,
        // so every remaining pair can be encoded.
        val additionalParameters = configuration.additionalParameters
            .filterKeys { !it.isNullOrEmpty() }
            .mapValues { it.value?.takeIf { str -> !str.isNullOrEmpty() } ?: "" }

        params += additionalParameters.map { (key, value) ->
            ContactUrlParams.encodeParam(key) to ContactUrlParams.encodeParam(value)
        }

        // The user name is only added when it is set.
        configuration.userName?.let {
            // Set last, so a userName from the configuration overrides any "userName" passed in
            // additionalParams.
            params["userName"] = ContactUrlParams.encodeParam(it)
        }

        val query = toQueryString(params)
        val url = csUrl.appendQuery(query)
        Logger.d("GamebaseContact", "CS URL : $url")
        // An over-long URL is only reported; the callback still receives it unchanged.
        if (url.length > 7446) {
            val data = JSONObject()
                .put("URL", url)
                .put("length", url.length)
            logReport(
                "GamebaseContact.requestContactURLInternal",
                "Request URL is too long.",
                null,
                data
            )
        }
        // The callback always runs on the UI thread, whatever dispatcher this closure was invoked
        // on.
        runOnUiThread(block = GamebaseContactRequestContactURLInternalClosure1x5(callback, url))
    }
}

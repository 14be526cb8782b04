/*
 * Suspend lambda that parses stored terms JSON text and sends it through
 * GamebaseTerms.requestUpdateTerms, along with the current terms sequence and the token's user ID.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.auth.data.AuthToken

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

internal class GamebaseTermsOnAuthTokenUpdateClosure1x1(
    private val termsJson: String,
    private val terms: GamebaseTerms,
    private val authToken: AuthToken
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Malformed JSON makes JSONObject throw before any request is sent.
        val convertTidyJson = JSONObject(termsJson)

        // A null sequence goes out as -1.
        terms.requestUpdateTerms(terms.mWebSocket, terms.termsSeq.get() ?: -1, authToken.userId, convertTidyJson)
    }
}

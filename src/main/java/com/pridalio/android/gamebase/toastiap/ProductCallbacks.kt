/*
 * Turns the gateway's replies to product requests into resumed coroutines. Each callback receives
 * onResponse and runs it through resultOf to get either the result text or an error. It then
 * parses the text and resumes its continuation once on every path. ProductCallback and
 * ProductsByIdCallback resume with a TermsOutcome, and ProductListCallback resumes with a pair of
 * list and error.
 */
package com.pridalio.android.gamebase.toastiap

import app.util.TermsOutcome
import app.validation.ErrorCheck
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProductListResponse
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProductResponse
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import gamebase.websocket.WebSocketRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import transport.RequestInfo

/**
 * The domain of every error built in this file, including the response errors from resultOf.
 */
private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

/**
 * The gateway's answer to a product request: the transport error, a missing response or the
 * server's failure becomes the error; else the response's "result" text.
 */
private fun resultOf(request: WebSocketRequest, response: ApiResponse?, e: GamebaseException?): Pair<String?, GamebaseException?> {
    // Logged at verbose level before any check, so failed responses are logged too.
    Logger.v("GamebaseToastIap", "${request.path} response : $response")
    return when {
        // The transport error is checked first, so it wins even when a response also arrived.
        ErrorCheck.isError(e) -> null to e
        // No response and no error still fails, with the shared null-response error.
        response == null -> null to webSocketNullResponseError
        !response.isSuccessful -> null to response.toGamebaseException(DOMAIN, request.path)
        else -> response.result to null
    }
}

/** Resumes with the one product of a Gamebase product id (error 4006 when the server has none). */
internal class ProductCallback(
    private val productId: String,
    private val continuation: Continuation<TermsOutcome<GamebaseException, GamebaseProduct>>,
    private val request: WebSocketRequest
) : ResponseCallback {
    override fun onResponse(requestInfo: RequestInfo?, response: ApiResponse?, e: GamebaseException?) {
        val (result, error) = resultOf(request, response, e)
        // Parsed before the branches below, but only used when error is null, since the error
        // branch comes first.
        val product = GamebaseProductResponse.from(result)?.product
        continuation.resume(
            when {
                error != null -> TermsOutcome.failure(error)
                // A successful answer without a product fails. For productId "gold" the error is
                // 4006 with "with gamebaseProductId 'gold'." appended.
                product == null -> TermsOutcome.failure(
                    com.pridalio.android.gamebase.base.GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 4006, "with gamebaseProductId '$productId'."
                    )
                )
                else -> TermsOutcome.success(product)
            }
        )
    }
}

/** Resumes with the products mapped to one store item id (possibly none). */
internal class ProductsByIdCallback(
    private val marketItemId: String?,
    private val continuation: Continuation<TermsOutcome<GamebaseException, List<GamebaseProduct>>>,
    private val request: WebSocketRequest
) : ResponseCallback {
    override fun onResponse(requestInfo: RequestInfo?, response: ApiResponse?, e: GamebaseException?) {
        val (result, error) = resultOf(request, response, e)
        // An answer that parses to no list succeeds with an empty list instead of failing.
        continuation.resume(
            if (error != null) TermsOutcome.failure(error)
            else TermsOutcome.success(GamebaseProductListResponse.from(result)?.products ?: emptyList())
        )
    }
}

/** Resumes with the store's products: the valid ones, and with ALL the invalid ones too. */
internal class ProductListCallback(
    private val requestItemType: RequestItemType,
    private val continuation: Continuation<Pair<List<GamebaseProduct>?, GamebaseException?>>,
    private val request: WebSocketRequest
) : ResponseCallback {
    override fun onResponse(requestInfo: RequestInfo?, response: ApiResponse?, e: GamebaseException?) {
        val (result, error) = resultOf(request, response, e)
        if (error != null) {
            continuation.resume(null to error)
            // Returning here keeps the continuation from being resumed twice, which Kotlin rejects
            // with IllegalStateException.
            return
        }
        val list = GamebaseProductListResponse.from(result)
        val products = when (requestItemType) {
            RequestItemType.ONLY_VALID -> list?.products.orEmpty()
            // Valid products come first, and a missing part counts as empty. With 3 valid and 1
            // invalid, ALL gives 4 products and ONLY_VALID gives 3.
            RequestItemType.ALL -> list?.products.orEmpty() + list?.invalidProducts.orEmpty()
        }
        continuation.resume(products to null)
    }
}

package com.navercorp.nng.android.core.api.entity

/**
 * The jackpot collector's answer: code 1 done, 2 retry, anything else dropped.
 */
data class JackpotResponse(val code: Int, val message: String?)

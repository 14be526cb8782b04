package com.navercorp.nng.android.sdk.api.entity.error

/** Error body of the community API for HTTP 400..500. */
data class ErrorResponse(val errorCode: Int, val errorMessage: String?)

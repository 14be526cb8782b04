package com.navercorp.nid.oauth

/**
 * Receives the failure outcomes of an OAuth flow: general errors, user cancellation and HTTP
 * errors each arrive through their own method.
 */
interface OAuthCallback {

    /**
     * This method is called when an error occurs.
     *
     * @param errorCode  error code
     * @param message error message
     */
    fun onError(errorCode: Int, message: String)

    /**
     * This method is called when canceled
     */
    fun onCancel()

    /**
     * This method is called when an HTTP error occurs during Oauth
     *
     * @param httpStatus  http status code
     * @param message  error message
     */
    fun onHttpError(httpStatus: Int, message: String)
}

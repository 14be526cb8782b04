/*
 * Holds constant string keys for title styling, URL, callback URL and authentication values.
 */
package app.web

object WebKeys {
    const val TITLE = "title"
    const val TITLE_BG_COLOR = "titleBgColor"
    const val TITLE_TEXT_COLOR = "titleTextColor"
    const val URL = "url"

    const val SERVICE_CALLBACK_URL = "serviceCallbackUrl"

    const val AUTH_SESSION = "authSession"

    const val ACCESS_TOKEN = "accessToken"
    const val AUTH_CODE = "authCode"

    /**
     * Key under which an error is carried as a JSON string.
     */
    const val ERROR_JSON_STRING = "errorJsonString"
    const val LOGIN_URL = "loginUrl"
}

/*
 * Runs the base error handling first, then the supplied failure action.
 */
package app.feed.list

class ErrorCallback(private val onFailure: () -> Unit) : app.error.ErrorCallback() {
    override fun onError(restCode: Int, code: Int, errorMessage: String) {
        super.onError(restCode, code, errorMessage)
        onFailure()
    }
}

/*
 * An ErrorCallback whose onError only passes its arguments on to the parent handling and adds
 * nothing of its own.
 */
package app.write

import app.error.ErrorCallback

class WriteErrorListener : ErrorCallback() {

    override fun onError(code: Int, subCode: Int, errorMessage: String) {
        super.onError(code, subCode, errorMessage)
    }
}

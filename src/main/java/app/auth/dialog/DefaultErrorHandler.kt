/*
 * Adds nothing to ErrorCallback, so errors get exactly the inherited handling.
 */
package app.auth.dialog

import app.error.ErrorCallback

class DefaultErrorHandler : ErrorCallback() {
}

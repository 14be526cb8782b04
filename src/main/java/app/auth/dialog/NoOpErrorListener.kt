/*
 * An ErrorCallback that adds no behaviour of its own.
 */
package app.auth.dialog

import app.error.ErrorCallback

internal class NoOpErrorListener : ErrorCallback()

/*
 * An API callback for results without a body, with no behaviour of its own.
 */
package app.auth.dialog

import api2.DefaultApiCallback

internal class VoidResultCallback : DefaultApiCallback<Void>()

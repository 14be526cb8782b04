/*
 * Plain Exception with a message; the one-argument constructor passes a null cause.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

class GbIapServiceNotInitException : Exception {
	constructor(message: String, cause: Throwable?) : super(message, cause)

	constructor(message: String) : this(message, null)
}

/*
 * Builds ErrorInfo values for in-app purchase failures: code -2 for unsupported cases, code 5 for
 * purchase errors.
 */
package gamebase.iap

import iap.purchase.ErrorInfo

const val NOT_SUPPORTED_MODULE_MESSAGE = "Not supported module"
fun createNotSupportedModuleError(): ErrorInfo =  ErrorInfo(-2, NOT_SUPPORTED_MODULE_MESSAGE, null)
fun createPurchaseError(message: String): ErrorInfo =  ErrorInfo(5, message, null)
fun createNotSupportedError(message: String): ErrorInfo =  ErrorInfo(-2, message, null)

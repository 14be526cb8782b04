/*
 * Single-method callback that receives a status code, an optional message, a JSON body and an
 * exception; being a fun interface, it can be given as a lambda.
 */
package sdk.callback

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

fun interface JsonCallback : BaseCallback {
    fun onJsonResult(
        status: Int,
        message: String?,
        body: JSONObject?,
        exception: GamebaseException?,
    )
}

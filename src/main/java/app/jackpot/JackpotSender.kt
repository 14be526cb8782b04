/*
 * Sends jackpot log parameters one at a time or as a batch, reporting each outcome through
 * separate success and error callbacks.
 */
package app.jackpot

import android.content.Context
import com.navercorp.nng.android.core.api.entity.JackpotResponse

interface JackpotSender {
    val context: Context

    fun commonParams(): Map<String, Any>

    fun send(params: Map<String, Any>, success: (JackpotResponse) -> Unit, error: (Throwable) -> Unit)

    fun sendBatch(payloads: List<Map<String, Any>>, success: (JackpotResponse) -> Unit, error: (Throwable) -> Unit)
}

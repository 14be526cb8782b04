/*
 * Sends log events to a remote endpoint through services built by ApiClientFactory, acting as a
 * JackpotSender. Each request body pairs a header map from commonParams with the caller's values,
 * and getPathPrefix picks the path prefix from the API mode. send posts one entry to both
 * JackpotService and LogService, while sendBatch posts a list to JackpotService only. Outcomes
 * reach the caller only through onSuccess and onError, and each call is enqueued with the stored
 * context.
 */
package game.sdk.core.base.impl.jackpot

import app.config.ApiConfig
import game.sdk.core.base.impl.session.SdkState
import android.content.Context
import android.os.Build
import api.ApiClientFactory
import api2.DefaultApiCallback
import app.util2.CountryDetector
import app.util2.DeviceId
import com.navercorp.nng.android.core.api.entity.JackpotBody
import com.navercorp.nng.android.core.api.entity.JackpotResponse
import app.log2.Logger2
import app.jackpot.JackpotSender
import remote.JackpotService
import service.LogService
import storage.SettingsStore as PrefStore

class JackpotLogSender(override val context: Context) :
  JackpotSender {
  private val logger = Logger2.factory.create("JackpotLogSender")

  // path prefix chosen by the ordinal of the configured API mode
  fun getPathPrefix(): String =
    when (ApiConfig.apiMode.ordinal) {
      // Ordinals 0 and 1 share the bare path. For example, ordinal 2 gives "/stage" and ordinal 3
      // or 4 gives "/test". Any ordinal past 4 throws.
      0, 1 -> ""
      2 -> "/stage"
      3, 4 -> "/test"
      else -> throw NoWhenBranchMatchedException()
    }

  override fun commonParams(): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    // Any failure here, such as the Long cast below, is logged. The map is then returned with only
    // the keys set before the failure.
    try {
      map["service_id"] = "nng"
      val prefStore = PrefStore()
      // A stored 0 counts as no user and becomes "__UNKNOWN__", while a stored 12345 is sent as
      // "12345".
      map["user_key"] = (prefStore.get(prefStore.userKey, 0L) as Long).takeIf { it != 0L }?.toString()
        ?: "__UNKNOWN__"
      map["product"] = "sdk"
      map["os_name"] = "android"
      map["os_ver"] = Build.VERSION.RELEASE
      map["app_ver"] = "1.3.3"
      // A null country code is sent as an empty string rather than leaving the key out.
      map["country"] = CountryDetector.getCountryCode(SdkState.accessor.appContext) ?: ""
      map["language"] = SdkState.accessor.appContext.resources.configuration.locale.language
      map["device_id"] = DeviceId.getInstance().deviceId
      map["device_model"] = "${Build.MANUFACTURER} ${Build.MODEL}"
    } catch (e: Exception) {
      logger.logError(e)
    }

    return map
  }

  override fun sendBatch(
    logs: List<Map<String, Any>>,
    onSuccess: (JackpotResponse) -> Unit,
    onError: (Throwable) -> Unit
  ) {
    // commonParams is rebuilt on every call, so header values are read fresh for each batch.
    ApiClientFactory.instance
      .createService(JackpotService)
      .send(getPathPrefix(), JackpotBody(commonParams(), logs))
      .enqueue(context, object : DefaultApiCallback<JackpotResponse>() {
        override fun onComplete(response: JackpotResponse) {
          onSuccess(response)
        }
      }, onError)
  }

  override fun send(
    values: Map<String, Any>,
    onSuccess: (JackpotResponse) -> Unit,
    onError: (Throwable) -> Unit
  ) {
    val jackpotService = ApiClientFactory.instance
      .createService(JackpotService)
    val body = JackpotBody(commonParams(), values)
    jackpotService
      .send(getPathPrefix(), body)
      .enqueue(context, object : DefaultApiCallback<JackpotResponse>() {
        override fun onComplete(response: JackpotResponse) {
          onSuccess(response)
        }
      }, onError)
    // The same body also goes to LogService. Its result and any error are discarded and never
    // reach onSuccess or onError.
    ApiClientFactory.instance
      .createService(LogService)
      .send(body)
      .enqueue(context, object : DefaultApiCallback<Void>() {
        override fun onComplete(response: Void) {
        }
      }, { })
  }
}

/*
 * Scans a banner response for groups of the second banner type. From the first item of such a
 * group, it builds a lounge web-view URL from the NNG service id and that item's feed id. The URL
 * goes to onUrlReady only if one was built.
 */
package app.auth.dialog

import api.ApiClientFactory
import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import service.ApiConfigProvider

class BannerResponseHandler(
   private val onUrlReady: (String) -> Unit
) : DefaultApiCallback<BannerResponse>() {

   override fun onComplete(response: BannerResponse) {
      var capturedUrl: String? = null
      if (response.bannerGroups.isNotEmpty()) {
         for (group in response.bannerGroups) {
            when (group.bannerType.ordinal) {
               // second TypeBanner constant
               1 -> {
                  // Groups of the matching type that have no items are skipped.
                  if (group.bannerItems.isNotEmpty()) {
                     val feedId = group.bannerItems[0].feedId
                     val sdkState = SdkState.accessor
                     val tokenRepo = sdkState.store
                     sdkState.store
                     val loungeId = tokenRepo.getServiceInfo(ServiceType.NNG).id
                     // Each matching group overwrites this value, so the last such group decides
                     // the URL.
                     capturedUrl = ApiClientFactory.instance
                        .createService(ApiConfigProvider.KEY)
                        .openWebView(loungeId, feedId).url
                  }
               }
            }
         }
      }
      capturedUrl?.let(onUrlReady)
   }
}

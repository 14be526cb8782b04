/*
 * Holds one banner's display and landing fields, and resolves the raw landing text to a
 * TypeLanding each time it is read.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerItem(
    val title: String?,
    val imageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    @SerializedName("landingType") private val _landingType: String?,
    val feedId: Long,
    val url: String?,
    val quickMenuId: Int?,
    val boardId: Int?,
    val aosScheme: String?,
    val iosScheme: String?
) {
    // 기본값 FEED
    val landingType: BannerGroup.TypeLanding
        get() = BannerGroup.TypeLanding.values().firstOrNull {
            // The name match ignores case, so "scheme" gives SCHEME, while null or unknown text
            // matches no entry.
            it.name.equals(_landingType, ignoreCase = true)
        } ?: BannerGroup.TypeLanding.FEED
}

/*
 * Models one banner group decoded from JSON. It keeps the raw type text and a possibly absent item
 * list, and its getters turn these into a TypeBanner and a list that is never null.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerGroup(
    @SerializedName("bannerType") val _bannerType: String?,
    @SerializedName("list") private val _bannerItems: List<BannerItem>?
) {
    @Suppress("unused")
    enum class TypeBanner(private val code: Int) {
        // 단일 실사
        IMAGE_SINGLE(1),
        // 단일 텍스트
        NOTICE_SINGLE(2),
        // 좌우 og(main)
        IMAGE_DUAL_MAIN(11),
        // 좌우 종(sub)
        IMAGE_DUAL_SUB(12),
        // 리스트
        IMAGE_LIST(21)
    }

    // 기본값 FEED
    @Suppress("EnumEntryName")
    enum class TypeLanding {
        FEED, // 피드
        MENU, // 퀵메뉴
        SCHEME, // 스킴
    }

    // 기본값 IMAGE_SINGLE
    val bannerType: TypeBanner
        get() = TypeBanner.values().firstOrNull {
            // Matches on the enum name ignoring case, not on the code, so "image_list" gives
            // IMAGE_LIST, while "21" or null matches nothing.
            it.name.equals(_bannerType, ignoreCase = true)
        } ?: TypeBanner.IMAGE_SINGLE

    /**
     * An absent list reads as an empty list.
     */
    val bannerItems: List<BannerItem> get() = _bannerItems ?: emptyList()
}

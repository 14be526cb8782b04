/*
 * Describes a banner response as a layout, a template and banner groups, each resolved from raw
 * fields by getters with fallbacks. The nested deserializer builds it from a payload with a
 * numeric layout code and optional "mains" and "banners" item arrays. The code picks the layout
 * and template, and the template decides which array becomes which BannerGroup type. The chosen
 * enum names are stored as strings so the getters resolve them back.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import app.json.GsonProvider
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

@Keep
data class BannerResponse(
    @SerializedName("layoutType") val _layoutType: String?,
    @SerializedName("templateType") val _templateType: String?,
    @SerializedName("banners") private var _bannerGroups: List<BannerGroup>?
) {
    @Suppress("unused")
    enum class TypeLayout(private val code: Int, val jackpotStr: String) {
        LANDSCAPE(0, "landscape"),
        PORTRAIT(1, "portrait")
    }

    @Suppress("unused")
    enum class TypeTemplate(private val code: Int, val jackpotStr: String) {
        SINGLE(0, "SINGLE"),
        DUAL(1, "DUAL"),
        LIST(2, "LIST")
    }

    // 기본값 LANDSCAPE
    val layoutType: TypeLayout
        get() = TypeLayout.values().firstOrNull {
            // Matching is by name ignoring case, so the code and jackpotStr values take no part.
            it.name.equals(_layoutType, ignoreCase = true)
        } ?: TypeLayout.LANDSCAPE

    // 기본값 SINGLE
    val templateType: TypeTemplate
        get() = TypeTemplate.values().firstOrNull {
            it.name.equals(_templateType, ignoreCase = true)
        } ?: TypeTemplate.SINGLE

    /**
     * Null groups are replaced by an empty list, which is written back into _bannerGroups under a
     * lock on this instance, so later reads return that stored list.
     */
    val bannerGroups: List<BannerGroup>
        get() = _bannerGroups ?: synchronized(this) {
            emptyList<BannerGroup>().also {
                _bannerGroups = it
            }
        }

    class BannerResponseCafeDeserializer : JsonDeserializer<BannerResponse> {
        override fun deserialize(
            json: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ) = with(json!!.asJsonObject) {
            // Requires json to be a non-null JSON object with a numeric "layout" member.
            val layout = get("layout").asInt
            val banners = mutableListOf<BannerGroup>()
            // An absent or JSON-null array leaves this list null rather than empty, so no group is
            // built from it later.
            val mains = if (has("mains") && !get("mains").isJsonNull) {
                GsonProvider.bannerGson.fromJson<List<BannerItem>?>(
                    get("mains"), object : TypeToken<List<BannerItem>>() {}.type
                )
            } else {
                null
            }
            val rect = if (has("banners") && !get("banners").isJsonNull) {
                GsonProvider.bannerGson.fromJson<List<BannerItem>?>(
                    get("banners"), object : TypeToken<List<BannerItem>>() {}.type
                )
            } else {
                null
            }

            // For example, 102 gives PORTRAIT with DUAL, while any unlisted code such as 5 gives
            // LANDSCAPE with SINGLE, the same as 1.
            val (layoutType, templateType) = when (layout) {
                1 -> BannerResponse.TypeLayout.LANDSCAPE to BannerResponse.TypeTemplate.SINGLE
                2 -> BannerResponse.TypeLayout.LANDSCAPE to BannerResponse.TypeTemplate.DUAL
                101 -> BannerResponse.TypeLayout.PORTRAIT to BannerResponse.TypeTemplate.SINGLE
                102 -> BannerResponse.TypeLayout.PORTRAIT to BannerResponse.TypeTemplate.DUAL
                103 -> BannerResponse.TypeLayout.PORTRAIT to BannerResponse.TypeTemplate.LIST
                else -> BannerResponse.TypeLayout.LANDSCAPE to BannerResponse.TypeTemplate.SINGLE
            }

            // SINGLE reads only mains and LIST reads only the "banners" array. DUAL adds the main
            // group before the sub group. A null list drops its group, so banners may end up
            // empty.
            when (templateType) {
                BannerResponse.TypeTemplate.SINGLE -> {
                    mains?.let {
                        banners.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_SINGLE.name, it))
                    }
                }
                BannerResponse.TypeTemplate.DUAL -> {
                    mains?.let {
                        banners.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_DUAL_MAIN.name, it))
                    }
                    rect?.let {
                        banners.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_DUAL_SUB.name, it))
                    }
                }
                BannerResponse.TypeTemplate.LIST -> {
                    rect?.let {
                        banners.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_LIST.name, it))
                    }
                }
            }

            // Passing the enum names lets layoutType and templateType resolve back to the same
            // entries.
            BannerResponse(layoutType.name, templateType.name, banners)
        }
    }
}

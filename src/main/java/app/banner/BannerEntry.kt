/*
 * Pairs one banner item with the adapter item type used to display it.
 */
package app.banner

import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import app.feed.list.BannerAdapter

class BannerEntry(val type: BannerAdapter.ItemType, val item: BannerItem)

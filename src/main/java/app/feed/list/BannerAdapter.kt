/*
 * Supplies a RecyclerView with banner rows, stored as header entries followed by content entries,
 * and builds their views according to the layout type fixed at construction. Each entry's ItemType
 * ordinal becomes its view type. onCreateViewHolder maps that value back to pick a square or wide
 * aspect-ratio image holder, while the PAGE layout always gets a full-size image holder. The
 * companion functions act on a clicked BannerItem: handleClick routes it by landing type,
 * trackClick sends an analytics event for it, and indexOfItem computes a position for it.
 */
package app.feed.list

import app.auth.dialog.AppState
import app.auth.dialog.ShowDialogAction2 as BoardCall
import app.auth.dialog.CreatePostAction as WebViewCall
import app.auth.dialog.ShowShareAction as WebViewCallback
import game.sdk.core.base.impl.session.type.ServiceType
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import app.banner.BannerEntry
import app.banner.BannerImageViewHolder
import app.banner.BannerItemViewHolder
import app.banner.BannerViewHolder
import widget.BannerImageView as ItemImageView
import community.CommunityBoardRepository
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeLanding as LandingType
import com.navercorp.nng.android.sdk.ui.custom.AspectRatioFrameLayout
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import analytics.Analytics

class BannerAdapter(private var layoutType: LayoutType) : RecyclerView.Adapter<BannerViewHolder>() {
    var response: BannerResponse? = null

    /**
     * Entries shown before all content entries; getItem maps the first headerList.size positions
     * here.
     */
    val headerList = arrayListOf<BannerEntry>()
    /**
     * Filled only through addItems.
     */
    private val contentList = arrayListOf<BannerEntry>()

    /**
     * A position at or past itemCount yields -1 instead of reading a list.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < itemCount) {
            return getItem(position).type.ordinal
        }
        return -1
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * In the BANNER layout, an unknown view type such as -1 falls back to LIST. The PAGE layout
     * ignores the view type entirely.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return when (layoutType) {
            LayoutType.BANNER -> {
                val type =
                    ItemType.values().firstOrNull { it.ordinal == viewType } ?: ItemType.LIST
                when (type) {
                    ItemType.SQUARE -> createImageHolder(parent, type)
                    ItemType.LIST -> createImageHolder(parent, type)
                }
            }
            LayoutType.PAGE -> createBannerHolder(parent)
        }
    }

    /**
     * Page banners get a center-cropped ItemImageView that fills the parent, wrapped in a holder
     * that keeps a reference to this adapter.
     */
    private fun createBannerHolder(parent: ViewGroup): BannerItemViewHolder {
        val imageView = ItemImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        return BannerItemViewHolder(this, imageView)
    }

    private fun createImageHolder(parent: ViewGroup, type: ItemType): BannerImageViewHolder {
        // list banners use a 280:62 ratio, square banners 1:1
        val layout = AspectRatioFrameLayout(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            aspectType = 0
            horizontalRatio = if (type == ItemType.LIST) {
                280
            } else {
                1
            }
            verticalRatio = if (type == ItemType.LIST) {
                62
            } else {
                1
            }
        }

        // The image fills the aspect-ratio frame and is cropped to it.
        val imageView = ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        layout.addView(imageView)
        // This placeholder-backed view is added after the image, so FrameLayout draws it on top.
        // Only the layout and the image view are handed to the holder.
        val v = FrameLayout(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundResource(res.DrawableIds.placeholder)
        }
        layout.addView(v)

        return BannerImageViewHolder(this, layout, imageView)
    }

    companion object {
        /**
         * Returns false after starting a feed or board screen and true for the scheme case. FEED
         * and MENU require AppState.currentActivity to be set, since !! throws otherwise.
         */
        fun handleClick(clickedItem: BannerItem): Boolean {
            when (clickedItem.landingType) {
                LandingType.FEED -> {
                    val activity = AppState.currentActivity!!
                    val feedId = clickedItem.feedId
                    AppState.currentActivity = activity
                    // opens the clicked feed through a fresh repository
                    val repositoryRef = Ref.ObjectRef<CommunityBoardRepository>()
                    repositoryRef.element = CommunityBoardRepository()
                    // The callback and the call share one ObjectRef, so both work with the same
                    // repository instance.
                    val callback = WebViewCallback(repositoryRef, activity, feedId, false)
                    WebViewCall(repositoryRef, feedId, activity, callback).invoke()
                    return false
                }
                LandingType.MENU -> {
                    val activity = AppState.currentActivity!!
                    // A missing board id becomes 0, and a BoardCall for that id is handed to
                    // RestrictionChecker.runOnMain.
                    val boardId = clickedItem.boardId ?: 0
                    AppState.currentActivity = activity
                    AppState.RestrictionChecker.runOnMain(BoardCall(activity, boardId))
                    return false
                }
                LandingType.SCHEME -> {
                    // Nothing is called when the item has no aosScheme or no callbackListener is
                    // set; otherwise the scheme string goes to onCallInGameMenuCode.
                    clickedItem.aosScheme?.run { AppState.callbackListener?.onCallInGameMenuCode(this) }
                }
            }
            return true
        }

        /**
         * Builds the payload from the NNG service's lounge id, the template type and the banner
         * index. It then adds one landing-specific key before sending HOME_BANNER.
         */
        fun trackClick(clickedItem: BannerItem, bannerIndex: Int, templateType: String) {
            val extras = hashMapOf<String, Any?>()
            extras["lounge_id"] = SdkState.store.getServiceInfo(ServiceType.NNG).loungeId
            extras["template_type"] = templateType
            extras["banner_index"] = bannerIndex

            when (clickedItem.landingType) {
                LandingType.FEED -> {
                    extras["feed_id"] = clickedItem.feedId
                }
                LandingType.MENU -> {
                    // Uses the same default of 0 that handleClick applies to a missing board id.
                    extras["board_id"] = (clickedItem.boardId ?: 0)
                }
                LandingType.SCHEME -> {
                    // The in_game_menu_code key is omitted entirely when aosScheme is null.
                    clickedItem.aosScheme?.run { extras["in_game_menu_code"] = this }
                }
            }

            Analytics.sendEvent(
                AnalyticsEvent.HOME_BANNER,
                extras
            )
        }

        // position of the clicked item within the last banner group
        fun indexOfItem(bannerResponse: BannerResponse, clickedItem: BannerItem): Int {
            // Items are compared with equals, and the count restarts at the start of each group.
            var index = 0
            bannerResponse.bannerGroups.forEach { group ->
                index = 0
                for (item in group.bannerItems) {
                    if (item == clickedItem) break
                    index++
                }
            }
            return index
        }
    }

    /**
     * Each item is wrapped with the given type and appended after the existing content entries.
     */
    fun addItems(type: ItemType, items: List<BannerItem>) {
        items.forEach { item ->
            contentList.add(BannerEntry(type, item))
        }
    }

    /**
     * Counts header and content entries together; for example, 2 headers and 5 items give 7.
     */
    override fun getItemCount(): Int = headerList.size + contentList.size

    /**
     * Declaration order matters because ordinals serve as view types: SQUARE is 0 and LIST is 1.
     */
    enum class ItemType {
        SQUARE,
        LIST;

        companion object
    }

    /**
     * BANNER builds aspect-ratio image holders per item type; PAGE builds full-size
     * BannerItemViewHolders.
     */
    enum class LayoutType {
        BANNER, PAGE
    }

    /**
     * Example: with 2 headers, position 1 returns headerList[1] and position 3 returns
     * contentList[1]. A position beyond both lists throws from the ArrayList.
     */
    fun getItem(position: Int): BannerEntry {
        return if (position < headerList.size) {
            headerList[position]
        } else {
            contentList[position - headerList.size]
        }
    }
}

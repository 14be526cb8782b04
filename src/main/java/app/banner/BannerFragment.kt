/*
 * Fragment that fetches banner groups from the banner service and shows them either in a swipeable
 * pager or in a vertical list. Once the view is created, loadBanners sends the request. On success
 * it keeps the response in recentBannerResponse, passes it to renderBanners and logs a scene-enter
 * event. On failure it shows the error layout, whose retry button hides that layout and calls
 * loadBanners again. The sendSceneEnter flag is cleared in onPause and checked on each log
 * attempt, so the event is sent at most once between resets.
 */
package app.banner

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import api.ApiClientFactory
import api2.ContextApiCallback
import app.error.ErrorCallback
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeBanner as BannerType
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import app.ui.BaseFragment
import image.ImageLoader
import res.ErrorViewIds
import res.LayoutIds
import app.auth.dialog.AppState
import game.sdk.core.base.impl.jackpot.ScreenName
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import app.feed.list.BannerAdapter
import service.ApiServices
import java.util.Locale

internal class BannerFragment(context: Context) : BaseFragment(context) {


    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root : View

    /**
     * These three are nullable because findViewById may find nothing, and every later use goes
     * through a safe call.
     */
    var listContainer : ViewGroup? = null
    var pagerContainer : BannerViewPager? = null
    var errorContainer : CommonApiErrorLayout? = null

    /**
     * Holds the last response that had at least one image-type group; sendSceneEnterLog reads its
     * template and orientation values.
     */
    var recentBannerResponse : BannerResponse? = null
    /**
     * True once the scene-enter event has been logged; resetSceneEnter sets it back to false.
     */
    var sendSceneEnter : Boolean = false

    override fun onCreateView(inflater: LayoutInflater): View {
        // With attachToRoot true, inflate returns the parent passed in, so root is this view
        // itself, holding the inflated layout as children.
        root = inflater.inflate(LayoutIds.NNG_FRAG_MAIN, this, true)

        // get references to views
        listContainer = root.findViewById(ErrorViewIds.LIST_CONTAINER)
        pagerContainer = root.findViewById(ErrorViewIds.PAGER_CONTAINER)
        errorContainer = root.findViewById(ErrorViewIds.ERROR_CONTAINER)

        // update the root view to be centered in the parent container
        root.layoutParams = createLayoutParams().apply {
            gravity = Gravity.CENTER
        }

        return root
    }

    override fun getTagName(): String {
        return "BannerFragment"
    }
    

    /**
     * Left empty, with no call to the BaseFragment implementation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Do nothing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Banners are requested again each time the view is created.
        loadBanners()
    }

    fun loadBanners() {

        // The request endpoint comes from the NNG service configuration in the shared SDK state.
        val store = SdkState.store
        // The success callback is bound to whichever activity is current when the request is made.
        val context = AppState.currentActivity

        ApiClientFactory.instance.createService(ApiServices.BANNER)
            .requestBanner(store.serviceConfig(ServiceType.NNG).endpoint)
            .enqueueWithProcessor(object : ContextApiCallback<BannerResponse>(context) {
                override fun onComplete(response: BannerResponse) {

                    // An empty group list renders nothing, logs nothing and leaves
                    // recentBannerResponse unchanged.
                    if (response.bannerGroups.isNotEmpty()) {
                        for (group in response.bannerGroups) {
                            // The whole response is kept if any group is one of the four image
                            // types. If no group matches, recentBannerResponse keeps its previous
                            // value, which is null on the first load.
                            when (group.bannerType) {
                                BannerType.IMAGE_DUAL_MAIN,
                                BannerType.IMAGE_SINGLE,
                                BannerType.IMAGE_DUAL_SUB,
                                BannerType.IMAGE_LIST -> {
                                    recentBannerResponse = response
                                }
                                else -> {
                                }
                            }
                        }
                        // This renders whatever recentBannerResponse holds. renderBanners ignores
                        // a null value.
                        renderBanners(recentBannerResponse)
                        // Logs only if the event has not already been sent since the last reset.
                        sendSceneEnterLog()
                    }
                }
            }, object : ErrorCallback() {
                override fun onError(errorCode: Int, subCode: Int, errorMessage: String) {
                    // The base error handling runs first, then the error layout is shown with the
                    // message.
                    super.onError(errorCode, subCode, errorMessage)

                    errorContainer?.visibility = View.VISIBLE
                    // Retry hides the error layout and sends the whole request again.
                    errorContainer?.showError(errorMessage, View.OnClickListener {

                        errorContainer?.visibility = View.GONE
                        loadBanners()
                    })
                }
            })
    }

    /**
     * Groups are handled in order, and each image group toggles the pager and list visibility, so
     * the last one decides which container stays visible. For example, groups [IMAGE_DUAL_MAIN,
     * IMAGE_LIST] end with the list visible and the pager hidden. Any argument that is not a
     * BannerResponse, including null, does nothing.
     */
    override fun renderBanners(res: Any?) {

        if (res is BannerResponse) {
            val response = res
            // One list view is shared by every list-type group in this call and is created only
            // when first needed.
            var bannerList: BannerListView? = null

            for (group in response.bannerGroups) {
                when (group.bannerType) {
                    BannerType.IMAGE_DUAL_MAIN -> {
                        listContainer?.visibility = View.GONE
                        pagerContainer?.visibility = View.VISIBLE

                        // The callback is set before the items are added, so the onPagesChanged
                        // call below can reach it.
                        pagerContainer?.viewPagerCallback = viewPagerCallback
                        pagerContainer?.setFullResponseData(response)
                        pagerContainer?.let { pager ->
                            val items = group.bannerItems
                            // Notifies the pager callback with 0 and the group's item count before
                            // the items are added to the adapter.
                            pager.viewPagerCallback?.onPagesChanged(0, items.size)
                            pager.listAdapter.addItems(BannerAdapter.ItemType.SQUARE, items)
                            pager.listAdapter.notifyDataSetChanged()
                        }
                        // The indicator is enabled only when the group has more than one item.
                        viewPagerCallback?.setIndicator(group.bannerItems.size > 1)

                    }
                    BannerType.IMAGE_SINGLE -> {

                        listContainer?.visibility = View.VISIBLE
                        pagerContainer?.visibility = View.GONE

                        // Only the first item of the group is shown. An empty group leaves the
                        // list container visible with nothing loaded into it.
                        if (group.bannerItems.isNotEmpty()) {
                            val bannerItem = group.bannerItems[0]
                            val listItemView = listContainer?.findViewById<ImageView>(ErrorViewIds.BANNER_IMAGE)

                            // If the layout has its own banner image view, the item is loaded
                            // there directly. Otherwise it is added as a header entry of the
                            // shared list view.
                            if (listItemView != null) {
                                listItemView.setOnClickListener { onBannerClick(response, bannerItem, it) }
                                ImageLoader.load(AppState.currentActivity, bannerItem.imageUrl, listItemView, true)
                            } else {
                                if (bannerList == null)
                                    bannerList = BannerListView(context)

                                bannerList.setFullResponseData(response)
                                bannerList.listAdapter.headerList.add(
                                    BannerEntry(
                                        BannerAdapter.ItemType.SQUARE,
                                        bannerItem
                                    )
                                )
                                bannerList.listAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    // Both group types append their items to the shared list view as LIST entries.
                    BannerType.IMAGE_DUAL_SUB, BannerType.IMAGE_LIST -> {

                        pagerContainer?.visibility = View.GONE
                        listContainer?.visibility = View.VISIBLE

                        if (bannerList == null) {
                            bannerList = BannerListView(context)
                        }

                        bannerList.setFullResponseData(response)
                        bannerList.listAdapter.addItems(BannerAdapter.ItemType.LIST, group.bannerItems)
                        bannerList.listAdapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
            // The list view is attached only if some group created it. If the layout has no list
            // frame, the list view is not added anywhere.
            if (bannerList != null) {

                val bannerListContainer =  listContainer?.findViewById<android.widget.FrameLayout>(ErrorViewIds.BANNER_LIST_CONTAINER)
                if (bannerListContainer != null) {
                    bannerListContainer.addView(bannerList, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ))
                }
            }
        }
    }

    /**
     * Returns true only when the pager is showing, the list is hidden and the pager adapter holds
     * more than one item. For example, a visible pager with one item returns false.
     */
    override fun canSwipePager(): Boolean {
        if (listContainer != null && pagerContainer != null) {
            val showingList = listContainer?.visibility == View.VISIBLE
            val showingPager = pagerContainer?.visibility == View.VISIBLE
            var itemCount = 0

            if (pagerContainer?.listAdapter != null )
                itemCount = pagerContainer!!.listAdapter.itemCount

            return (showingPager && !showingList && itemCount > 1)
        }
        return false
    }

    /**
     * The cast throws ClassCastException for anything other than a BannerResponse; the only caller
     * here passes the rendered response. The click is tracked with the item's index and the
     * uppercased template type before being handled.
     */
    private fun onBannerClick(res: Any?, bannerItem: BannerItem, view: View) {

        val response = res as BannerResponse
        val position = BannerAdapter.indexOfItem(response, bannerItem)

        BannerAdapter.trackClick(bannerItem, position,
            response.templateType.jackpotStr.uppercase(Locale.getDefault()))
        BannerAdapter.handleClick(bannerItem)
    }


    /**
     * A resume after a pause logs the scene-enter event again, because onPause cleared the flag.
     */
    override fun onResume() {
        sendSceneEnterLog()
    }

    override fun onPause() {
        resetSceneEnter()
    }


    fun sendSceneEnterLog() {

        // sendSceneEnter is set true once the event is logged, so later resumes skip it until a
        // reset.
        if (!sendSceneEnter) {
            val response = recentBannerResponse
            // With no response yet, nothing is logged and the flag stays false, so a later call
            // can still log.
            if (response != null) {
                // The lounge id is the current session's game id. The template and orientation
                // strings are uppercased using the default locale.
                Analytics.instance.logEvent(
                    ScreenName.HOME_BANNER,
                    Pair("lounge_id", SdkState.store.currentSession().gameId),
                    Pair("template_type", response.templateType.jackpotStr.uppercase(Locale.getDefault())),
                    Pair("orientation", response.layoutType.jackpotStr.uppercase(Locale.getDefault()))
                )
                sendSceneEnter = true
            }
        }
    }

    override fun resetSceneEnter() {
        sendSceneEnter = false
    }
}

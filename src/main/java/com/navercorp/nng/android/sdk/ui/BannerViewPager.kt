/*
 * Shows banners from a BannerResponse in a ViewPager2 that is built the first time this view is
 * attached to a window. The pager and all later pages use the shared listAdapter, so
 * setFullResponseData works before or after attachment. Scroll, selection and scroll-state events
 * are passed on to viewPagerCallback, which is read on every event and can be set or replaced at
 * any time.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import app.feed.list.BannerAdapter

import app.ui.BaseFragment

import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

class BannerViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var listAdapter = BannerAdapter(BannerAdapter.LayoutType.PAGE)
    var viewPagerCallback: BaseFragment.ViewPagerListener? = null

    fun setFullResponseData(response: BannerResponse) {
        listAdapter.response = response
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If a child already exists, a reattach returns early instead of adding a second pager and
        // a second page-change callback.
        if (childCount > 0) return

        val viewPager2 = ViewPager2(context)
        viewPager2.adapter = listAdapter

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                viewPagerCallback?.onPageScrolledFraction(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                viewPagerCallback?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                viewPagerCallback?.onPageScrollStateChanged(state)
            }
        })
        // -1 by -1 means MATCH_PARENT in both directions, so the pager fills this frame.
        addView(viewPager2, LayoutParams(-1, -1))
    }

}

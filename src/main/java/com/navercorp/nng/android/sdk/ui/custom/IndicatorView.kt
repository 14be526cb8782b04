/*
 * Draws a centered horizontal row of page dots that follow a pager through
 * BaseFragment.ViewPagerListener callbacks. onPagesChanged rebuilds the dots, onPageSelected only
 * moves the selected state among existing children, and setIndicator hides the row when there are
 * no pages.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.ui.BaseFragment
import res.DrawableIds

class IndicatorView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), BaseFragment.ViewPagerListener {

    var maxIndicator = 0
    /**
     * Drawable applied to each dot, whose selected state marks the current page; a change shows
     * only after the next rebuild.
     */
    var indicatorBackgroundResId = DrawableIds.indicator_background

    init {
        initLayout()
    }
    fun initLayout() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * The dots are rebuilt on each call, one per page.
     */
    override fun onPagesChanged(start: Int, count: Int) = updateIndicator(start, count)

    /**
     * Each dot is 7dp square with 2.5dp margins on both sides; a position outside 0 until count
     * leaves no dot selected.
     */
    fun updateIndicator(position: Int, count: Int) {
        removeAllViews()
        if (maxIndicator != count) {
            maxIndicator = count
        }

        var i = 0
        while (i < maxIndicator) {
            val resId = indicatorBackgroundResId
            View(context).run {
                setBackgroundResource(resId)

                LayoutParams(dpToPx(7.0f), dpToPx(7.0f)).let { params ->
                    params.leftMargin = dpToPx(2.5f)
                    params.rightMargin = dpToPx(2.5f)
                    addView(this, params)
                }
                 isSelected = i == position
            }
            i++
        }
    }

    override fun onPageScrolledFraction(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        setSelectedIndex(position)
    }

    /**
     * Rounds to nearest: at density 2.75, 7dp is 19.25 plus 0.5, giving 19 px.
     */
    fun dpToPx(dp: Float): Int {
        val r = resources
        return (dp * r.displayMetrics.density + 0.5f).toInt()
    }

    override fun setIndicator(visible: Boolean) {
        // With no dots the row is gone whatever visible says.
        if (maxIndicator <= 0) {
            visibility = GONE
            return
        }

        visibility = when(visible) {
            true -> {
                VISIBLE
            }
            false -> {
                GONE
            }
        }
    }

    /**
     * An index at or past the child count is ignored and the old selection stays; a negative index
     * clears all selection.
     */
    fun setSelectedIndex(index: Int) {
        val childCount = childCount
        if (index >= childCount) {
            return
        }

        var i = 0
        while (i < childCount) {
            getChildAt(i).isSelected = i == index
            i++
        }
    }
}

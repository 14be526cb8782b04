/*
 * Measures a LinearLayout so that one weighted child, the priority view, shrinks to the width the
 * other visible children leave. onMeasure lets LinearLayout measure first, then re-measures each
 * visible child, sums widths, tracks the tallest height, and finally measures the priority view to
 * an exact width. The scan runs from the last child when the gravity given to setGravity includes
 * RIGHT, which decides which weighted child wins when several have a weight.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class PriorityLinearLayout : LinearLayout {
    constructor(
        context: Context?,
        attrs: AttributeSet?,
    ) : super(context, attrs)

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // True for any gravity holding every bit of Gravity.RIGHT, which includes END.
        val isRightGravity = mGravity and Gravity.RIGHT == Gravity.RIGHT
        val count = childCount
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val availableWidth =
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var heightUsed = 0
        var totalViewWidth = 0
        var priorityViewWidth = 0
        var fixedViewWidth = 0
        // Only one priority view is kept: with several weighted children the last one scanned
        // wins, which is the first in child order under right gravity and the last otherwise.
        var priorityView: View? = null
        var priorityViewMeasureHeight = 0

        if (isRightGravity) {
            var i = count - 1
            while (i >= 0) {
                val child = getChildAt(i)
                if (child.visibility == VISIBLE) {
                    // Each child is measured against this layout's full specs with padding
                    // removed, but not the widths of the other children.
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)

                    val measuredWidth = child.measuredWidth
                    val measuredHeight = child.measuredHeight
                    heightUsed = measuredHeight.coerceAtLeast(heightUsed)
                    // Sums widths without margins, taken before the priority view is shrunk; this
                    // total sets the reported width.
                    totalViewWidth += measuredWidth

                    val lp = child.layoutParams as LayoutParams
                    // Margins count toward the fixed total and the priority view's cap, but not
                    // toward totalViewWidth.
                    val childWidth = measuredWidth + lp.leftMargin + lp.rightMargin
                    // measure priority view!!
                    if (lp.weight > 0) {
                        priorityView = child
                        priorityViewWidth = childWidth
                        priorityViewMeasureHeight = measuredHeight
                    } else {
                        fixedViewWidth += childWidth
                    }
                }
                i--
            }
        } else {
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child.visibility == VISIBLE) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)

                    val measuredWidth = child.measuredWidth
                    val measuredHeight = child.measuredHeight
                    heightUsed = measuredHeight.coerceAtLeast(heightUsed)

                    val lp = child.layoutParams as LayoutParams
                    val childWidth = measuredWidth + lp.leftMargin + lp.rightMargin

                    totalViewWidth += measuredWidth
                    // measure priority view!!
                    if (lp.weight > 0) {
                        priorityView = child
                        priorityViewWidth = childWidth
                        priorityViewMeasureHeight = measuredHeight
                    } else {
                        fixedViewWidth += childWidth
                    }
                }
            }
        }


        // Width is the space the others leave (none when they fill it, its own width when the
        // width is unspecified), never more than its own measured width including margins.
        // Example: 300 available, 220 fixed, 120 wanted gives 80.
        if (priorityView != null) {
            priorityView.measure(
                MeasureSpec.makeMeasureSpec(
                    (if (widthMode == MeasureSpec.UNSPECIFIED) priorityViewWidth else availableWidth - fixedViewWidth).coerceIn(
                        0, priorityViewWidth
                    ),
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(priorityViewMeasureHeight, MeasureSpec.EXACTLY)
            )
        }

        // Height is the tallest visible child plus vertical padding, at least the suggested
        // minimum; the priority view keeps its first-pass height.
        heightUsed = (heightUsed + paddingTop + paddingBottom).coerceAtLeast(suggestedMinimumHeight)

        // Width is the child total plus horizontal padding resolved against the incoming spec; 250
        // under an AT_MOST 200 spec resolves to 200 with the too-small state bit.
        this.setMeasuredDimension(
            resolveSizeAndState(
                totalViewWidth + paddingLeft + paddingRight,
                widthMeasureSpec,
                0
            ) or MeasureSpec.EXACTLY,
            resolveSizeAndState(
                heightUsed,
                heightMeasureSpec,
                MeasureSpec.EXACTLY
            )
        )
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        mGravity = gravity
    }

    /**
     * onMeasure tests this for RIGHT; it starts as NO_GRAVITY and is written only by setGravity.
     */
    var mGravity = Gravity.NO_GRAVITY

}

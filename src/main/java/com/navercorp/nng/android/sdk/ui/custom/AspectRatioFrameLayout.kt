/*
 * Sizes the frame to a fixed width-to-height ratio during measurement, capped by the CurrentScreen
 * screen size, optional maximum dimensions and the view's own margins. Ratios, mode and limits
 * live in public fields that readAttributes fills from XML in the two-argument constructor, or
 * that callers set before the next measure pass. onMeasure first resolves the mode to fit-width or
 * fit-height, then derives the other side and hands exact specs to FrameLayout.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import res.StyleableAttrs
import app.util2.DisplayInfo as CurrentScreen

class AspectRatioFrameLayout : FrameLayout {
    /**
     * With verticalRatio, defines the shape as horizontal:vertical; 16 and 9 give height = width *
     * 9 / 16.
     */
    var horizontalRatio: Int = 1
    var verticalRatio: Int = 1
    /**
     * 0 fits width, 1 fits height, 2 picks one from the incoming sizes, 3 fits width with height
     * capped at width, 4 fits height with width capped at height; other values leave the incoming
     * specs unchanged.
     */
    var aspectType: Int = 0
    /**
     * Upper bounds in pixels; the screen size also caps them, and margins are subtracted before
     * use.
     */
    var maxWidth = Integer.MAX_VALUE
    var maxHeight = Integer.MAX_VALUE
    /**
     * When true, onMeasure passes the incoming specs straight to FrameLayout.
     */
    var disableAspectRatio: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidthMeasureSpec: Int = widthMeasureSpec
        var newHeightMeasureSpec: Int = heightMeasureSpec

        if (disableAspectRatio) {
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
            return
        }

        // Throws IllegalStateException when the CurrentScreen instance has not been created, so it
        // must exist before the first measure pass.
        val screenWidth = (CurrentScreen.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")).screenSize.x
        val screenHeight = (CurrentScreen.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")).screenSize.y

        var topMargin = 0
        var bottomMargin = 0
        var leftMargin = 0
        var rightMargin = 0

        // Margins only count when the parent supplies MarginLayoutParams; otherwise all four stay
        // 0.
        val layoutParams = layoutParams
        if (layoutParams is MarginLayoutParams) {
            topMargin = layoutParams.topMargin
            bottomMargin = layoutParams.bottomMargin
            leftMargin = layoutParams.leftMargin
            rightMargin = layoutParams.rightMargin
        }

        // Sizes are read whatever the spec mode, so an UNSPECIFIED spec of size 0 leads to 0 in
        // the fitted axis.
        var spec_width = MeasureSpec.getSize(widthMeasureSpec)
        var spec_height = MeasureSpec.getSize(heightMeasureSpec)

        // 0: fit to the width, 1: fit to the height
        val tmpAspectType: Int
        tmpAspectType = when (aspectType) {
            2 -> {
                // Fits height when the width-derived height does not fit and either the
                // height-derived width fits or the shape is not wider than tall. Example: 1000x500
                // at 16:9 gives height 562 >= 500 and width 888 < 1000, so height is fitted,
                // ending at 888x500.
                if ((spec_width * verticalRatio.toFloat() / horizontalRatio).toInt() >= spec_height
                    && ((spec_height * horizontalRatio.toFloat() / verticalRatio).toInt() < spec_width
                            || horizontalRatio <= verticalRatio)
                ) 1 else 0
            }

            3 -> 0
            4 -> 1
            else -> aspectType
        }

        if (tmpAspectType == 0) {
            // Example: a 1080-wide screen, margins of 20 on each side and the default maxWidth
            // give max_width 1040.
            val max_width = Math.min(maxWidth, screenWidth) - leftMargin - rightMargin
            val max_height = Math.min(maxHeight, screenHeight) - topMargin - bottomMargin

            spec_width = if (spec_width > max_width) max_width else spec_width
            var targetHeight = (spec_width * verticalRatio.toFloat() / horizontalRatio).toInt()


            // Mode 3 stops the height from passing the width, so a 1:2 ratio at width 400 gives
            // 400x400 instead of 400x800.
            if ((aspectType == 3) && (targetHeight > spec_width)) {
                spec_height = spec_width
            } else {
                // When the derived height exceeds the limit, height takes the limit and width is
                // recomputed from it to keep the ratio; 16:9 with max_height 450 gives width 800.
                spec_height = if (targetHeight > max_height) {
                    spec_width = (max_height * horizontalRatio.toFloat() / verticalRatio).toInt()
                    spec_height = max_height
                    MeasureSpec.makeMeasureSpec(spec_width, MeasureSpec.EXACTLY)
                    MeasureSpec.makeMeasureSpec(spec_height, MeasureSpec.EXACTLY)
                    spec_height
                } else {
                    targetHeight
                }
            }

            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(spec_width, MeasureSpec.EXACTLY)
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(spec_height, MeasureSpec.EXACTLY)

        } else if (tmpAspectType == 1) {
            val max_width = Math.min(maxWidth, screenWidth) - leftMargin - rightMargin
            val max_height = Math.min(maxHeight, screenHeight) - topMargin - bottomMargin

            // Height is clamped first and width derived from it; a width over the limit is then
            // clamped and height recomputed from it.
            spec_height = if (spec_height > max_height) max_height else spec_height

            spec_width =
                (spec_height * horizontalRatio.toFloat() / verticalRatio).toInt()

            // Mode 4 keeps the width from passing the height, so 16:9 at height 450 gives 450x450.
            if ((aspectType == 4) && (spec_width > spec_height)) {
                spec_width = spec_height
            }
            if (spec_width > max_width) {
                spec_width = max_width
                spec_height = (spec_width * verticalRatio.toFloat() / horizontalRatio).toInt()
            }

            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(spec_width, MeasureSpec.EXACTLY)
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(spec_height, MeasureSpec.EXACTLY)
        }

        // Modes outside 0 to 4 arrive here with the original specs.
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)

    }

    @SuppressLint("CustomViewStyleable")
    fun readAttributes(attrs: AttributeSet?) {
        // Without attrs the defaults stay: 1:1, mode 0, no maximum size, ratio enabled. The
        // TypedArray is recycled after reading.
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.AspectRatio, 0, 0)
            horizontalRatio = a.getInteger(StyleableAttrs.AspectRatio_horizontalRatio, 1)
            verticalRatio = a.getInteger(StyleableAttrs.AspectRatio_verticalRatio, 1)
            aspectType = a.getInteger(StyleableAttrs.AspectRatio_aspectType, 0)
            maxWidth = a.getDimensionPixelSize(StyleableAttrs.AspectRatio_maxWidth, Integer.MAX_VALUE)
            maxHeight = a.getDimensionPixelSize(StyleableAttrs.AspectRatio_maxHeight, Integer.MAX_VALUE)
            disableAspectRatio = a.getBoolean(StyleableAttrs.AspectRatio_disableAspectRatio, false)
            a.recycle()
        }
    }

    companion object
}

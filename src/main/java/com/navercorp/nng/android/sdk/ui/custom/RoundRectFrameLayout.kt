/*
 * Clips everything this frame's children draw to a rounded rectangle whose corner radius comes
 * from the cornerRadius XML attribute.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import res.StyleableAttrs

class RoundRectFrameLayout : FrameLayout {
    /**
     * In pixels; stays 0, giving square corners, when no attributes are passed, and defaults to 8
     * px when attributes lack it.
     */
    private var cornerRadius: Int = 0

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.RoundRectFrameLayout, defStyleAttr, 0)
            cornerRadius = a.getDimensionPixelSize(StyleableAttrs.RoundRectFrameLayout_cornerRadius, 8)
            a.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun dispatchDraw(canvas: Canvas) {
        // Save and restore bracket the clip so it covers only child drawing; the Path and RectF
        // are rebuilt on every draw from the current size and padding.
        canvas.save()
        val r = cornerRadius.toFloat()
        val path = Path()
        canvas.clipPath(path.apply {
            // The rect starts at the top-left padding and ends at the size minus both paddings on
            // each axis; width 200 with 10 px side padding spans 10 to 180.
            addRoundRect(
                RectF(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    (width - paddingLeft - paddingRight).toFloat(),
                    (height - paddingTop - paddingBottom).toFloat()
                ),
                r,
                r,
                Path.Direction.CW
            )
        })
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    fun setCutout(isHasCutout: Boolean) {}
}

/*
 * A ProgressBar that puts itself in indeterminate mode on construction and uses a drawable from
 * DrawableIds as its spinner.
 */
package com.navercorp.nng.android.sdk.api.util.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

import res.DrawableIds

class NNGProgressBar (context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        // Runs after the ProgressBar constructor has read the XML attributes, so it replaces any
        // indeterminate drawable set in layout.
        initIndeterminate(context)
    }

    fun initIndeterminate(context: Context){
        isIndeterminate = true
        indeterminateDrawable = context.resources.getDrawable(DrawableIds.progressIndeterminate)
    }
}

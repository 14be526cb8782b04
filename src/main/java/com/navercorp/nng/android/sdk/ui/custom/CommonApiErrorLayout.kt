/*
 * Shows an error message with a retry control; the layout is inflated into this frame on
 * construction, and showError fills in the text and click handler.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import res.ErrorViewIds
import res.LayoutIds

class CommonApiErrorLayout(
   context: Context,
   attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    init {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutIds.common_api_error_layout, this)
    }

    /**
     * Views not found are skipped silently through the safe calls; each call replaces the previous
     * text and listener.
     */
    fun showError(errorText: String, onClickListener: OnClickListener) {
        findViewById<TextView>(ErrorViewIds.error_text)?.text = errorText
        findViewById<View>(ErrorViewIds.error_retry)?.setOnClickListener(onClickListener)
    }
}

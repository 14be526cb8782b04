/*
 * Holds one RecyclerView scroll listener, built with this view at construction, for callers to
 * attach to a RecyclerView.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import draveren.DraveRenScrollListener

class DraveRenView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val onScrollListener: RecyclerView.OnScrollListener = DraveRenScrollListener(this)
}

package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The picture of one banner: it fills its row (the row's frame keeps the banner's aspect ratio)
 * and crops what does not fit.
 */
open class BannerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    init {
        // Scales the picture to cover the whole view, keeping its aspect ratio, and cuts the
        // overflow evenly at both edges.
        scaleType = ScaleType.CENTER_CROP
    }
}

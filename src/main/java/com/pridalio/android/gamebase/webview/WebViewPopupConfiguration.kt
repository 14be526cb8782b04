package com.pridalio.android.gamebase.webview

import android.graphics.Color
import androidx.annotation.Keep
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.ValueObject
import kotlinx.coroutines.Job
import kotlin.jvm.JvmStatic

/**
 * Configuration for popup web view.
 *
 * [calcRule] Calculation rule for {[widthRatio], [heightRatio]}, {[widthDp], [heightDp]}. Default is [PopupWebViewCalcRule.RATIO].
 * [widthRatio] and [heightRatio] Popup web view's width and height ratio. Default is 1.0f, 1.0f
 * [widthDp] and [heightDp] Popup web view's width and height in dp. Default is -1, -1.
 * [webViewListener] Listener for WebView events.
 * [dimmedBackgroundColor] Dimmed background's color. Default is black with 50% alpha.
 * [floatingCloseButtonEnabled] If you set as true, close button will be shown on popup area. Default is false.
 * [floatingCloseButtonSizeDp] Close button's size in DP. Default is 0.
 * [floatingCloseButtonOffsetDp] Close button's offset in DP. Default is 0.
 * [floatingCloseButtonImageResource] Close button's image resource. Default is R.drawable.gamebase_community_close_button_image.
 * [floatingCloseButtonPosition] Close button's position around popup area. Default is [WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT].
 * [closeOnHttpError] Close popup when HTTP error occurs. Default is false.
 * [closeOnTouchOutside] Popup area will be closed if user touch outside. Default is false.
 * [showProgressOnLoading] Progress will be shown while loading if you set as true. Default is true.
 * [customTimeoutJob] [Job] which handles custom timeout behavior. Default is null.
 */
class WebViewPopupConfiguration private constructor(
    val calcRule: Int,
    val widthRatio: Float,
    val heightRatio: Float,
    val widthDp: Int,
    val heightDp: Int,
    val webViewListener: GamebasePopupWebView.WebViewListener?,
    val dimmedBackgroundColor: Int,
    val floatingCloseButtonEnabled: Boolean,
    val floatingCloseButtonImageResource: Int,
    val floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition,
    val floatingCloseButtonSizeDp: Int,
    val floatingCloseButtonOffsetDp: Int,
    val closeOnHttpError: Boolean,
    val closeOnTouchOutside: Boolean,
    val showProgressOnLoading: Boolean,
    val customTimeoutJob: Job?,
) : ValueObject() {
    @Keep
    class Builder {
        /**
         * Any Int is accepted here; nothing in this builder checks it against RATIO or DP.
         */
        private var calcRule: Int = PopupWebViewCalcRule.RATIO
        /**
         * 1.0f for both ratios means the popup takes the full reference size under RATIO.
         */
        private var widthRatio: Float = 1.0f
        private var heightRatio: Float = 1.0f
        /**
         * -1 marks the dp size as not set; it only matters when calcRule is DP.
         */
        private var widthDp: Int = -1
        private var heightDp: Int = -1
        private var webViewListener: GamebasePopupWebView.WebViewListener? = null
        /**
         * ARGB hex: alpha 0x80 (128 of 255, about 50%) over black.
         */
        private var dimmedBackgroundColor: Int = Color.parseColor("#80000000") // 검정색 50% 투명도
        private var floatingCloseButtonEnabled: Boolean = false
        private var floatingCloseButtonImageResource: Int =
            R.drawable.gamebase_community_close_button_image
        private var floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition =
            WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT
        /**
         * Zero size and offset are the defaults even when the floating close button is enabled.
         */
        private var floatingCloseButtonSizeDp: Int = 0
        private var floatingCloseButtonOffsetDp: Int = 0
        private var closeOnHttpError: Boolean = false
        private var closeOnTouchOutside: Boolean = false
        private var showProgressOnLoading: Boolean = true
        /**
         * Null means no custom timeout behavior is supplied.
         */
        private var customTimeoutJob: Job? = null

        /**
         * Each setter stores its value unchecked and returns this builder for chaining.
         */
        fun setCalcRule(calcRule: Int): Builder {
            this.calcRule = calcRule
            return this
        }

        fun setWidthRatio(widthRatio: Float): Builder {
            this.widthRatio = widthRatio
            return this
        }

        fun setHeightRatio(heightRatio: Float): Builder {
            this.heightRatio = heightRatio
            return this
        }

        fun setWidthDp(widthDp: Int): Builder {
            this.widthDp = widthDp
            return this
        }

        fun setHeightDp(heightDp: Int): Builder {
            this.heightDp = heightDp
            return this
        }

        /**
         * WebView 이벤트를 전달받을 리스너를 등록합니다.
         *
         * @param webViewListener 리스너 객체.
         * @return 이 [WebViewPopupConfiguration.Builder] 객체.
         */
        fun setWebViewListener(webViewListener: GamebasePopupWebView.WebViewListener?): Builder {
            this.webViewListener = webViewListener
            return this
        }

        /**
         * 팝업 외부 영역의 색상을 변경합니다.
         *
         * (+ 기본값은 alpha 값이 50%인 검정색입니다.)
         */
        fun setDimmedBackgroundColor(dimmedBackgroundColor: Int): Builder {
            this.dimmedBackgroundColor = dimmedBackgroundColor
            return this
        }

        fun enableFloatingCloseButton(floatingCloseButtonEnabled: Boolean): Builder {
            this.floatingCloseButtonEnabled = floatingCloseButtonEnabled
            return this
        }

        fun setFloatingCloseButtonImageResource(floatingCloseButtonImageResource: Int): Builder {
            this.floatingCloseButtonImageResource = floatingCloseButtonImageResource
            return this
        }

        fun setFloatingCloseButtonPosition(floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition): Builder {
            this.floatingCloseButtonPosition = floatingCloseButtonPosition
            return this
        }

        fun setFloatingCloseButtonSizeDp(floatingCloseButtonSizeDp: Int): Builder {
            this.floatingCloseButtonSizeDp = floatingCloseButtonSizeDp
            return this
        }

        fun setFloatingCloseButtonOffsetDp(floatingCloseButtonOffsetDp: Int): Builder {
            this.floatingCloseButtonOffsetDp = floatingCloseButtonOffsetDp
            return this
        }

        fun setCloseOnHttpError(closeOnHttpError: Boolean): Builder {
            this.closeOnHttpError = closeOnHttpError
            return this
        }

        fun setCloseOnTouchOutside(closeOnTouchOutside: Boolean): Builder {
            this.closeOnTouchOutside = closeOnTouchOutside
            return this
        }

        fun setShowProgressOnLoading(showProgressOnLoading: Boolean): Builder {
            this.showProgressOnLoading = showProgressOnLoading
            return this
        }

        fun setCustomTimeoutJob(customTimeoutJob: Job?): Builder {
            this.customTimeoutJob = customTimeoutJob
            return this
        }

        /**
         * Builds from the current values; the builder can be changed and reused afterwards without
         * affecting configurations already built.
         */
        fun build(): WebViewPopupConfiguration {
            return WebViewPopupConfiguration(
                calcRule = calcRule,
                widthRatio = widthRatio,
                heightRatio = heightRatio,
                widthDp = widthDp,
                heightDp = heightDp,
                webViewListener = webViewListener,
                dimmedBackgroundColor = dimmedBackgroundColor,
                floatingCloseButtonEnabled = floatingCloseButtonEnabled,
                floatingCloseButtonImageResource = floatingCloseButtonImageResource,
                floatingCloseButtonPosition = floatingCloseButtonPosition,
                floatingCloseButtonSizeDp = floatingCloseButtonSizeDp,
                floatingCloseButtonOffsetDp = floatingCloseButtonOffsetDp,
                closeOnHttpError = closeOnHttpError,
                closeOnTouchOutside = closeOnTouchOutside,
                showProgressOnLoading = showProgressOnLoading,
                customTimeoutJob = customTimeoutJob
            )
        }
    }

    /**
     * Builder is only created through newBuilder here; the configuration constructor is private.
     */
    companion object {
        /**
         * 각종 설정을 하기 위한 Builder 객체를 생성합니다.
         *
         * @return [WebViewPopupConfiguration.Builder] 새로운 Builder 객체.
         */
        @JvmStatic
        @Keep
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}

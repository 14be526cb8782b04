package com.pridalio.android.gamebase.solvalix.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The image notices the server answers: their type, the base address of the notice pages, the
 * pages (each with its own path, image size and click action), the footer height (dp) under each
 * image, and when a notice hidden with "never show today" may show again.
 */
class SolvaLixInfo : ValueObject() {
    /**
     * These defaults stay until the server's values are set on the object.
     */
    var type: SolvaLixType = SolvaLixType.POPUP
    var address: String = ""
    var pageList: List<PageInfo> = emptyList()
    var footerHeight: Int = 0
    var nextPopupTimeMillis: Long = 0
    /** The id a rolling notice is hidden under. */
    var rollingSolvaLixId: Long = -1

    class PageInfo : ValueObject() {
        var path: String = ""
        var clickScheme: String = ""
        /** "openUrl" opens clickScheme; "custom" hands it to the game's event callback. */
        var clickType: String? = null
        /** -1 means the page has no id. */
        var solvaLixId: Long = -1
        var imageInfo: ImageInfo = ImageInfo()
    }

    class ImageInfo : ValueObject() {
        var width: Int = 0
        var height: Int = 0
    }
}

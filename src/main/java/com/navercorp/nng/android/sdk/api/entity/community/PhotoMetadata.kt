package com.navercorp.nng.android.sdk.api.entity.community

/** An uploaded photo as the feed write names it: its address on the photo host and its size. */
data class PhotoMetadata(val url: String?, val width: Int, val height: Int, val fileSize: Long)

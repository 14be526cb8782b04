package com.navercorp.nng.android.sdk.api.entity.community

/** Body of FeedApi.writeFeed: a text post on a board with the photos uploaded for it. */
data class FeedSimpleWriteParam(
    val boardId: Int,
    val title: String,
    val contents: String,
    val photos: List<PhotoMetadata>
)

package com.navercorp.nng.android.sdk.api.entity.community

/** The community API's answer to a feed write: the new feed's id. */
data class FeedWriteResponse(val feedId: Long)

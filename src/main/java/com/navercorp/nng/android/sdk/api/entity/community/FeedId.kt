package com.navercorp.nng.android.sdk.api.entity.community

/** The id of a feed the server answers with (e.g. after writing one). */
data class FeedId(val feedId: Long)

package com.navercorp.nng.android.sdk.api.entity.community

import com.navercorp.nng.android.sdk.api.entity.paging.Page

/** One page of a board's feeds, with the paging state for the next request. */
data class Feeds(val pageable: Content?) {
    /**
     * Either field may be null; check page before asking for the next one.
     */
    data class Content(val content: List<SimpleFeed>?, val page: Page?)
}

package com.navercorp.nng.android.sdk.api.entity.paging

/**
 * Marks a result that is read with its paging block: for these the whole response object (content
 * and paging) is mapped, not just its content.
 */
interface Pageable

package com.navercorp.nng.android.sdk.api.entity.paging

/** Paging state: the cursor the next page starts at, and whether this page was the last. */
data class Page(val isLast: Boolean, val cursor: String?) {
    /**
     * initial() starts with isLast false, so the first page is always requested.
     */
    companion object {
        /** The first page: no cursor yet. */
        @JvmStatic
        fun initial() = Page(false, null)
    }
}

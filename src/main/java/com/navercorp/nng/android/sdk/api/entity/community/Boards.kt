package com.navercorp.nng.android.sdk.api.entity.community

/** The lounge's boards: the pinned ones and the full list (groups and boards). */
data class Boards(
    val pinnedBoards: List<Board>?,
    val boardList: List<Board>?
)

/*
 * Data rows of the lounge's board list. Board.info lets callers treat every row, group headers
 * included, as a BoardInfo; for a header it builds a new one on each read, with the type (or empty
 * text) as code and both flags false.
 */
package com.navercorp.nng.android.sdk.api.entity.community

/**
 * A row of the lounge's board list: a board (with its boardInfo) or a BOARD_GROUP header (no
 * boardInfo).
 */
data class Board(
    val type: String?,
    val name: String = "",
    val boardInfo: BoardInfo?
) {
    /** The board's info; a group header stands for no board (id 0, its own name). */
    val info: BoardInfo get() = boardInfo ?: BoardInfo(0, name, type ?: "", false, false)
}

/** One board: its id, name, code and what reading and writing on it need. */
data class BoardInfo(
    val boardId: Int,
    val name: String = "",
    val code: String = "",
    val loginRequired: Boolean? = false,
    val joinRequiredToWrite: Boolean? = false
)

/** The all-boards view (board id 0): every feed of the lounge. */
fun allBoardInfo(): BoardInfo = BoardInfo(0, "\uc804\uccb4 \uac8c\uc2dc\ud310", "ALL", false, false)

/**
 * Calls allBoardInfo twice, so the row's name and its info come from two separate but equal
 * objects.
 */
fun allBoard(): Board = Board("BOARD", allBoardInfo().name, allBoardInfo())

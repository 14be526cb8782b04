/*
 * Lists the community taps reported through JackpotLogger. Each constant carries the description
 * string logged for it, and every constant reports the CLICK event type.
 */
package game.sdk.core.base.impl.jackpot

import app.jackpot.log.JackpotLogger

/**
 * The community taps that are logged.
 */
enum class AnalyticsEvent(override val description: String) : JackpotLogger.JackpotEvent {
    HOME_BANNER("home_banner"),
    BOARD_LIST_CLOSE("board_list_close"),
    BOARD_LIST_SELECT("board_list_select"),
    ARTICLE_LIST_SELECT_BOARD("article_list_select_board"),
    ARTICLE_LIST_WRITE("article_list_write"),
    ARTICLE_LIST_DETAIL("article_list_detail"),
    SCREENSHOT_WRITE("screenshot_write");

    /**
     * The type is the same for all constants, so screen entries go through ScreenName instead.
     */
    override val type: JackpotLogger.EventType
        get() = JackpotLogger.EventType.CLICK
}

/*
 * Lists the community screens whose entry is reported through JackpotLogger, each with its
 * description string and the SCENE_ENTER type.
 */
package game.sdk.core.base.impl.jackpot

import app.jackpot.log.JackpotLogger

/**
 * The community screens whose entering is logged.
 */
enum class ScreenName(override val description: String) : JackpotLogger.JackpotEvent {
    HOME_BANNER("home_banner"),
    BOARD_LIST("board_list"),
    ARTICLE_LIST("article_list"),
    SCREENSHOT("screenshot");

    override val type: JackpotLogger.EventType
        get() = JackpotLogger.EventType.SCENE_ENTER
}

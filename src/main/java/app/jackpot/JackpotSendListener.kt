/*
 * Callback interface whose accept method receives one Long result.
 */
package app.jackpot

interface JackpotSendListener {
    fun accept(result: Long)
}

/*
 * Function adapter that ignores its Boolean argument and runs the wrapped action.
 */
package app.feed.list

class ActionHandler(private val action: () -> Unit): (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        action()
    }
}

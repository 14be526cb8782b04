/*
 * Singleton action whose invocation does nothing.
 */
package app.feed.list

object EmptyAction: () -> Unit {
    override fun invoke() {

    }
}

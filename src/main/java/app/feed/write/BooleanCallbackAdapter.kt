package app.feed.write

/**
 * Adapts a no-argument callback to a listener that receives a Boolean.
 */
class BooleanCallbackAdapter(val callback: () -> Unit) : Function1<Boolean, Unit> {
    // The boolean result is ignored; the callback always runs
    override fun invoke(value: Boolean) {
        callback()
    }
}

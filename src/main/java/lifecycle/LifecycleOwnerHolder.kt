package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A standalone lifecycle owner for dialogs that live outside any activity's fragment: its
 * registry starts INITIALIZED and is moved by whoever holds it.
 */
class LifecycleOwnerHolder : LifecycleOwner {

    /**
     * The androidx LifecycleRegistry checks that it is used on the main thread.
     */
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry
}

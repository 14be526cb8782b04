/*
 * Wraps a SavedStateRegistry for a SavedStateOwner and drives its attach, restore and save steps.
 * performAttach must run while the owner's lifecycle is INITIALIZED. performRestore attaches first
 * if needed and must run before STARTED. performSave passes straight to the registry.
 */
package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateController private constructor(private val owner: SavedStateOwner) {

    private var attached = false
    val savedStateRegistry = SavedStateRegistry()

    fun performAttach() {
        val lifecycle = owner.lifecycle
        // Attaching later would miss lifecycle events, so any state past INITIALIZED fails the
        // check.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        // Recreator observes the owner's lifecycle.
        lifecycle.addObserver(Recreator(owner))

        savedStateRegistry.performAttach(lifecycle)
        attached = true
    }

    fun performRestore(outBundle: Bundle?) {
        // Attaching lazily lets callers restore without calling performAttach, as long as the
        // lifecycle is still INITIALIZED.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }

        savedStateRegistry.performRestore(outBundle)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}

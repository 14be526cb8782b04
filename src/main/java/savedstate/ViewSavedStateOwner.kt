/*
 * Stores a saved-state owner in a view's tag under the androidx view-tree saved-state registry
 * owner id; from Java the function is named set.
 */
package savedstate

import android.view.View

@JvmName("set")
internal fun View.setSavedStateOwner(owner: SavedStateOwner) {
    this.setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, owner)
}

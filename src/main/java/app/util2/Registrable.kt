/*
 * Entries expose code, names, size and flags; Registry holds a shared SparseArray.
 */
package app.util2

import android.util.SparseArray

interface Registrable {
    object Registry {
        val registry = SparseArray<Registrable>()
    }
    val code: Int
    val names: Array<String>
    val size: Int
    val flags: Int
}

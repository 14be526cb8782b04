/*
 * Holds one private AtomicBoolean flag named initialized, starting false.
 */
package app.util2

import java.util.concurrent.atomic.AtomicBoolean

object StateHolder {
    private val initialized = AtomicBoolean(false)
}

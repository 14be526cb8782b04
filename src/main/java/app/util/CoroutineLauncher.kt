/*
 * Launches coroutines on a chosen dispatcher as children of one shared SupervisorJob, so a failing
 * child does not cancel its siblings. cancelAndRenew cancels every coroutine started so far and
 * puts a fresh parent in place, so later launches still run. The start, newGlobalJob and clear
 * aliases route to the same calls.
 */
package app.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class CoroutineLauncher {
    companion object {
        /**
         * Replaced by cancelAndRenew. Without the new job, coroutines launched under the cancelled
         * parent would start out already cancelled.
         */
        private var job: Job = SupervisorJob()

        @JvmStatic
        fun launch(
            name: String?,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
            block: suspend CoroutineScope.() -> Unit
        ): Job {

            // A null or empty name adds nothing to the context, so the coroutine gets no
            // CoroutineName.
            val coroutineName = if (name.isNullOrEmpty()) EmptyCoroutineContext else CoroutineName(name)
            // The scope is new on each call, but its Job element is the shared parent, which links
            // all launches together.
            return CoroutineScope(dispatcher + job).launch(coroutineName, block = block)
        }

        @JvmStatic
        fun launchGlobal(block: suspend CoroutineScope.() -> Unit): Job {
            return launch(null, Dispatchers.Default, block)
        }

        @JvmStatic
        fun launchOn(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job {
            return launch(null, dispatcher, block)
        }

        @JvmStatic
        fun cancelAndRenew() {
            // Coroutines launched before this point are cancelled. Those launched afterwards are
            // children of the new job.
            job.cancel()
            job = SupervisorJob()
        }

        // The names the callers use for the same calls.
        @JvmStatic
        fun start(name: String?, dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
            launch(name, dispatcher, block)

        @JvmStatic
        fun newGlobalJob(block: suspend CoroutineScope.() -> Unit): Job = launchGlobal(block)

        @JvmStatic
        fun clear() = cancelAndRenew()
    }
}

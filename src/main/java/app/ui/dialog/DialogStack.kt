/*
 * Keeps the back stack of pages shown inside a dialog and moves them through pause, resume, stop
 * and removal as the dialog's lifecycle changes. A block fills a StackTransaction and its
 * callbacks run. The new page is then registered by tag in viewMap, and its record is pushed
 * either on top of or in place of the current top. Transactions requested before the lifecycle
 * reaches STARTED wait in pendingRunnables until onStart or the dialog's attach runs them.
 * Listeners learn of each push and pop with the resulting stack size, and back presses are
 * resolved here before the dialog falls back to its default.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import dialogs.ConfirmDialog
import app.ui.BaseFragment
import androidx.lifecycle.DefaultLifecycleObserver
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import app.auth.dialog.AppState
import app.ui.writing.WritingFragment
import ui.popup.BackHandlerRegistry
import java.util.ArrayList
import java.util.HashMap
import java.util.Stack

class DialogStack(
    val lifecycle: Lifecycle
) : DefaultLifecycleObserver {

    /**
     * toString is the viewMap key used when a record is dropped, so tagName must equal the page's
     * getTagName(); a null tagName yields the fallback text instead.
     */
    class StackRecord(internal var tagName: String?, internal var fragment: BaseFragment?) {
        override fun toString(): String = this.tagName ?: "BackStack TagName"
    }

    interface StackListener {
        fun onPushed(stackRecord: StackRecord, stackCount: Int)
        fun onPopped(stackRecord: StackRecord, stackCount: Int)
    }

    class StackTransaction(internal val stackingListener: DialogStack) {
        internal var record: StackRecord? = null
        internal var view: BaseFragment? = null
        internal val callbacks = ArrayList<() -> Unit>()
        /**
         * The record is built when the callback runs, from whatever view holds then, so a callback
         * queued earlier can set view first.
         */
        internal fun pushRecord(tag: String): StackTransaction =
            apply { callbacks.add { record = StackRecord(tag, view) } }
    }

    private var observers = ArrayList<StackListener>()
    /**
     * Pages by tag name; a second page with the same tag replaces the first in the map.
     */
    private val viewMap: HashMap<String, BaseFragment> = HashMap()
    private val backStack = Stack<StackRecord>()
    /**
     * Deferred transactions; java.util.Stack iterates from bottom to top, so they run in the order
     * they were queued.
     */
    private val pendingRunnables = Stack<Runnable>()

    val topRecord: StackRecord? get() = if (backStack.isEmpty()) null else backStack.peek()

    override fun onResume(owner: LifecycleOwner) {
        topRecord?.fragment?.resume()
    }

    override fun onPause(owner: LifecycleOwner) {
        topRecord?.fragment?.pause()
    }

    override fun onStop(owner: LifecycleOwner) {
        topRecord?.fragment?.stop()
    }

    override fun onStart(owner: LifecycleOwner) {
        AppState.RestrictionChecker.runOnMain(PendingRunnablesAction(this))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Collects every registered page, detaches each from its parent, then drops pending work,
        // records and the map.
        val viewList = ArrayList<BaseFragment>()
        viewList.addAll(this.viewMap.keys.mapNotNull(this.viewMap::get))

        for (it in viewList) {
            it.parentView?.removeView(it)
        }

        viewList.clear()
        pendingRunnables.clear()
        backStack.clear()
        viewMap.clear()
    }

    fun onPushed(stackRecord: StackRecord, stackCount: Int) {
        for (observer in observers) observer.onPushed(stackRecord, stackCount)
    }

    internal fun addObserver(observer: StackListener) {
        this.observers.add(observer)
    }

    fun onPopped(stackRecord: StackRecord, stackCount: Int) {
        for (observer in observers) observer.onPopped(stackRecord, stackCount)
    }

    /**
     * Pushes on top: runs the callbacks in order, registers the page, hides and pauses the current
     * top, pushes the new record and reports the new size, then clears view. For example, with [A]
     * stacked, pushing B leaves [A, B] with A GONE and calls onPushed(B, 2).
     */
    private fun executeOnStart(block: DialogStack.StackTransaction.() -> Unit) =
        StackTransaction(this).apply(block).let { transaction ->
            for (callback in transaction.callbacks) callback()
            transaction.callbacks.clear()

            transaction.view?.let {
                // A page with an empty tag stays out of viewMap, so onDestroy and clearRecords
                // never detach it; show() is called only when a page is already stacked.
                if (it.getTagName().isNotEmpty()) {
                    topRecord
                        ?.let { _ -> it.show() }
                    this.viewMap[it.getTagName()] = it
                }
            }

            transaction.record?.let { newRecord ->
                // hide the current top page before pushing the new one
                topRecord
                    ?.fragment
                    ?.let {
                        it.visibility = View.GONE
                        it.pause()
                        it.visibilityListener?.onVisibilityChanged(false)
                        it.visibility = View.GONE
                    }

                backStack.push(newRecord)
                onPushed(newRecord, backStack.size)
            }

            transaction
        }.let { transaction ->
            transaction.view = null
        }

    /**
     * Replaces the top: same steps as executeOnStart, but the old top is popped, hidden, paused
     * and dropped from viewMap, though left in its parent as GONE. With [A, B], replacing with C
     * calls onPopped(B, 1), then onPushed(C, 2). Needs a non-empty stack, since Stack.peek throws
     * EmptyStackException; a top record without fragment stays and C goes above it.
     */
    private fun executeOnResume(block: DialogStack.StackTransaction.() -> Unit) =
        StackTransaction(this).apply(block).let { transaction ->
            for (callback in transaction.callbacks) callback()
            transaction.callbacks.clear()

            transaction.view?.let {
                if (it.getTagName().isNotEmpty()) {
                    topRecord
                        ?.let { _ -> it.show() }
                    this.viewMap[it.getTagName()] = it
                }
            }

            transaction.record?.let { newRecord ->
                // the current top page is replaced by the new one
                this.backStack
                    .peek()
                    .fragment
                    ?.let {
                        val oldTopRecord = this.backStack.pop()
                        it.visibility = View.GONE
                        it.pause()
                        it.visibilityListener?.onVisibilityChanged(false)
                        this.viewMap.remove("$oldTopRecord")

                        this.onPopped(oldTopRecord, this.backStack.size)
                    }

                this.backStack.push(newRecord)
                onPushed(newRecord, backStack.size)
            }

            transaction
        }.let { transaction ->
            transaction.view = null
        }

    /**
     * True when the top is an initialized WebViewFragment with history, or when more than one
     * record is stacked; false on an empty stack or a record without fragment.
     */
    val canGoBack: Boolean
        get() = topRecord
            ?.fragment
            ?.let {
                when (it) {
                    is WebViewFragment -> {
                        if (it.initialized && it.webView.canGoBack() == true) {
                            return true
                        }
                        if (backStack.size > 1) return true
                    }

                    else -> {
                        if (backStack.size > 1) return true
                    }
                }
                false
            } ?: false

    /**
     * 뒤로가기 클릭 시 동작
     * 1. WebView
     *  a. WebView History 가 존재할 경우, 이전 WebView History 로 이동
     * 2. back stack entry 존재할 경우, back stack entry pop 후 이동
     */
    internal fun handleBackPress(): Boolean {
        val backHandler = BackHandlerRegistry
        // An open popup takes the press before any page sees it.
        if (backHandler.isPopupShowing()) {
            backHandler.dismissPopup()
            return true
        }

        return topRecord
            ?.fragment
            ?.let {
                when (it) {
                    is WebViewFragment -> {
                        // Web history is used up before any page is popped.
                        if (it.initialized && it.webView.canGoBack()) {
                            if (it.initialized) it.webView.goBack()
                            return true
                        }
                    }

                    is WritingFragment -> {
                        // Unsaved drafts ask for confirmation; the press counts as handled even
                        // when no current activity exists to show the prompt.
                        if (it.hasUnsavedContent()) {
                            AppState.currentActivity?.let { act ->
                                ConfirmDialog.show(
                                    activity = act,
                                    message = "\uae00\uc791\uc131\uc744 \ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
                                    clickListener = ::onConfirmBack
                                )
                            }
                            return true
                        }
                    }
                }

                // The last page is never popped here, so returning false lets the dialog handle
                // the press. popBackStack is posted to the main thread, so true is returned before
                // the page is gone.
                if (backStack.size > 1) {
                    popBackStack()
                    return true
                }

                false
            } ?: false
    }

    /** Drops every page, so the next pushed page is the only one. */
    internal fun clearRecords() {
        // Views are detached, but observers get no onPopped and pending transactions stay queued.
        for (it in ArrayList(viewMap.values)) it.parentView?.removeView(it)
        backStack.clear()
        viewMap.clear()
    }

    /**
     * Only an unsaved WritingFragment is handled; confirming here exits the app through
     * onCancelDiscard, and every other page returns false.
     */
    fun handleBackWithPrompt(): Boolean {
        topRecord?.fragment?.let {
            when (it) {
                is WritingFragment -> {
                    if (it.hasUnsavedContent()) {
                        AppState.currentActivity?.let { act ->
                            ConfirmDialog.show(
                                activity = act,
                                message = "\uae00\uc791\uc131\uc744 \ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
                                clickListener = ::onCancelDiscard
                            )
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun onCancelDiscard(dialog: DialogInterface, which: Int) {
        AppState.exitApp(true)
    }

    private fun onConfirmBack(dialog: DialogInterface, which: Int) {
        // After confirmation, leaves the draft if another page lies below it, otherwise exits the
        // app.
        if (backStack.size > 1) {
            popBackStack()
        } else {
            AppState.exitApp(true)
        }
    }

    internal fun runWhenStarted(block: StackTransaction.() -> Unit) {
        val pending = Runnable { executeOnStart(block) }
        // Runs the push now if the lifecycle is at least STARTED, otherwise queues it for
        // PendingRunnablesAction.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            pending.run()
        } else {
            pendingRunnables.push(pending)
        }
    }

    internal fun replaceWhenStarted(block: StackTransaction.() -> Unit) {
        val pending = Runnable { executeOnResume(block) }
        // Same deferral as runWhenStarted, but the page replaces the top record.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            pending.run()
        } else {
            pendingRunnables.push(pending)
        }
    }

    internal fun popBackStack() {
        // Quick check before posting; the stack is checked again inside, since it may change
        // before the posted block runs.
        if (backStack.size == 0) return
        AppState.RestrictionChecker.runOnMain {
            synchronized(this) {
                if (backStack.isEmpty()) return@synchronized
                // A top record without fragment stays. Otherwise the page is removed from its
                // parent, unlike a replace, and the new top is shown and made VISIBLE. With [A,
                // B], B is removed, onPopped(B, 1) fires and A becomes visible.
                backStack.peek()?.fragment?.let {
                    val topRecord = this.backStack.pop()
                    viewMap.remove(topRecord.toString())
                    it.parentView?.removeView(it)
                    this.onPopped(topRecord, backStack.size)

                    this.topRecord
                        ?.fragment
                        ?.let {
                            it.show()
                            it.visibility = View.VISIBLE
                        }
                }
            }
        }
    }

    internal class PendingRunnablesAction(
        private val stack: DialogStack
    ) : () -> Unit {
        override fun invoke() {
            // Runs every queued transaction in queue order, then empties the queue.
            for (pending in stack.pendingRunnables) {
                pending.run()
            }
            stack.pendingRunnables.clear()
        }
    }
}
